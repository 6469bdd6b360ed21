/*
 * Sends SMS and email by running the mapped statements Common.procSpSmsSendProc and
 * Common.procSpEmailSendProc with the DTO as the parameter. Failures are not thrown to the caller.
 * Instead, the DTO's code is set to 9999 and its message to the default error text, so callers
 * must inspect the DTO to learn the outcome.
 */
package kr.co.renvetor.commons.repository;

import kr.co.renvetor.commons.dto.Email;
import kr.co.renvetor.commons.dto.Sms;
import kr.co.renvetor.dao.OverpassDao;
import kr.co.renvetor.dao.OverpassSqlSession;
import kr.co.renvetor.message.Message;

/**
 * 이메일, SMS 발송 repository
 */
public class SmsMailDao extends OverpassDao {

	@Override
	protected OverpassSqlSession getSqlSession() {
		return new OverpassSqlSession(sqlSession);
	}

	/**
	 * 문자 발송
	 * @param sms
	 */
	public void sendSms(Sms sms) {
		
		try {
			// The returned value is discarded; only the DTO carries information back.
			getSqlSession().selectOne("Common.procSpSmsSendProc", sms);
		} catch(Exception e) {
			this.logger.error(e);
			sms.setCode("9999");
			sms.setMessage(Message.getMessage("overpass.default.error.message"));
		}
	}
	
	/**
	 * 이메일 발송
	 * @param email
	 */
	public void sendMail(Email email) {
		
		try {
			getSqlSession().selectOne("Common.procSpEmailSendProc", email);
		}catch(Exception e) {
			email.setCode("9999");
			email.setMessage(Message.getMessage("overpass.default.error.message"));
		}
	}
}
