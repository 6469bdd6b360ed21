/*
 * A subclass whose constructor fills the map from a request and response in one step. Any extra
 * names become the exceptable list, which keeps those parameters out of the map.
 */
package kr.co.renvetor.servlet;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A parameter map as an application writes one.
 */
public class TestParameterMap extends OverpassParameterMap {
	private static final long serialVersionUID = 1L;

	public TestParameterMap(HttpServletRequest request, HttpServletResponse response, String... exceptables) {
		setParameters(request, response, Arrays.asList(exceptables));
	}
}
