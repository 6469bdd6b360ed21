/*
 * Checked exception with a message and an optional cause, so callers must catch or declare it.
 */
package kr.co.renvetor.servlet.multipart;

/**
 * UploadFile의 검증 또는 저장 실패
 */
public class FileUploadException extends Exception {
	private static final long serialVersionUID = 1L;

	public FileUploadException(String message) {
		super(message);
	}

	public FileUploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
