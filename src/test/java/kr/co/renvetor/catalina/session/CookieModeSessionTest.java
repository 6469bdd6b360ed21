package kr.co.renvetor.catalina.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;

/**
 * Hazelcast off (overpass.properties): the session travels in the info cookies.
 */
public class CookieModeSessionTest {

	@Test
	public void attributeSetOnNode1IsRestoredOnNode2FromTheCookies() throws Exception {
		TomcatNode node1 = new TomcatNode("node1", "127.0.0.1:5701");
		TomcatNode node2 = new TomcatNode("node2", "127.0.0.1:5701");
		try {
			BasicCookieStore cookies = new BasicCookieStore();
			CloseableHttpClient client = TomcatNode.client(cookies);
			assertEquals("kim", node1.get(client, "?set=kim"));
			String id = TomcatNode.sessionCookie(cookies);
			assertTrue(id, id.endsWith(".node1"));
			assertEquals("kim", node1.get(client, ""));

			assertEquals("kim", node2.get(client, ""));
			assertEquals(id.replace(".node1", ".node2"), TomcatNode.sessionCookie(cookies));
			assertEquals("park", node2.get(client, "?set=park"));
			assertEquals(1, node2.manager.getActiveSessions());

			BasicCookieStore foreign = new BasicCookieStore();
			BasicClientCookie onlyId = new BasicClientCookie("JSESSIONID", "1-node1-AB12.node1");
			onlyId.setDomain("127.0.0.1");
			onlyId.setPath("/");
			foreign.addCookie(onlyId);
			assertEquals("null", node2.get(TomcatNode.client(foreign), ""));
			assertEquals("1-node1-AB12.node2", TomcatNode.sessionCookie(foreign));
		} finally {
			node1.tomcat.stop();
			node2.tomcat.stop();
		}
	}
}
