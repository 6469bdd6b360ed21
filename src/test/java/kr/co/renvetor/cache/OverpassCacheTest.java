/*
 * Integration test of OverpassCache against a live Hazelcast member and an in-memory MongoDB
 * server on loopback. The cache is opened once for the class and polled until checkCache reports
 * it connected. One test puts, gets, lists and removes an entry and checks the member's map
 * directly; the other lets an entry expire from Hazelcast and reads it back from MongoDB until its
 * live time there ends.
 */
package kr.co.renvetor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kr.co.renvetor.dao.DataContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hazelcast.core.HazelcastInstance;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Runs in a JVM of its own: cache-test.properties turns Hazelcast and the MongoDB fallback on.
 */
public class OverpassCacheTest {
	static {
		// The configuration is loaded once per JVM, so this must be set before the first load,
		// which is why it sits in a static block.
		System.setProperty("app.config", "cache-test.properties");
	}

	private static HazelcastInstance member;
	private static MongoServer mongo;
	private static OverpassCache cache;

	@BeforeClass
	public static void start() throws Exception {
		member = HazelcastMember.start();
		mongo = new MongoServer(new MemoryBackend());
		mongo.bind("127.0.0.1", 27018);
		cache = new OverpassCache(HazelcastMember.GROUP, HazelcastMember.PASSWORD, new String[] { HazelcastMember.address(member) });
		// Polls up to 100 times at 100 ms, about 10 seconds, then goes on regardless; the first
		// test asserts that the connection exists.
		for (int i = 0; i < 100 && !cache.checkCache(); i++) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stop() {
		member.getLifecycleService().terminate();
		mongo.shutdownNow();
	}

	@Test
	public void putGetMapAndRemoveThroughHazelcast() throws Exception {
		assertTrue(cache.checkCache());
		cache.putValue("codes", "k1", "v1");
		// The value may reach the map asynchronously, so this polls for up to 5 seconds before
		// asserting.
		for (int i = 0; i < 50 && cache.getMap("codes").get("k1") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("v1", cache.getMap("codes").get("k1"));
		assertEquals("v1", cache.getValue("codes", "k1"));
		assertEquals("v1", member.getMap("codes").get("k1"));
		cache.removeValue("codes", "k1");
		assertFalse(member.getMap("codes").containsKey("k1"));
		assertNull(cache.getValue("codes", "k1"));    // nor from MongoDB
	}

	@Test
	public void expiredEntryIsReadFromMongoWithinItsLiveTimeOnly() throws Exception {
		long put = System.currentTimeMillis();
		// The refresh time is changed only around this put, and reset() right after it keeps the
		// change from reaching later calls.
		DataContext.instance().cacheRefreshTime(1);
		cache.putValue("codes", "k2", "v2");
		DataContext.instance().reset();
		for (int i = 0; i < 50 && member.getMap("codes").get("k2") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("v2", member.getMap("codes").get("k2"));
		// Waits for Hazelcast to expire the entry, for up to 5 seconds.
		for (int i = 0; i < 50 && member.getMap("codes").get("k2") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(member.getMap("codes").get("k2"));
		// Guards the timing, because the MongoDB read below must happen while the entry is still
		// live there.
		assertTrue(System.currentTimeMillis() - put < 4000);
		assertEquals("v2", cache.getValue("codes", "k2"));

		// Sleeps until 5 seconds after the put, after which MongoDB must also treat the entry as
		// expired.
		Thread.sleep(Math.max(0, put + 5000 - System.currentTimeMillis()));
		assertNull(cache.getValue("codes", "k2"));
	}
}
