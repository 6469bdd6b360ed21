/*
 * Tests OverpassParameterMap through TestParameterMap on Spring mock requests and responses. It
 * covers escaped and raw parameter access, number parsing with thousands separators, paging
 * defaults, bean population, downloads, cookies and RequestUtility's URI lookup. JUnit creates a
 * new instance per test, so each test gets its own request and response fields.
 */
package kr.co.renvetor.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import kr.co.renvetor.util.RequestUtility;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class OverpassParameterMapTest {
	private MockHttpServletRequest request = new MockHttpServletRequest();
	private MockHttpServletResponse response = new MockHttpServletResponse();

	@Test
	public void parametersXssNumbersAndToString() {
		request.addParameter("name", "<b>kim</b>");
		request.addParameter("tags", new String[] { "a", "<i>" });
		request.addParameter("secret", "s");
		request.addParameter("amount", "1,234.5");
		request.addParameter("nums", new String[] { "1", "2,000" });
		request.addParameter("bad", "12x");
		// Names passed after the response, here secret, are left out of the map.
		TestParameterMap map = new TestParameterMap(request, response, "secret");

		assertFalse(map.containsKey("secret"));
		// Values come back HTML-escaped; naming the key in the array argument returns it raw.
		assertEquals("&lt;b&gt;kim&lt;/b&gt;", map.get("name"));
		assertEquals("<b>kim</b>", map.get("name", new String[] { "name" }));
		assertEquals("&lt;b&gt;kim&lt;/b&gt;", map.getString("name", "d"));
		assertEquals("d", map.getString("missing", "d"));
		assertArrayEquals(new String[] { "a", "&lt;i&gt;" }, map.getStringArray("tags"));
		assertEquals(0, map.getStringArray("missing").length);
		// Commas are removed before parsing, so 1,234.5 gives 1234.5, and getInt and getLong drop
		// the fraction to give 1234.
		assertEquals(1234.5, map.getDouble("amount"), 0);
		assertEquals(1234, map.getInt("amount"));
		assertEquals(1234L, map.getLong("amount"));
		assertEquals(1234.5f, map.getFloat("amount"), 0);
		assertArrayEquals(new int[] { 1, 2000 }, map.getIntArray("nums"));
		assertArrayEquals(new long[] { 1, 2000 }, map.getLongArray("nums"));
		// Under these settings an unparsable value gives 0; StrictNumberTest covers the throwing
		// case.
		assertEquals(0, map.getInt("bad"));
		// toString shows the raw, unescaped values, with arrays in brackets.
		assertTrue(map.toString().contains("tags=[a, <i>]"));
		assertTrue(map.toString().contains("name=<b>kim</b>"));
	}

	@Test
	public void pagedDefaultsGivenValuesAndSuffixedKeys() {
		request.addParameter("page_idx", "13");
		// An empty value is treated like a missing one and gets the default.
		request.addParameter("page_range", "");
		request.addParameter("page_idx02", "3");
		request.addParameter("rows_per_page02", "");
		TestParameterMap map = new TestParameterMap(request, response);

		assertEquals("13", map.getPaged("page_idx"));
		assertEquals("10", map.getPaged("rows_per_page"));
		assertEquals("10", map.getPaged("page_range"));
		// max_page_idx is derived from the paging values: 201 for page 13 and 101 for page 3 or
		// the default page 1, with rows_per_page and page_range both at their default of 10. A
		// suffix such as 02 gives a separate set of keys, and a suffix that was never sent, such
		// as 03, still gets the defaults.
		assertEquals(201, map.getPaged("max_page_idx"));
		assertEquals("3", map.getPaged("page_idx02"));
		assertEquals(101, map.getPaged("max_page_idx02"));
		assertEquals("1", map.getPaged("page_idx03"));
		assertEquals(101, map.getPaged("max_page_idx03"));
	}

	/**
	 * Bean target for populate. attrs has only a getter and is filled through mapped keys of the
	 * form attrs(color).
	 */
	public static class Person {
		private String name;
		private int age;
		private Map<String, String> attrs = new HashMap<String, String>();

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public Map<String, String> getAttrs() { return attrs; }
	}

	@Test
	public void populateAndPopulatesRefuseClassProperties() throws Exception {
		request.addParameter("name", "kim");
		request.addParameter("age", "30");
		request.addParameter("attrs(color)", "red");
		// attrs(class) and attrs(Class) are refused, so only color reaches the map.
		request.addParameter("attrs(class)", "x");
		request.addParameter("attrs(Class)", "x");
		Person person = new TestParameterMap(request, response).populate(Person.class);
		assertEquals("kim", person.getName());
		assertEquals(30, person.getAge());
		assertEquals(1, person.getAttrs().size());
		assertEquals("red", person.getAttrs().get("color"));

		MockHttpServletRequest many = new MockHttpServletRequest();
		many.addParameter("name", new String[] { "a", "b" });
		many.addParameter("age", new String[] { "1", "2" });
		many.addParameter("site", "shop");
		// populates builds one Person per value of the name parameter and pairs each with the same
		// index of the other multi-value parameters; a key with no values gives an empty array.
		Person[] people = new TestParameterMap(many, response).populates(Person.class, "name");
		assertEquals(2, people.length);
		assertEquals("b", people[1].getName());
		assertEquals(2, people[1].getAge());
		assertEquals(0, new TestParameterMap(many, response).populates(Person.class, "missing").length);
	}

	@Test
	public void downloadsAndCookies() throws Exception {
		request.setCookies(new Cookie("a", "1"));
		TestParameterMap map = new TestParameterMap(request, response);
		// download sends the bytes as binary/octet-stream with an attachment header. The non-ASCII
		// name is percent-encoded, and its space becomes %20 rather than +.
		map.download("hi".getBytes(), "보고서 1.txt");
		assertEquals("binary/octet-stream", response.getContentType());
		assertEquals("attachment; filename=%EB%B3%B4%EA%B3%A0%EC%84%9C%201.txt", response.getHeader("Content-disposition"));
		assertEquals("hi", response.getContentAsString());

		File file = File.createTempFile("download", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "from file".getBytes());
		MockHttpServletResponse fileResponse = new MockHttpServletResponse();
		map = new TestParameterMap(request, fileResponse);
		// An ASCII file name is sent unchanged.
		map.download(file.getPath(), "a.txt");
		assertEquals("from file", fileResponse.getContentAsString());
		assertEquals("attachment; filename=a.txt", fileResponse.getHeader("Content-disposition"));

		MockHttpServletResponse untouched = new MockHttpServletResponse();
		try {
			// A missing file throws FileNotFoundException before any content type or header is set
			// on the response.
			new TestParameterMap(request, untouched).download(file.getPath() + ".missing", "a.txt");
			fail();
		} catch (FileNotFoundException e) {
			assertNull(untouched.getContentType());
			assertNull(untouched.getHeader("Content-disposition"));
		}

		// map now wraps fileResponse, so the cookies set below end up there; a missing cookie
		// reads as an empty string.
		assertEquals("1", map.getCookieValue("a"));
		assertEquals("", map.getCookieValue("b"));
		map.setCookieValue("c", "v", 60, "/app", "example.com");
		// The two-argument form gives a session cookie with max age -1 on path /.
		map.setCookieValue("d", "w");
		Cookie c = fileResponse.getCookie("c");
		assertEquals(60, c.getMaxAge());
		assertEquals("/app", c.getPath());
		assertEquals("example.com", c.getDomain());
		assertEquals(-1, fileResponse.getCookie("d").getMaxAge());
		assertEquals("/", fileResponse.getCookie("d").getPath());
	}

	@Test
	public void requestUriIsForwardAware() throws Exception {
		// Without the forward attribute the plain request URI is returned; once
		// javax.servlet.forward.request_uri is set, that URI is returned instead.
		request.setRequestURI("/WEB-INF/view.jsp");
		assertEquals("/WEB-INF/view.jsp", new RequestUtility().getRequestURI(request));
		request.setAttribute("javax.servlet.forward.request_uri", "/board/list");
		assertEquals("/board/list", new RequestUtility().getRequestURI(request));
	}
}
