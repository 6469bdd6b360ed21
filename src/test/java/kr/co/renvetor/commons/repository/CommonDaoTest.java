/*
 * Integration tests of the common DAOs against the test MariaDB: password hashing, SMS and mail
 * queuing, and reloading a changed mapper. Each DAO gets a SqlSessionTemplate over the shared
 * factory and then afterPropertiesSet, in the order Spring would use. A static message source
 * supplies the default error text that failed calls carry. Queued rows are tagged with a remark so
 * that the cleanup after each test deletes only rows the tests wrote.
 */
package kr.co.renvetor.commons.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import kr.co.renvetor.commons.dto.Email;
import kr.co.renvetor.commons.dto.Sms;
import kr.co.renvetor.dao.MariaDb;
import kr.co.renvetor.dao.OverpassDao;
import kr.co.renvetor.message.Message;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.StaticMessageSource;

public class CommonDaoTest {

	/**
	 * Registers the default error message for the default locale, so failed queue calls report the
	 * text the test asserts.
	 */
	@BeforeClass
	public static void messages() {
		StaticMessageSource source = new StaticMessageSource();
		source.addMessage("overpass.default.error.message", Locale.getDefault(), "system error");
		new Message().setMessageSourceAccessor(new MessageSourceAccessor(source));
	}

	@After
	public void clean() {
		// Runs after each test and deletes only the rows tagged by the tests, so existing queue
		// data is left alone.
		MariaDb.jdbc.update("DELETE FROM TB_SMS_QUEUE WHERE REMARK = 'overpass-test'");
		MariaDb.jdbc.update("DELETE FROM TB_EMAIL_QUEUE WHERE REMARK = 'overpass-test'");
	}

	/**
	 * Injects the template first and then calls afterPropertiesSet, because the check in
	 * afterPropertiesSet needs the template in place.
	 */
	private static <T extends OverpassDao> T dao(T dao) throws Exception {
		dao.setSqlSessionTemplate(new SqlSessionTemplate(MariaDb.factory()));
		dao.afterPropertiesSet();
		return dao;
	}

	@Test
	public void passwordHashComesFromTheDatabase() throws Exception {
		String hash = dao(new PasswordDao()).encryptPassword("secret!");
		// Compared with SHA2 computed by the same database, so no hash value is written into the
		// test.
		assertEquals(MariaDb.jdbc.queryForObject("SELECT SHA2('secret!', 512)", String.class), hash);
	}

	@Test
	public void smsAndMailAreQueuedAndAFailedCallGives9999() throws Exception {
		SmsMailDao dao = dao(new SmsMailDao());
		Sms sms = new Sms();
		sms.setRecv_cell_no("01012345678");
		sms.setMsg_cont("hello");
		sms.setRemark("overpass-test");
		dao.sendSms(sms);
		assertEquals("0000", sms.getCode());
		assertEquals("hello", MariaDb.jdbc.queryForObject(
				"SELECT MSG_CONT FROM TB_SMS_QUEUE WHERE REMARK = 'overpass-test' AND RECV_CELL_NO = ?", String.class, "01012345678"));

		Email email = new Email();
		email.setRecv_email("kim@example.com");
		email.setRemark("overpass-test");
		dao.sendMail(email);
		assertEquals("0000", email.getCode());
		assertTrue(email.getMessage().startsWith("queued"));

		// Without a receiver the call fails inside the DAO, which reports 9999 with the default
		// message instead of throwing.
		Sms noReceiver = new Sms();
		noReceiver.setRemark("overpass-test");
		dao.sendSms(noReceiver);
		assertEquals("9999", noReceiver.getCode());
		assertEquals("system error", noReceiver.getMessage());
		Email noAddress = new Email();
		dao.sendMail(noAddress);
		assertEquals("9999", noAddress.getCode());
		assertEquals("system error", noAddress.getMessage());
	}

	@Test
	public void refreshedMapperRunsTheNewSql() throws Exception {
		RefreshDao dao = dao(new RefreshDao());
		// This is a template separate from the DAO's, so the refresh must change the shared
		// configuration and not only the DAO's own session.
		SqlSessionTemplate session = new SqlSessionTemplate(MariaDb.factory());
		assertEquals("before", session.selectOne("Refresh.version"));

		File mapper = new File(getClass().getClassLoader().getResource("mappers/refresh.xml").toURI());
		String original = new String(Files.readAllBytes(mapper.toPath()), "UTF-8");
		try {
			Files.write(mapper.toPath(), original.replace("'before'", "'after'").getBytes("UTF-8"));
			dao.refreshMapper("refresh.xml");
			assertEquals("after", session.selectOne("Refresh.version"));
		} finally {
			// Writes the original text back even when an assertion fails, so the next run starts
			// from the before version.
			Files.write(mapper.toPath(), original.getBytes("UTF-8"));
		}
	}
}
