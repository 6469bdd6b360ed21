/*
 * Logging operations the application calls: debug with optional format arguments, and error and
 * fatal for throwables.
 */
package kr.co.renvetor.log;

public interface Logger
{
    public static final String ROOT_LOGGER_NAME = "ROOT";

    void debug(Object arg);
    void debug(String format, Object arg);
    void debug(String format, Object...arg);

    void error(Throwable t);
    void error(String msg, Throwable t);
    void fatal(Throwable t);
}
