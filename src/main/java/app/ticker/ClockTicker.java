/*
 * Checks once per second how much time has passed since sourceId and tells every listener when
 * that int value changes. It is a Handler, so ticks run on the looper of the thread that created
 * it. start resets the last value so listeners get the current value at once; stop removes the
 * pending tick.
 */
package app.ticker;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.DateFormatter;

import de.norlania.f3.activities.BildseiteActivity;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Prueft jede Sekunde den aktuellen Wert und meldet ihn allen registrierten
 * {@link TickListener}s, sobald er sich geaendert hat.
 */
public class ClockTicker extends Handler {
	public interface TickListener {
		void onTick(int level);
	}

	private int lastLevel = -1;
	private final LinkedList<TickListener> listeners = new LinkedList<>();
	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			notifyListeners();
			postDelayed(this, intervalMillis);
		}
	};
	private final long sourceId;
	private boolean running;
	private final long intervalMillis;

	public ClockTicker(long sourceId) {
		this.sourceId = sourceId;
		intervalMillis = TimeUnit.SECONDS.toMillis(1);
		running = false;
	}

	private synchronized void notifyListeners() {
		// With no listeners, lastLevel stays unchanged, so the first listener added later still
		// gets the next value.
		if (listeners.isEmpty()) {
			return;
		}

		// The cast truncates any fractional part.
		int currentLevel = (int) DateFormatter.elapsedSince(sourceId);
		if (currentLevel != lastLevel) {
			lastLevel = currentLevel;
			// The loop walks the list directly, so an onTick that calls addListener or
			// removeListener would change the list during the loop.
			for (TickListener l : listeners) {
				l.onTick(currentLevel);
			}
		}
	}

	public static ClockTicker forFragment(Fragment fragment) {
		final FragmentActivity activity = fragment.getActivity();
		if (activity instanceof BildseiteActivity) {
			final ClockTicker ticker = ((BildseiteActivity) activity).getTrackingSession();
			if (ticker != null) {
				return ticker;
			}
		}
		return null;
	}

	public final synchronized void addListener(TickListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public final synchronized void removeListener(TickListener l) {
		listeners.remove(l);
	}

	public final synchronized void start() {
		// Resetting lastLevel to -1 forces an immediate notification, even when start is called
		// again while the ticker is already running.
		lastLevel = -1;
		notifyListeners();
		if (!running) {
			running = true;
			postDelayed(tickRunnable, intervalMillis);
		}
	}

	public final synchronized void stop() {
		if (running) {
			removeCallbacks(tickRunnable);
			running = false;
		}
	}
}
