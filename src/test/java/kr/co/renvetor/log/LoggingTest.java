/*
 * Captures log4j output with an in-memory appender on this class's logger and drives the project's
 * Logger obtained from LoggerFactory. The expected string shows that {} placeholders are filled in
 * order and that an error call carrying a UserException is dropped, with or without a message.
 * Other exceptions are still logged with their throwable, and fatal logs a UserException with a
 * null message.
 */
package kr.co.renvetor.log;

import static org.junit.Assert.assertEquals;

import kr.co.renvetor.exception.UserException;
import kr.co.renvetor.message.Msg;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LoggingTest {

	@Test
	public void debugFormatsAndErrorDropsUserExceptionButFatalLogsIt() {
		final StringBuilder out = new StringBuilder();
		org.apache.log4j.Logger log4j = org.apache.log4j.Logger.getLogger(LoggingTest.class);
		log4j.setLevel(Level.DEBUG);
		log4j.addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				// Each event is written as level, message and any throwable, ended by | so the
				// order of all events can be checked in one string.
				out.append(event.getLevel()).append(' ').append(event.getMessage());
				if (event.getThrowableInformation() != null) {
					out.append(' ').append(event.getThrowableInformation().getThrowable());
				}
				out.append('|');
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});

		Logger logger = LoggerFactory.getLogger(LoggingTest.class);
		logger.debug("a {} b {}", 1, "two");
		logger.error(new UserException(new Msg("quiet")));
		logger.error("loud", new UserException(new Msg("quiet")));
		logger.error("failed", new IllegalStateException("boom"));
		logger.fatal(new UserException(new Msg("fatal")));

		assertEquals("DEBUG a 1 b two|ERROR failed java.lang.IllegalStateException: boom|"
				+ "FATAL null kr.co.renvetor.exception.UserException: fatal|", out.toString());
	}
}
