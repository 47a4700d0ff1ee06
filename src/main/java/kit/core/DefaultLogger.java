/*
 * Logger backed by android.util.Log with a minimum priority threshold. A message is written when
 * its priority is at or above that threshold, or when Log.isLoggable reports the tag enabled for
 * that priority. The two-argument overloads pass a null Throwable to the three-argument ones. log
 * and logIfEnabled print through Log.println, and logIfEnabled can skip the check.
 */
package kit.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    /**
     * Holds a Log priority constant (VERBOSE 2 up to ERROR 6) that acts as the minimum priority
     * written.
     */
    private int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    public DefaultLogger() {
        // The default threshold of Log.INFO passes info, warn and error.
        this.level = Log.INFO;
    }

    public boolean isLoggable(String tag, int level) {
        // With the default threshold INFO (4), a debug call (3) fails 4 <= 3, so it is written
        // only if Log.isLoggable(tag, DEBUG) is true.
        return this.level <= level || Log.isLoggable(tag, level);
    }

    public void info(String tag, String msg, Throwable ex) {
        if (this.isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg, ex);
        }

    }

    public void error(String tag, String msg, Throwable ex) {
        if (this.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg, ex);
        }

    }

    public void verbose(String tag, String msg, Throwable ex) {
        if (this.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg, ex);
        }

    }

    public void debug(String tag, String msg, Throwable ex) {
        if (this.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg, ex);
        }

    }

    public void warn(String tag, String msg, Throwable ex) {
        if (this.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg, ex);
        }

    }

    public void info(String tag, String msg) {
        this.info(tag, msg, null);
    }

    public void error(String tag, String msg) {
        this.error(tag, msg, null);
    }

    public void verbose(String tag, String msg) {
        this.verbose(tag, msg, null);
    }

    public void debug(String tag, String msg) {
        this.debug(tag, msg, null);
    }

    public void warn(String tag, String msg) {
        this.warn(tag, msg, null);
    }

    public void log(int priority, String tag, String msg) {
        // Always goes through the threshold check, because allow is false.
        this.logIfEnabled(priority, tag, msg, false);
    }

    public void logIfEnabled(int priority, String tag, String msg, boolean allow) {
        // allow true prints regardless of threshold or tag settings.
        if (allow || this.isLoggable(tag, priority)) {
            Log.println(priority, tag, msg);
        }

    }
}
