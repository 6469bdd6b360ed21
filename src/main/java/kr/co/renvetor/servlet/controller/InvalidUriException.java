package kr.co.renvetor.servlet.controller;

import kr.co.renvetor.exception.UserException;
import kr.co.renvetor.message.Msg;

/**
 * URI가 유효하지 않을 때 발생시키는 Exception. 
 * <p> 사용자에게 보여줄 Message를 생성자의 파라미터로 입력 받음.
 * @see kr.co.renvetor.exception.UserException
 * @see kr.co.renvetor.message.Msg
 */
public class InvalidUriException extends UserException {

	/**
	 * Fixed serial version, so serialized instances stay compatible while the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public InvalidUriException(Msg msg) {
		super(msg);
	}
}
