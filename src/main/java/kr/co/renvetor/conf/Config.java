package kr.co.renvetor.conf;

import java.io.IOException;

/**
 * Typed access to the settings that Configuration loads once per JVM. The one-argument getters
 * throw MatchedKeyNotFoundException for a missing key; the default forms return the default.
 */
public class Config {

	private static final Configuration configuration = new Configuration();

	public static String getString(String key) throws IOException {
		return configuration.get(key);
	}

	public static String getString(String key, String defaultValue) {
		try {
			return configuration.get(key);
		} catch (ConfigurationException e) {
			return defaultValue;
		}
	}

	public static int getInt(String key) throws IOException {
		return Integer.parseInt(getString(key));
	}

	public static long getLong(String key) throws IOException {
		return Long.parseLong(getString(key));
	}

	public static boolean getBoolean(String key) throws IOException {
		return Boolean.parseBoolean(getString(key));
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
	}
}
