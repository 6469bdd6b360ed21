package kr.co.renvetor.servlet;

/**
 * 범용 Parameter Handler
 * handle(Object)를 통해 후처리를 할 수 있도록 한다.
 * 
 */
public interface ParameterHandler {
	/**
	 * 매개변수 object의 타입을 이용하여 후처리를 한다.
	 * @param object 후처리 대상 object
	 */
	public <T> void handle(T object) throws Exception;
}
