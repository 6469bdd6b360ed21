/*
 * Resolves message codes to text through a static Spring MessageSourceAccessor. The instance
 * setter writes that static field, so one configured instance serves every static call, and the
 * setter must run before any lookup. Whitespace is stripped from the code before the lookup. When
 * no message exists, the last dot-separated segment of the original code is returned.
 */
package kr.co.renvetor.message;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;

public class Message {
	private static MessageSourceAccessor messageSourceAccessor;
	
	public void setMessageSourceAccessor(MessageSourceAccessor messageSourceAccessor) {
		Message.messageSourceAccessor = messageSourceAccessor;
	}
	
	public static String getMessage(String code) {
		String message = "";
		try {
			message = messageSourceAccessor.getMessage(code.replaceAll("\\s", ""));
		} catch (NoSuchMessageException e) {
			// For code "error.user.notFound" with no message, the split gives three parts and
			// "notFound" is returned.
			String[] split = code.split("\\.");
			message = split[split.length-1];
		}
		return message;
	}
	
	public static String getMessage(String code, Object...args) throws NoSuchMessageException {
		String message = "";
		try {
			message = messageSourceAccessor.getMessage(code.replaceAll("\\s", ""), args);
		} catch (NoSuchMessageException e) {
			String[] split = code.split("\\.");
			message = split[split.length-1];
		}
		return message;
	}
	
	public static Msg getMsg(String code) {
		return new Msg(getMessage(code));
	}
	
	public static Msg getMsg(String code, Object...args) {
		return new Msg(getMessage(code, args));
	}
	
	/**
	 * Returns the given Msg unchanged.
	 */
	public static Msg getMsg(Msg msg) {
		return msg;
	}
}
