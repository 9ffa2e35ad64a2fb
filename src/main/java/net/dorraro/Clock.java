package net.dorraro;

/**
 * The wall clock that the app takes "now" from.
 */
public class Clock {

	private static final Clock instance = new Clock();

	public static Clock getInstance() {
		return instance;
	}

	/** Milliseconds since the epoch, as System.currentTimeMillis(). */
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public long now() {
		return currentTimeMillis();
	}
}
