/*
 * Posts a task on a Handler with linearly growing delays of 0, msPerCycle, 2·msPerCycle and so on.
 * Each scheduleNext call posts at most once, so repeating needs a further scheduleNext call.
 */
package app.helpers;

import android.os.Handler;

public final class BackoffRunner {
	private final LinearBackoff backoff;
	private final long timeoutMs;
	private final Runnable task;
	private boolean running;
	private Handler handler;

	public BackoffRunner(final Runnable runnable, final long msPerCycle, final int cycles) {
		this.task = runnable;
		this.timeoutMs = msPerCycle * cycles;
		backoff = new LinearBackoff(0, msPerCycle, timeoutMs);
	}

	public final void cancel() {
		if (handler != null) {
			handler.removeCallbacks(task);
		}
		backoff.reset();
		running = false;
	}

	public final void start() {
		if (!running) {
			backoff.reset();
			running = true;
			scheduleNext();
		}
	}

	public final boolean scheduleNext() {
		if (running) {
			final long delay = backoff.nextDelay();
			// With 1000 ms and 5 cycles, delays from 0 to 4000 are posted; the delay of 5000 ends
			// the run.
			if (delay < timeoutMs) {
				if (handler == null) {
					// The Handler binds to the looper of the thread that first schedules.
					handler = new Handler();
				}
				handler.postDelayed(task, delay);
			} else {
				running = false;
			}
		}
		return running;
	}
}
