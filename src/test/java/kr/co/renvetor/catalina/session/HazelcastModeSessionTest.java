/*
 * With Hazelcast on, checks three things: an attribute set on node1 is backed up to the member's
 * sessions map under the id without its route suffix; node2 restores it from there; and
 * invalidating on node2 removes both the map entry and the local session.
 */
package kr.co.renvetor.catalina.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import kr.co.renvetor.cache.HazelcastMember;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.Test;

import com.hazelcast.core.HazelcastInstance;

/**
 * Runs in a JVM of its own: session-hazelcast.properties turns Hazelcast on.
 */
public class HazelcastModeSessionTest {
	static {
		// The configuration is read once per JVM, so this must be set in a static block before the
		// first load.
		System.setProperty("app.config", "session-hazelcast.properties");
	}

	@Test
	public void changedSessionIsBackedUpAndRestoredOnNode2AndInvalidationRemovesIt() throws Exception {
		HazelcastInstance member = HazelcastMember.start();
		TomcatNode node1 = new TomcatNode("node1", HazelcastMember.address(member));
		TomcatNode node2 = new TomcatNode("node2", HazelcastMember.address(member));
		try {
			BasicCookieStore cookies = new BasicCookieStore();
			CloseableHttpClient client = TomcatNode.client(cookies);
			assertEquals("lee", node1.get(client, "?set=lee"));
			String cookie = TomcatNode.sessionCookie(cookies);
			assertTrue(cookie, cookie.endsWith(".node1"));
			// The map key is the cookie value with its .jvmRoute suffix cut off at the last dot.
			String id = cookie.substring(0, cookie.lastIndexOf('.'));
			Map<?, ?> backup = null;
			// The backup may land after the response is sent, so this polls for up to 5 seconds.
			for (int i = 0; i < 50 && backup == null; i++) {
				Thread.sleep(100);
				backup = (Map<?, ?>) member.getMap("sessions").get(id);
			}
			assertEquals("lee", backup.get("user"));
			// In this mode only JSESSIONID is set, and no info cookies carry session data.
			assertEquals(1, cookies.getCookies().size());

			assertEquals("lee", node2.get(client, ""));
			assertEquals(id + ".node2", TomcatNode.sessionCookie(cookies));

			node2.get(client, "?invalidate=1");
			// This is checked right after the request returns, so the map entry is expected to be
			// gone by the time the invalidating request completes.
			assertFalse(member.getMap("sessions").containsKey(id));
			assertEquals(0, node2.manager.getActiveSessions());
		} finally {
			node1.tomcat.stop();
			node2.tomcat.stop();
			member.getLifecycleService().terminate();
		}
	}
}
