/*
 * Sets out tagged logging at five severities, each with an optional Throwable, plus logging at a
 * raw priority. isLoggable reports whether a tag logs at a level, and logIfEnabled adds an allow
 * flag from the caller.
 */
package kit.core;

/**
 * Logging contract of the kits; priorities are android.util.Log levels.
 */
public interface Logger {
    boolean isLoggable(String tag, int level);

    void debug(String tag, String msg);

    void debug(String tag, String msg, Throwable ex);

    void verbose(String tag, String msg);

    void verbose(String tag, String msg, Throwable ex);

    void info(String tag, String msg);

    void info(String tag, String msg, Throwable ex);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable ex);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable ex);

    void log(int priority, String tag, String msg);

    void logIfEnabled(int priority, String tag, String msg, boolean allow);
}
