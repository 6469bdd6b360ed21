/*
 * Drives a BoardController subclass through handleRequest with mock GET requests whose last URI
 * segment selects the handler method. A handler gets a TestParameterMap and may return a map as
 * the model, a string as the view name, a ModelAndView as it is, or nothing, which gives a null
 * result. A UserException reaches the handler that takes a BizException, other exceptions
 * propagate, and an unknown name raises NoSuchRequestHandlingMethodException.
 */
package kr.co.renvetor.servlet.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.renvetor.exception.BizException;
import kr.co.renvetor.exception.UserException;
import kr.co.renvetor.message.Msg;
import kr.co.renvetor.servlet.OverpassParameterMap;
import kr.co.renvetor.servlet.TestParameterMap;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;
import org.springframework.web.servlet.view.RedirectView;

public class OverpassControllerTest {

	/** A controller as an application writes one. */
	public static class BoardController extends OverpassController {
		@Override
		protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
			// The method name comes from methodNameResolver, then passes through the overridden
			// three-argument invokeNamedMethod below.
			return invokeNamedMethod(methodNameResolver.getHandlerMethodName(request), request, response);
		}

		@Override
		protected ModelAndView invokeNamedMethod(String methodName, HttpServletRequest request, HttpServletResponse response) throws Exception {
			// Builds a parameter map for each request and hands it to the four-argument form,
			// which calls the handler with it.
			return invokeNamedMethod(methodName, request, response, new TestParameterMap(request, response));
		}

		public Map<String, Object> list(OverpassParameterMap params) {
			return Collections.<String, Object>singletonMap("page_idx", params.getPaged("page_idx"));
		}

		public String view(OverpassParameterMap params) {
			return "board/" + params.getString("id");
		}

		public ModelAndView go(OverpassParameterMap params) {
			return redirect("/board/list");
		}

		public ModelAndView back(OverpassParameterMap params) {
			return forward("board/list", Collections.singletonMap("from", "back"));
		}

		public void write(OverpassParameterMap params) {
		}

		public String deny(OverpassParameterMap params) {
			throw new UserException(new Msg("denied"));
		}

		public String crash(OverpassParameterMap params) {
			throw new IllegalStateException("crash");
		}

		/**
		 * Picked by its BizException parameter; deny's UserException reaches it, and its message,
		 * denied, goes into the model.
		 */
		public ModelAndView onBiz(HttpServletRequest request, HttpServletResponse response, BizException e) {
			return forward("error", Collections.singletonMap("message", e.getMessage()));
		}
	}

	private ModelAndView call(String uri) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.addParameter("id", "7");
		// Each call gets a new controller and an id parameter of 7, which view turns into board/7.
		return new BoardController().handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void handlersReturnValuesAndViews() throws Exception {
		// list's map becomes the model, and page_idx defaults to 1.
		assertEquals("1", call("/board/list").getModel().get("page_idx"));
		assertEquals("board/7", call("/board/view").getViewName());
		assertEquals("/board/list", ((RedirectView) call("/board/go").getView()).getUrl());
		ModelAndView back = call("/board/back");
		assertEquals("board/list", back.getViewName());
		assertEquals("back", back.getModel().get("from"));
		// write returns nothing, so handleRequest returns null.
		assertNull(call("/board/write"));
	}

	@Test
	public void exceptionsGoToTheirHandlerOrAreRethrown() throws Exception {
		ModelAndView error = call("/board/deny");
		assertEquals("error", error.getViewName());
		assertEquals("denied", error.getModel().get("message"));
		try {
			call("/board/crash");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("crash", e.getMessage());
		}
		try {
			// No method named nothing exists, so the exception reports that name.
			call("/board/nothing");
			fail();
		} catch (NoSuchRequestHandlingMethodException e) {
			assertEquals("nothing", e.getMethodName());
		}
	}
}
