/*
 * Broadcast receiver that detects manual clock changes by comparing wall-clock time minus elapsed
 * realtime, which stays constant unless the wall clock is set. Each time-changed broadcast
 * compares the new offset with the stored one, reports jumps larger than the configured tolerance
 * to the core, and then stores the new offset.
 */
package de.norlania.state.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.core.AppSettings;
import app.core.SessionService;
import app.log.Logger;

import de.norlania.core.app.Config;

public class NorlaniaTimeSetReceiver extends BroadcastReceiver {

	/**
	 * Set in the constructor, so the -1 check in onReceive only matters if an offset ever equals
	 * -1.
	 */
	private long clockOffset = -1;
	private final long toleranceMillis;

	public NorlaniaTimeSetReceiver() {
		// Read once at construction; later changes to the setting take effect only for a new
		// receiver.
		toleranceMillis = Config.getLongValue(AppSettings.tolerableClockDriftMs);
		clockOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.getLogger().trace(8, "NorlaniaTimeSetReceiver.onReceive", "<<called>>");
		if(!Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
			// Ausser Time-Change interessiert uns nix!
			return;
		}
		long offset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		// Example: with a tolerance of 5,000 ms, setting the clock ahead by 60,000 ms raises the
		// offset by 60,000, which exceeds the tolerance and records a clock change.
		if(clockOffset != -1 && Math.abs(Math.abs(offset) - Math.abs(clockOffset)) > toleranceMillis) {
			Logger.getLogger().debug(8, "NorlaniaTimeSetReceiver.onReceive", "Zeit verstellt: " + (Math.abs(offset) - Math.abs(clockOffset)));
			// received time changed and its not ok.
			SessionService core = NorlaniaApp.getInstance().getCore();
			core.recordClockChange();
		} else {
			Logger.getLogger().verbose(8, "NorlaniaTimeSetReceiver.onReceive", "Zeit nur wenig verstellt: " + (Math.abs(offset) - Math.abs(clockOffset)));
		}
		// Updated in both branches, so each change is measured against the previous broadcast, not
		// against the offset at registration.
		clockOffset = offset;
	}
}
