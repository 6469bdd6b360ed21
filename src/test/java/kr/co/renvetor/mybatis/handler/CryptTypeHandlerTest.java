/*
 * Checks the crypt type handler through real inserts and selects on overpass_test; ids 9100 to
 * 9199 are deleted after each test and the RequestThread state is reset. Values are stored
 * ciphered, and each type (normal, ssn, card) reads back as plain text only through its matching
 * select. The result also depends on the client number held on RequestThread.
 */
package kr.co.renvetor.mybatis.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashMap;
import java.util.Map;

import kr.co.renvetor.dao.MariaDb;
import kr.co.renvetor.dao.OverpassSqlSession;
import kr.co.renvetor.servlet.RequestThread;

import org.junit.After;
import org.junit.Test;
import org.mybatis.spring.SqlSessionTemplate;

public class CryptTypeHandlerTest {

	@After
	public void clean() {
		MariaDb.jdbc.update("DELETE FROM overpass_test WHERE id BETWEEN 9100 AND 9199");
		RequestThread.reset();
	}

	/**
	 * Returns the secret column of the row the select maps, or null when no row is found.
	 */
	private String secret(OverpassSqlSession session, String statement, int id) {
		Map<String, Object> row = session.selectOne(statement, id);
		return row == null ? null : (String) row.get("secret");
	}

	@Test
	public void columnsAreStoredCipheredUnderTheirOwnTypeCode() throws Exception {
		// Client number and user id go on the request thread before any statement runs; changing
		// the client number later stops the stored value from reading back.
		RequestThread.get().setClient_no("C001");
		RequestThread.get().setUser_id("tester");
		OverpassSqlSession session = new OverpassSqlSession(new SqlSessionTemplate(MariaDb.factory()));

		session.insert("Test.insertSecret", secretRow(9101, "normal", "hello"));
		// Test.secretRaw returns the stored column without decoding, so it differs from the plain
		// value.
		assertNotEquals("hello", session.selectOne("Test.secretRaw", 9101));
		assertEquals("hello", secret(session, "Test.secretNormal", 9101));

		session.insert("Test.insertSecret", secretRow(9102, "ssn", "800101-1234567"));
		assertEquals("800101-1234567", secret(session, "Test.secretSsn", 9102));
		// Reading an ssn-typed value through the card select does not give the plain text, so each
		// type code ciphers separately.
		assertNotEquals("800101-1234567", secret(session, "Test.secretCard", 9102));

		session.insert("Test.insertSecret", secretRow(9103, "card", "4111-1111"));
		assertEquals("4111-1111", secret(session, "Test.secretCard", 9103));
		assertNotEquals("4111-1111", secret(session, "Test.secretNormal", 9103));

		RequestThread.get().setClient_no("C002");
		assertNotEquals("hello", secret(session, "Test.secretNormal", 9101));
	}

	private static Map<String, Object> secretRow(int id, String type, String secret) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", id);
		row.put("type", type);
		row.put("secret", secret);
		return row;
	}
}
