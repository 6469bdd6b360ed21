/*
 * BizException built from a Msg alone; the log adapter's error methods skip it.
 */
package kr.co.renvetor.exception;

import kr.co.renvetor.message.Msg;

public class UserException extends BizException {
	private static final long serialVersionUID = 1L;

	public UserException(Msg msg) {
		super(msg);
	}
}
