/*
 * Unchecked exception that carries only a caller-supplied message.
 */
package kr.co.renvetor.dao;

public class PrimaryKeyNotSettedException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public PrimaryKeyNotSettedException(String msg) {
		super(msg);
	}

}
