/*
 * Defines the logging API and a process-wide current logger reached through getLogger. The current
 * logger starts as a DefaultLogger writing plain text to System.err and can be swapped with
 * setLogger. Subclasses implement the level-specific methods, while errorFormat and warnFormat
 * build their text with String.format before forwarding to error and warn.
 */
package app.log;

public abstract class Logger {

	/**
	 * Declared before currentLogger because static initializers run in text order; if the two were
	 * swapped, currentLogger would copy a still-null field.
	 */
	private static Logger defaultLogger = new DefaultLogger(new StreamLogHandler(System.err, PlainFormatter.INSTANCE));
	
	private static Logger currentLogger = Logger.defaultLogger;

	public static Logger getLogger() {
		return currentLogger;
	}
	
	/**
	 * Passing null logs an info line through the outgoing logger and is ignored, unless that
	 * logger is the default one; the null is then stored.
	 */
	public static void setLogger(Logger logger) {

		if (logger == null && currentLogger != defaultLogger)
			currentLogger.info(0, "Logger.initialize", "Ignoring attempt to unset logger!");
		else
			currentLogger = logger;
	}

	public abstract void addHandler(LogHandler handler);

	/**
	 * Numeric levels; DefaultLogger.dispatch drops values below 1 and applies its component filter
	 * to values 1 and 2, which are below DEBUG.
	 */
	public static final int FATAL = 0;

	public static final int ERROR = 6;

	public static final int WARN = 5;

	public static final int INFO = 4;

	public static final int DEBUG = 3;

	public static final int TRACE = 2;

	public static final int VERBOSE = 1;

	public abstract void error(int component, String clazz, String text);
	
	public abstract void verbose(int component, String clazz, String text);

	public abstract void warn(int component, String clazz, String text);

	public abstract void warnWithData(int component, String clazz, String text, Object value);

	public abstract LogScope scope(int component, String clazz);

	public abstract void fatal(int component, String clazz, String text);

	public abstract void debug(int component, String clazz, String text);

	public abstract void debugWithData(int component, String clazz, String text, Object value);

	public abstract void saveLog(LogType type);

	public abstract void trace(int component, String clazz, String text);

	public abstract void info(int component, String clazz, String text);
	
	public abstract void infoWithData(int component, String clazz, String text, Object value);

	public abstract void infoWithTwoData(int component, String clazz, String text, Object value, Object data2);

	/** error with the text built by String.format(format, args). */
	public final void errorFormat(int component, String clazz, String format, Object... args) {
		error(component, clazz, String.format(format, args));
	}

	/** warn with the text built by String.format(format, args). */
	public final void warnFormat(int component, String clazz, String format, Object... args) {
		warn(component, clazz, String.format(format, args));
	}

	/**
	 * Passed unchanged to each handler's onSave; StreamLogHandler prints the same separator for
	 * every value.
	 */
	public enum LogType {
		REGULAR,
		ASSERTION,
		MANUAL;
	}

}
