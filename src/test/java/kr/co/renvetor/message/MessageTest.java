/*
 * Tests Message lookups against a StaticMessageSource installed once for the class, along with the
 * exceptions that carry a Msg, PropertyLocaleResolver and DefaultMessageTag. When no message is
 * registered for a code, both Message and the tag return the text after the code's last dot
 * instead of failing.
 */
package kr.co.renvetor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import javax.servlet.jsp.tagext.Tag;

import kr.co.renvetor.exception.BizException;
import kr.co.renvetor.exception.UserException;
import kr.co.renvetor.tags.DefaultMessageTag;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class MessageTest {

	@BeforeClass
	public static void messages() {
		StaticMessageSource source = new StaticMessageSource();
		source.addMessage("user.hello", Locale.getDefault(), "hello");
		source.addMessage("user.notFound", Locale.getDefault(), "user {0} not found");
		// The accessor is set through a throwaway instance, and the static Message calls below
		// read it.
		new Message().setMessageSourceAccessor(new MessageSourceAccessor(source));
	}

	@Test
	public void knownCodeWithArgumentsAndMissingCodeFallsBackToLastSegment() {
		// The result is hello even though the code has a space after the dot.
		assertEquals("hello", Message.getMessage("user. hello"));
		assertEquals("user kim not found", Message.getMessage("user.notFound", "kim"));
		// user.error.gone is not registered, so the result is gone, the segment after the last
		// dot; adding an argument does not change that.
		assertEquals("gone", Message.getMessage("user.error.gone"));
		assertEquals("gone", Message.getMessage("user.error.gone", "kim"));
		assertEquals("user kim not found", Message.getMsg("user.notFound", "kim").getMessage());

		Msg msg = Message.getMsg("user.hello");
		IllegalStateException cause = new IllegalStateException();
		// BizException keeps the Msg itself, takes its message text from it and keeps the given
		// cause.
		BizException biz = new BizException(msg, cause);
		assertSame(msg, biz.getMsg());
		assertEquals("hello", biz.getMessage());
		assertSame(cause, biz.getCause());
		assertEquals("hello", new UserException(msg).getMessage());
	}

	@Test
	public void propertyLocaleResolverKeepsTheConfiguredLocale() throws Exception {
		PropertyLocaleResolver resolver = new PropertyLocaleResolver();
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The locale set on the request is ignored: resolveLocale still returns Locale.KOREA.
		resolver.setLocale(request, new MockHttpServletResponse(), Locale.US);
		assertEquals(Locale.KOREA, resolver.resolveLocale(request));
	}

	@Test
	public void messageTagFallsBackInsteadOfThrowing() throws Exception {
		// A root web application context holding one English message is stored on the servlet
		// context under the standard root attribute.
		MockServletContext servletContext = new MockServletContext();
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.setServletContext(servletContext);
		context.getStaticMessageSource().addMessage("menu.title", Locale.ENGLISH, "Title");
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);

		// The space after the dot does not stop the lookup: the registered Title comes back, not
		// the fallback.
		assertEquals("Title", render(servletContext, "menu. title"));
		assertEquals("missing", render(servletContext, "menu.missing"));
	}

	/**
	 * Runs the tag's start and end on a fresh page context and returns what it wrote to the
	 * response. doEndTag must return EVAL_PAGE, so the page goes on even when the code is missing.
	 */
	private String render(MockServletContext servletContext, String code) throws Exception {
		MockPageContext pageContext = new MockPageContext(servletContext);
		DefaultMessageTag tag = new DefaultMessageTag();
		tag.setPageContext(pageContext);
		tag.setCode(code);
		tag.doStartTag();
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return ((MockHttpServletResponse) pageContext.getResponse()).getContentAsString();
	}
}
