/*
 * Binds a Logger to one component number and tag so callers pass only the text; each method
 * forwards to the same-named Logger method.
 */
package app.log;

public final class LogScope {
	private final Logger logger;
	/**
	 * Passed as the component argument of every forwarded call.
	 */
	private final int level;
	private final String tag;
	
	public LogScope(Logger logger, int level, String tag) {
		this.logger = logger;
		this.level = level;
		this.tag = tag;
	}
	
	public final void verbose(String message) {
		logger.verbose(this.level, this.tag, message);
	}

	public void warn(String message) {
		logger.warn(this.level, this.tag, message);
	}
	
	public final void debug(String text) {
		logger.debug(this.level, this.tag, text);
	}

	public final void trace(String text) {
		logger.trace(this.level, this.tag, text);
	}

	public final void info(String text) {
		logger.info(this.level, this.tag, text);
	}

	public final void error(String text) {
		logger.error(this.level, this.tag, text);
	}
}
