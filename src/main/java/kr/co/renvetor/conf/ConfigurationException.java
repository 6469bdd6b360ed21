/*
 * Unchecked exception that Configuration.get throws when no properties are available.
 */
package kr.co.renvetor.conf;

public class ConfigurationException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public ConfigurationException(String message) {
		super(message);
	}
}
