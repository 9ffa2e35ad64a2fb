/*
 * Broadcast receiver that turns timer intents into app shutdown or lock actions, choosing by the
 * string extra EXTRA_AKTION. Two actions dispatch a ShutdownAction, immediate or with
 * notification, through the AppHandler singleton. The lock action goes offline when an activity is
 * resumed and otherwise quits and locks.
 */
package de.norlania.state.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.shutdown.ShutdownAction;
import app.log.Logger;

public class NorlaniaGlobalTimerReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		boolean sofort; // true == sofort beenden, false == mit Benachrichtigung beenden
		int nrAlarmsEx = 0; // Anzahl der ausgelösten Alarme
		String aktion;
		AppHandler handler = AppHandler.getInstance();

		// Intents without this extra are ignored.
		aktion = intent.getStringExtra("EXTRA_AKTION");
		if(aktion == null) {
			return;
		}
		// Defaults to 1 when the extra is absent; the count is only logged.
		nrAlarmsEx = intent.getIntExtra("android.intent.extra.ALARM_COUNT", 1);
		ShutdownAction shutdown;

		// An unrecognized action string matches no case, so nothing happens.
		switch(aktion) {
			case "AKTION SOFORT BEENDEN":
				sofort = true;
				Logger.getLogger().debug(15, "NorlaniaGlobalTimerReceiver.onReceive", "sofort: " + sofort + ", nr-alarms: " + nrAlarmsEx);
				shutdown = new ShutdownAction(handler, sofort, 0L);
				handler.dispatchAction(shutdown);
				break;
			case "AKTION BEENDEN MIT BENACHRICHTIGUNG":
				sofort = false;
				Logger.getLogger().debug(15, "NorlaniaGlobalTimerReceiver.onReceive", "sofort: " + sofort + ", nr-alarms: " + nrAlarmsEx);
				shutdown = new ShutdownAction(handler, sofort, 0L);
				handler.dispatchAction(shutdown);
				break;
			case "AKTION SPERREN":
				Logger.getLogger().debug(15, "NorlaniaGlobalTimerReceiver.onReceive", "sperren, nr-alarms: " + nrAlarmsEx);
				// Uses the app's activity tracker; true only while some activity is resumed.
				boolean inForeground = NorlaniaApp.getInstance().isActivityResumed();
				if(inForeground) {
					handler.setOfflineMode(true);
				} else {
					handler.quitAndLock();
				}
				break;
		}
	}
}
