/*
 * Runs OverpassSqlSession against a MariaDB table through a MyBatis SqlSessionTemplate, and checks
 * how PasswordDao gets its session. Test rows use ids 9000 to 9099, so the @After cleanup deletes
 * exactly what the tests insert. The shared DataContext is reset afterwards so that flags set in
 * one test do not carry into the next. The CRUD test runs its statements in a fixed order, and
 * each step depends on the rows the earlier steps left behind.
 */
package kr.co.renvetor.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.renvetor.commons.repository.PasswordDao;
import kr.co.renvetor.mybatis.OverpassList;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.After;
import org.junit.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class OverpassSqlSessionTest {

	@After
	public void clean() throws Exception {
		MariaDb.factory();
		MariaDb.jdbc.update("DELETE FROM overpass_test WHERE id BETWEEN 9000 AND 9099");
		DataContext.instance().reset();
	}

	/**
	 * Builds the parameter map that the Test.* statements bind through the keys id and name.
	 */
	private static Map<String, Object> row(int id, String name) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", id);
		row.put("name", name);
		return row;
	}

	@Test
	public void crudCountsAndTotalCount() throws Exception {
		OverpassSqlSession session = new OverpassSqlSession(new SqlSessionTemplate(MariaDb.factory()));

		assertEquals(1, session.insert("Test.insert", row(9001, "opl-a")));
		// insertMany returns the summed row count, so three single-row inserts give 3; a null
		// array gives 0 instead of failing.
		assertEquals(3, session.insertMany("Test.insert", new Object[] { row(9002, "opl-b"), row(9003, "opl-c"), row(9004, "x") }));
		assertEquals(0, session.insertMany("Test.insert", null));
		assertEquals("opl-b", session.selectOne("Test.name", 9002));
		// After the four-argument selectOne with both flags false, DataContext still reports
		// logging off.
		assertEquals("opl-c", session.selectOne("Test.name", 9003, false, false));
		assertFalse(DataContext.instance().isUseLog());

		// Renaming x to opl-d brings the rows matching opl-% to four: opl-1, opl-2, opl-c and
		// opl-d.
		assertEquals(1, session.update("Test.update", row(9004, "opl-d")));
		assertEquals(2, session.updateMany("Test.update", new Object[] { row(9001, "opl-1"), row(9002, "opl-2") }));
		assertEquals(0, session.updateMany("Test.update", null));

		List<Map<String, Object>> plain = session.selectList("Test.list", row(0, "opl-%"), true);
		assertEquals(2, plain.size());
		// Both selects return 2 rows, yet getTotalcount reports all 4 matches, so the count covers
		// rows beyond the returned list.
		OverpassList<Map<String, Object>> page = session.selectListWithTotalCount("Test.list", row(0, "opl-%"));
		assertEquals(2, page.size());
		assertEquals(Integer.valueOf(4), page.getTotalcount());
		assertEquals("opl-1", page.get(0).get("name"));
		// Neither selectList with true nor selectListWithTotalCount leaves DataContext's cache
		// flag on.
		assertFalse(DataContext.instance().isUseCache());

		assertEquals(1, session.delete("Test.delete", row(9001, null)));
		assertEquals(2, session.deleteMany("Test.delete", new Object[] { row(9002, null), row(9003, null) }));
		assertEquals(0, session.deleteMany("Test.delete", null));
		// selectOne returns null when no row matches, here because 9002 was just deleted.
		assertNull(session.selectOne("Test.name", 9002));
	}

	@Test
	public void daoNeedsASessionAndATemplateWinsOverAFactory() throws Exception {
		try {
			// afterPropertiesSet rejects a DAO with no session by throwing an
			// IllegalArgumentException whose message names sqlSessionTemplate.
			new PasswordDao().afterPropertiesSet();
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("sqlSessionTemplate"));
		}

		SqlSessionFactory factory = MariaDb.factory();
		SqlSessionTemplate template = new SqlSessionTemplate(factory);
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.getBeanFactory().registerSingleton("sqlSessionFactory", factory);
		context.getBeanFactory().registerSingleton("sqlSessionTemplate", template);
		context.register(PasswordDao.class);
		context.refresh();
		assertSame(template, context.getBean(PasswordDao.class).sqlSession);
		context.close();

		PasswordDao dao = new PasswordDao();
		dao.setSqlSessionTemplate(template);
		// The factory is set after the template and the template is still kept, so the order of
		// the setters does not let the factory replace it.
		dao.setSqlSessionFactory(factory);
		assertSame(template, dao.sqlSession);
	}
}
