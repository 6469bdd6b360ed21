/*
 * Checks Config's typed getters against the default overpass.properties, and how a new
 * Configuration applies an app.config override given first as a file path and then as a classpath
 * name. Only the keys present in the override change; all other keys still come from the defaults.
 */
package kr.co.renvetor.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import kr.co.renvetor.message.Message;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.StaticMessageSource;

public class ConfigTest {

	@BeforeClass
	public static void messages() {
		new Message().setMessageSourceAccessor(new MessageSourceAccessor(new StaticMessageSource()));
	}

	@After
	public void clear() {
		// Cleared after each test so that an override does not reach Configuration instances built
		// by later tests.
		System.clearProperty("app.config");
	}

	@Test
	public void typedGettersReadOverpassProperties() throws Exception {
		assertEquals("ko", Config.getString("locale.language"));
		assertEquals(7001, Config.getInt("system.resizing.port"));
		assertEquals(600L, Config.getLong("mongodb.cache.livetime"));
		assertTrue(Config.getBoolean("system.boolean.local"));
		assertEquals("x", Config.getString("no.such.key", "x"));
		assertTrue(Config.getBoolean("no.such.key", true));
		try {
			Config.getString("no.such.key");
			fail();
		} catch (MatchedKeyNotFoundException e) {
			assertEquals("matchedkeynotfound", e.getMessage());
		}
	}

	@Test
	public void appConfigOverridesByFileThenByClasspathName() throws Exception {
		File file = File.createTempFile("app", ".properties");
		file.deleteOnExit();
		// The spaces around the value check that it is read back trimmed, as en.
		Files.write(file.toPath(), "locale.language =  en  \n".getBytes());
		System.setProperty("app.config", file.getPath());
		// Configuration reads app.config when it is constructed, so the property is set first; the
		// shared instance behind Config is not involved.
		Configuration configuration = new Configuration();
		assertEquals("en", configuration.get("locale.language"));
		// locale.country is not in the file, so KR comes from the defaults.
		assertEquals("KR", configuration.get("locale.country"));

		System.setProperty("app.config", "app-test.properties");
		configuration = new Configuration();
		// app-test.properties leaves locale.language at its default and sets only locale.country,
		// to US.
		assertEquals("ko", configuration.get("locale.language"));
		assertEquals("US", configuration.get("locale.country"));
	}
}
