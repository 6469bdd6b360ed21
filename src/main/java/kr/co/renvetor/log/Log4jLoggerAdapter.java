/*
 * Implements Logger over a log4j logger and passes FQCN with each call. The debug methods check
 * isDebugEnabled before formatting with SLF4J's MessageFormatter, so "{}" placeholders are filled
 * only when the message will be written. The two error methods skip UserException entirely. fatal
 * logs every throwable it is given.
 */
package kr.co.renvetor.log;

import java.io.Serializable;

import kr.co.renvetor.exception.UserException;

import org.apache.log4j.Level;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public final class Log4jLoggerAdapter implements Logger, Serializable
{
    private static final long serialVersionUID = 1L;

    final transient org.apache.log4j.Logger logger;
    // Fully qualified class name passed to log4j so that caller location is resolved past this adapter
    static final String FQCN = Log4jLoggerAdapter.class.getName();
    
    Log4jLoggerAdapter(final org.apache.log4j.Logger logger)
    {
        this.logger = logger;
    }

	@Override
	public void debug(Object arg)
	{
		if(logger.isDebugEnabled()) {
			logger.log(FQCN, Level.DEBUG, arg, null);
		}
	}

	@Override
	public void debug(String format, Object arg)
	{
		if (logger.isDebugEnabled()) {
			// For example, format "id={}" with argument 5 produces the message "id=5".
			final FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.log(FQCN, Level.DEBUG, ft.getMessage(), ft.getThrowable());
        }
	}

	@Override
	public void debug(String format, Object... args)
	{
		if (logger.isDebugEnabled()) {
			// The varargs form fills placeholders in order; "{} of {}" with 2 and 5 gives "2 of
			// 5".
			final FormattingTuple ft = MessageFormatter.arrayFormat(format, args);
			logger.log(FQCN, Level.DEBUG, ft.getMessage(), ft.getThrowable());
		}
	}

	@Override
	public void error(Throwable t)
	{
		// A UserException is never written; any other throwable, including null, is logged at
		// ERROR with no message.
		if(!(t instanceof UserException)) {
			logger.log(FQCN, Level.ERROR, null, t);
		}
	}

	@Override
	public void error(String msg, Throwable t)
	{
		if(!(t instanceof UserException)) {
			logger.log(FQCN, Level.ERROR, msg, t);
		}
	}

	@Override
	public void fatal(Throwable t)
	{
		// Unlike error, there is no UserException filter here.
		logger.log(FQCN, Level.FATAL, null, t);
	}
}
