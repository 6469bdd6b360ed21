package kr.co.renvetor.message;

import java.io.Serializable;

/**
 * A resolved message, carried by BizException and UserException.
 */
public class Msg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String message;

	public Msg(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
