/*
 * Unchecked exception carrying a Msg whose text becomes the exception message; subclasses use the
 * protected constructor to supply a Msg without a cause.
 */
package kr.co.renvetor.exception;

import kr.co.renvetor.message.Msg;

public class BizException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	protected Msg msg;
	
	public Msg getMsg() {
		return msg;
	}
	
	protected BizException(Msg msg) {
		super(msg.getMessage());
		this.msg = msg;
	}
	
	public BizException(Msg msg, Throwable cause) {
		super(msg.getMessage(), cause);
		this.msg = msg;
	}
}
