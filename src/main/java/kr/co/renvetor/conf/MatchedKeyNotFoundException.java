/*
 * ConfigurationException subtype that Configuration.get throws when a key has no value.
 */
package kr.co.renvetor.conf;

public class MatchedKeyNotFoundException extends ConfigurationException {
	private static final long serialVersionUID = 1L;
	public MatchedKeyNotFoundException(String message) {
		super(message);
	}
}
