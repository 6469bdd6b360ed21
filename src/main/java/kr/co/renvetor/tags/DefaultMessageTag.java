package kr.co.renvetor.tags;

import javax.servlet.jsp.JspException;

import org.springframework.context.NoSuchMessageException;
import org.springframework.web.servlet.tags.MessageTag;

/**
 * Message Tag가 Message Resource에 메시지가 없을 때 Exception이 발생시키는 것을 막기 위한 Class
 * 
 */
public class DefaultMessageTag extends MessageTag {
	private static final long serialVersionUID = 1L;

	/** Message Key */
	private String code;
	
	/**
	 * Message Resource에 메시지 Key를 등록하기 위한 Method
	 */
	@Override
	public void setCode(String code) {
		super.setCode(code.replaceAll("\\s", ""));
		
		// 초기화
		this.code = code;
	}

	/**
	 * Message가 없을 경우 "NoSuchMessageException" 발생하는데
	 * 그 때 실행되는 Method를 Override
	 */
	@Override
	protected String resolveMessage() throws JspException {
		// 초기화
		String message = "";

		try {
			message = super.resolveMessage();
		} catch(NoSuchMessageException e) {
			String[] split = code.split("\\.");
			
			// 마지막 TEXT를 메시지로 설정
			message = split[split.length - 1];
		}

		return message;
	}
}
