package kr.co.renvetor.servlet;

/**
 * bean 객체로 파라미터 맵핑 중 발생된 에러
 * 
 */
public class PopulateException extends RuntimeException {

	/**
	 * Unchecked, and it keeps only a message, never a cause.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 생성자
	 * @param message 예외사항에 대한 설명 메시지
	 */
	public PopulateException(String message) {
		super(message);
	}
}
