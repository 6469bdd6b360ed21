package kr.co.renvetor.util;

/**
 * Utility 처리 중 발생한 오류
 */
public class UtilityException extends Exception {
	private static final long serialVersionUID = 1L;

	public UtilityException(String message) {
		super(message);
	}
}
