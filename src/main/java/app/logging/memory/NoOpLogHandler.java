/*
 * A Logger whose overrides all discard their input, including handlers passed to addHandler; scope
 * alone returns a value, a LogScope bound to this logger with 0 and an empty string. Code that
 * logs through this instance therefore stores nothing and publishes nothing.
 */
package app.logging.memory;

import app.log.LogHandler;
import app.log.LogScope;
import app.log.Logger;

public class NoOpLogHandler extends Logger {
    @Override
    public void addHandler(final LogHandler h) {
    }

    @Override
    public void error(final int facility, final String source, final String s) {
    }

    @Override
    public void verbose(final int facility, final String source, final String msg) {
    }

    @Override
    public void warn(final int facility, final String source, final String s) {
    }

    @Override
    public void warnWithData(final int facility, final String source, final String s, final Object data) {
    }

    @Override
    public LogScope scope(final int facility, final String source) {
        // A fresh scope is returned rather than null, so callers can use it unchanged.
        return new LogScope(this, 0, "");
    }

    @Override
    public void fatal(final int facility, final String source, final String s) {
    }

    @Override
    public void debug(final int facility, final String source, final String s) {
    }

    @Override
    public void debugWithData(final int facility, final String source, final String s, final Object data) {
    }

    @Override
    public void saveLog(final LogType type) {
    }

    @Override
    public void trace(final int facility, final String source, final String s) {
    }

    @Override
    public void info(final int facility, final String source, final String s) {
    }

    @Override
    public void infoWithData(final int facility, final String source, final String s, final Object data) {
    }

    @Override
    public void infoWithTwoData(final int facility, final String source, final String s, final Object data, final Object data2) {
    }
}
