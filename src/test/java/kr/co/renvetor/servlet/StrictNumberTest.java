/*
 * Checks that getInt throws NumberFormatException for an unparsable value when the settings file
 * named by app.config makes number parsing strict. A value with a comma still parses: 1,5 gives
 * 15.
 */
package kr.co.renvetor.servlet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Runs in a JVM of its own, whose settings turn the NumberFormatException setting off.
 */
public class StrictNumberTest {
	static {
		// Set in the static initializer so the property is in place before the test creates any
		// parameter map.
		System.setProperty("app.config", "strict-numbers.properties");
	}

	@Test(expected = NumberFormatException.class)
	public void badNumberThrowsWhenNotIgnored() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("good", "1,5");
		request.addParameter("bad", "12x");
		TestParameterMap map = new TestParameterMap(request, new MockHttpServletResponse());
		assertEquals(15, map.getInt("good"));
		map.getInt("bad");
	}
}
