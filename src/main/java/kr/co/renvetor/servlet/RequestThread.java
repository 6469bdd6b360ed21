package kr.co.renvetor.servlet;

/**
 * 서비스 동작 중 사용되는 각종 값들을 Thread Local로 보관하기 위한 클래스
 * 
 */
public class RequestThread {
	
	private static final ThreadLocal<RequestThreadValues> LOCAL = new ThreadLocal<RequestThreadValues>();

	/**
	 * Creates the values lazily for each thread. Call reset when a request ends, or a reused
	 * thread sees the previous values.
	 */
	public static RequestThreadValues get() {
		if (LOCAL.get() == null) {
			LOCAL.set(new RequestThreadValues());
		}
		
		return LOCAL.get();
	}
	
	public static void reset() {
		LOCAL.remove();
	}

}
