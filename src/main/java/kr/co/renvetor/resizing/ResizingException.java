package kr.co.renvetor.resizing;

/**
 * resizing 연관 처리 중 발생한 Exception을 감싸는 클래스
 * 
 */
public class ResizingException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it. It carries no message.
	 */
	private static final long serialVersionUID = 1L;
	
}
