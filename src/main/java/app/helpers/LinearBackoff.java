package app.helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * Hilfsklasse fuer einen linear steigenden Backoff-Delay bis zu einem bestimmten Maximum.
 */
public class LinearBackoff {

	public static void postOnMainDelayed(final long delay, final Runnable task) {
		new Handler(Looper.getMainLooper()).postDelayed(task, delay);
	}

	/// The delay for the first attempt.
	private final long initialDelay;

	/// The delay increment to make.
	private final long step;

	/// Die maximale Verzoegerung.
	private final long maxDelay;

	private long currentDelay;

	/**
	 * Inputs are clamped: initial at least 0, step at least 10 ms, maximum at least 10000 ms.
	 */
	public LinearBackoff(long initialDelayInMs, long stepInMs, long maxDelayInMs) {
		initialDelay = Math.max(0, initialDelayInMs);
		step = Math.max(10, stepInMs);
		maxDelay = Math.max(10000, maxDelayInMs);
		currentDelay = initialDelay;
	}

	/**
	 * Returns the current delay, then advances it. Example: initial 0, step 4000 gives 0, 4000,
	 * 8000, 10000, 10000, and so on.
	 */
	public final long nextDelay() {
		// Wert sichern
		final long oldDelay = currentDelay;

		// Increase the next delay
		currentDelay = oldDelay + step;
		// Make sure not to exceed the maximum delay
		currentDelay = Math.min(maxDelay, currentDelay);

		return Math.min(maxDelay, oldDelay);
	}

	public final void reset() {
		currentDelay = initialDelay;
	}

	@Override
	public final String toString() {
		return "[LinearBackoffHelper " + currentDelay + "]";
	}
}
