package kr.co.renvetor.cache;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Runs in a JVM of its own: mongo-typo.properties turns the MongoDB cache on with a node whose
 * port is mistyped, so no client can be made.
 */
public class MongoNodeTypoTest {
	static {
		System.setProperty("app.config", "mongo-typo.properties");
	}

	@Test
	public void withNoMongoClientPutIsSkippedAndGetIsAMiss() {
		OverpassCache cache = new OverpassCache(HazelcastMember.GROUP, HazelcastMember.PASSWORD, new String[] { "127.0.0.1:5701" });
		cache.putValue("codes", "k", "v");
		assertNull(cache.getValue("codes", "k"));
	}
}
