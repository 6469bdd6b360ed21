/*
 * Builds and starts one embedded Tomcat per test node. Each node has its own temp base directory,
 * a free port on loopback, and an engine named after its jvmRoute. The session manager is loaded
 * by class name and given its properties through IntrospectionUtils, the same setter path Tomcat
 * uses for element attributes. A single servlet at /s stores the set parameter as the user
 * attribute, invalidates the session on invalidate, and otherwise prints the attribute. Callers
 * must stop tomcat themselves.
 */
package kr.co.renvetor.catalina.session;

import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.renvetor.cache.HazelcastMember;

import org.apache.catalina.Context;
import org.apache.catalina.Manager;
import org.apache.catalina.startup.Tomcat;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.tomcat.util.IntrospectionUtils;

/**
 * The tests' embedded Tomcat 7 node on 127.0.0.1, its context's manager set up as
 * <Manager className="...OverpassSessionManager" nodes="..." map_name="sessions" group_name="..."
 * group_pass="..."/> would set it up, and a servlet that writes and reads a session attribute.
 */
public class TomcatNode {
	public final Tomcat tomcat = new Tomcat();
	public final Manager manager;

	public TomcatNode(String jvmRoute, String nodes) throws Exception {
		// A separate temp directory for each node keeps two nodes in one JVM from sharing work
		// files.
		String base = Files.createTempDirectory("tomcat-" + jvmRoute).toString();
		tomcat.setBaseDir(base);
		// Port 0 lets the system choose a free port; get() reads the actual port from
		// getLocalPort.
		tomcat.setPort(0);
		tomcat.getConnector().setAttribute("address", "127.0.0.1");
		tomcat.getEngine().setName(jvmRoute);
		// The jvmRoute becomes the suffix after the dot in session ids, which is how the tests
		// tell the nodes apart.
		tomcat.getEngine().setJvmRoute(jvmRoute);
		Context context = tomcat.addContext("", base);
		manager = (Manager) Class.forName("kr.co.renvetor.catalina.session.OverpassSessionManager").newInstance();
		// The property names match the Manager element attributes, so this node is configured as a
		// deployed one would be.
		IntrospectionUtils.setProperty(manager, "nodes", nodes);
		IntrospectionUtils.setProperty(manager, "map_name", "sessions");
		IntrospectionUtils.setProperty(manager, "group_name", HazelcastMember.GROUP);
		IntrospectionUtils.setProperty(manager, "group_pass", HazelcastMember.PASSWORD);
		context.setManager(manager);
		Tomcat.addServlet(context, "session", new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				HttpSession session = request.getSession();
				// set is applied before the invalidate check, so a request carrying both stores
				// the value and then discards the session.
				if (request.getParameter("set") != null) {
					session.setAttribute("user", request.getParameter("set"));
				}
				if (request.getParameter("invalidate") != null) {
					session.invalidate();
				} else {
					// print writes the text null when the attribute is missing, and the tests
					// compare against that text.
					response.getWriter().print(session.getAttribute("user"));
				}
			}
		});
		context.addServletMapping("/s", "session");
		tomcat.start();
	}

	public String get(CloseableHttpClient client, String query) throws Exception {
		return EntityUtils.toString(client.execute(new HttpGet("http://127.0.0.1:"
				+ tomcat.getConnector().getLocalPort() + "/s" + query)).getEntity());
	}

	/**
	 * Returns the first JSESSIONID value, or null if the store has none.
	 */
	public static String sessionCookie(CookieStore cookies) {
		for (Cookie cookie : cookies.getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * The cookie store passed in is what carries the session from one node to the other.
	 */
	public static CloseableHttpClient client(CookieStore cookies) {
		return HttpClients.custom().setDefaultCookieStore(cookies).build();
	}
}
