package kr.co.renvetor.log;

/**
 * Hands out the project's Logger, backed by log4j.
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Log4jLoggerAdapter(org.apache.log4j.Logger.getLogger(clazz));
	}
}
