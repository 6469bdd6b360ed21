/*
 * Starts two embedded Tomcat nodes and one client that shares a cookie store, to check that, with
 * Hazelcast off, a session made on node1 is rebuilt on node2 from cookies alone. It also checks
 * three more things: the info cookie does not show the attribute in readable form; the session id
 * keeps its base and only swaps its route suffix; and an id or info cookies that no node sealed
 * give an empty session.
 */
package kr.co.renvetor.catalina.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.apache.commons.codec.binary.Base64;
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
			String info0 = cookies.getCookies().stream().filter(c -> "info0".equals(c.getName())).findFirst().get().getValue();
			// Decoding as ISO-8859-1 maps each byte to one char, so the value would be found if it
			// were stored unsealed.
			assertFalse(new String(Base64.decodeBase64(info0), "ISO-8859-1").contains("kim"));
			assertEquals("kim", node1.get(client, ""));

			// Same client, so node2 receives node1's cookies and must restore the attribute from
			// them.
			assertEquals("kim", node2.get(client, ""));
			// The id base stays the same and only the part after the last dot changes, to the
			// route of the node now serving.
			assertEquals(id.replace(".node1", ".node2"), TomcatNode.sessionCookie(cookies));
			assertEquals("park", node2.get(client, "?set=park"));
			// Restoring on node2 leaves exactly one active session there.
			assertEquals(1, node2.manager.getActiveSessions());

			BasicCookieStore foreign = new BasicCookieStore();
			cookie(foreign, "JSESSIONID", "1-node1-AB12.node1");
			// With an unknown id and no info cookies the attribute is missing, so the servlet
			// prints null; node2 keeps the id base under its own route.
			assertEquals("null", node2.get(TomcatNode.client(foreign), ""));
			assertEquals("1-node1-AB12.node2", TomcatNode.sessionCookie(foreign));

			// info cookies that the client made itself are not taken as session data
			ByteArrayOutputStream own = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(own);
			out.writeObject(Collections.singletonMap("user", "admin"));
			out.close();
			BasicCookieStore forged = new BasicCookieStore();
			cookie(forged, "JSESSIONID", "1-node1-CD34.node1");
			cookie(forged, "info0", Base64.encodeBase64URLSafeString(own.toByteArray()));
			cookie(forged, "info_count", "1");
			// Plainly serialized data fails the seal check, so the attribute is still missing.
			assertEquals("null", node2.get(TomcatNode.client(forged), ""));
		} finally {
			node1.tomcat.stop();
			node2.tomcat.stop();
		}
	}

	private static void cookie(BasicCookieStore cookies, String name, String value) {
		BasicClientCookie cookie = new BasicClientCookie(name, value);
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		cookies.addCookie(cookie);
	}
}
