/*
 * Serializable holder of a result code and its message; both are plain get/set pairs with no
 * checks, so either stays null until set.
 */
package kr.co.renvetor.commons.dto.base;

import java.io.Serializable;

/**
 * 처리 결과 코드와 메시지를 담는 DTO
 */
public class BaseDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
