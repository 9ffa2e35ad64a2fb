/*
 * Schedules exact AlarmManager broadcasts to NorlaniaGlobalTimerReceiver, each carrying an action
 * string in EXTRA_AKTION. setInactivityTimer schedules the first end alarm, either at a configured
 * delay from now or at the end of a day counted from a start time, and marks the timer as armed.
 * resetInactivityTimer is then called with the time of the latest activity: it re-sets the lock
 * alarm and, only once armed, moves the end alarm. Both methods go through setAlarmIntent, which
 * cancels a matching pending alarm before scheduling the new one, and they share lastActivityMs
 * and inactivityTimerArmed.
 */
package de.norlania.state.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.core.AppSettings;
import app.log.Logger;
import app.util.Assertions;
import net.dorraro.Services;

import de.norlania.core.app.Config;

/*
 * Setzt die Alarme für Sperren und Beenden bei Inaktivität
 */
public class NorlaniaGlobalTimer
{
    // Zeitpunkt der letzten Aktivität
    private long lastActivityMs = 0;
    // Markiert, ob der Inaktivitätstimer bereits gesetzt wurde
    private boolean inactivityTimerArmed = false;
    /**
     * Used only when the remaining time is already negative, to cancel the messages that belong to
     * the inactivity timer period.
     */
    final AppHandler appController;

    public NorlaniaGlobalTimer(AppHandler appHandler) {
        appController = appHandler;
    }

    /**
     * Maps each action string to its request code: lock 1, immediate end 2, end with notification
     * 3. Any other string gives 0, which setAlarmIntent rejects through its assertion.
     */
    private int actionCode(String action) {
        switch (action) {
            case "AKTION SPERREN":
                return 1;
            case "AKTION BEENDEN MIT BENACHRICHTIGUNG":
                return 3;
            case "AKTION SOFORT BEENDEN":
                return 2;
        }
        return 0;
    }

    /**
     * With FLAG_NO_CREATE, a null PendingIntent means no matching alarm exists, so there is
     * nothing to cancel.
     */
    private void cancelExistingIntent(PendingIntent pendingIntent, AlarmManager alarmManager) {
        boolean exists = pendingIntent != null;
        Logger.getLogger().verbose(14, "NorlaniaGlobalTimer.possiblyCancelExistingIntent",
                exists ? "Canceling existing PendingIntent" : "Creating new PendingIntent");
        if ( exists ) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Request codes keep the lock alarm apart from the end alarms. Android matches PendingIntents
     * by request code and intent, not by extras, so the lookups below find an alarm even if its
     * action string differs.
     */
    private void setAlarmIntent(long delayMs, String actionString) {
        Logger.getLogger().trace(14, "NorlaniaGlobalTimer.setAlarmIntent", "<<called>>");

        Context context = NorlaniaApp.getInstance().getApplicationContext();

        Intent triggerAlarmIntent = new Intent(context, NorlaniaGlobalTimerReceiver.class);
        triggerAlarmIntent.putExtra("EXTRA_AKTION", actionString);

        // Wir benötigen den Request-Code um Alarme, die bereits gesetzt wurden, später wieder
        // finden zu können
        // Unterschiedliche Alarme brauchen unterschiedliche Request-Codes
        int requestCode = this.actionCode(actionString);
        Assertions.assertTrue((requestCode != 0), "Ungültiger RequestCode als Resultat einer ungültigen Action");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_NO_CREATE liefert nur einen bereits vorhandenen Alarm, sonst null
        PendingIntent pendingIntent;
        // Both end actions first cancel any pending alarm with code 2 and then look up code 3, so
        // setting either end alarm removes both. The lock alarm (code 1) stays untouched.
        if(requestCode == 2 || requestCode ==3){
            pendingIntent = PendingIntent.getBroadcast(context, 2, triggerAlarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Alarm, falls er bereits gesetzt wurde, canceln/abbrechen
            cancelExistingIntent(pendingIntent, alarmManager);
            pendingIntent = PendingIntent.getBroadcast(context, 3, triggerAlarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else{
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, triggerAlarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Alarm, falls er bereits gesetzt wurde, canceln/abbrechen
        cancelExistingIntent(pendingIntent, alarmManager);

        // Integer division truncates, for example 90500 ms is logged as 90 Sekunden.
        Logger.getLogger().verbose(14, "NorlaniaGlobalTimer.setAlarmIntent", actionString + " in " + (delayMs / 1000) + " Sekunden (" + delayMs + "ms)");

        // FLAG_UPDATE_CURRENT puts this intent's action extra onto the PendingIntent. RTC_WAKEUP
        // fires at the given wall-clock time even while the device sleeps.
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, triggerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, Services.getNetworkStatus().currentTimeMillis() + delayMs, pendingIntent);
    }

    /**
     * Returns the time left until the next full 24 h step from the origin of msSinceMidnight,
     * always between 1 and 86400000. For example, 3600000 gives 82800000; 90000000 (25 h) is over
     * a day, so 90000000 % 86400000 = 3600000 and the result is again 82800000.
     */
    private long msUntilMidnight(long msSinceMidnight) {
        long msPerDay = 86400000;
        if (msPerDay <= msSinceMidnight) {
            Logger.getLogger().info(14, "NorlaniaGlobalTimer.zeitBisMitternachtInMSec", "Es ist schon mehr als ein Tag vergangen!!! (Seit mitternacht=" + msSinceMidnight + ")");
            return msPerDay - msSinceMidnight % msPerDay;

        }
        return msPerDay - msSinceMidnight;
    }

    /**
     * The lock alarm is re-set on every call that finds a config, even before the timer is armed.
     * The end alarm moves only after setInactivityTimer has run.
     */
    public void resetInactivityTimer( long lastActivityMs ) {
        long lockDelayMs = Config.getLongValue(AppSettings.maxInactivityUntilLock);

        Logger.getLogger().trace(14, "NorlaniaGlobalTimer.resetInactivityTimer", "<<called>>");

        AppSettings config = NorlaniaApp.getInstance().getConfig();
        if (config == null) {
            Logger.getLogger().info(14, "NorlaniaGlobalTimer.resetInactivityTimer", "Keine NorlaniaConfig vorhanden!");
            return; // Ohne Konfiguration kein Timer
        }

        if (0 < lockDelayMs) {
            setAlarmIntent(lockDelayMs, "AKTION SPERREN");
        }

        // getMaxInactivity is used only when the core is initialised and the user is on duty,
        // and the off-duty value otherwise. setInactivityTimer applies the same rule.
        long maxInactivityMs = NorlaniaApp.getInstance().isCoreInitialized() && !NorlaniaApp.getInstance().getCore().getSettings().istAusserDienst() ?
                config.getMaxInactivity() : config.getMaxInactivityOffDuty();
        if (maxInactivityMs == 0) return;

        if (!inactivityTimerArmed) return; // Alarm nur neu setzen, wenn er ursprünglich aktiviert wurde!
        // An older timestamp is ignored, but an equal one passes, so repeated calls with the same
        // time schedule the alarm again.
        if (this.lastActivityMs > lastActivityMs) return; // spätere Werte sind relevanter

        this.lastActivityMs = lastActivityMs;
        // Example: with a limit of 600000 ms and activity 200000 ms ago, the end alarm is set
        // 400000 ms from now. A value of 0 still sets an alarm, with no delay.
        long remainingMs = maxInactivityMs - (Services.getNetworkStatus().currentTimeMillis() - lastActivityMs);

        if (remainingMs < 0) {
            this.appController.cancelMessages(AppHandler.TimerType.NORLANIA_INACTIVITY_TIMER.periodMs);
            return;
        }

        setAlarmIntent(remainingMs, "AKTION BEENDEN MIT BENACHRICHTIGUNG");
    }

    /**
     * timeOfFacisStart of -1 means no start time. It matters only when the maximum inactivity is
     * 0, where the alarm depends on the start.
     */
    public void setInactivityTimer(long timeOfFacisStart) {
        AppSettings config = NorlaniaApp.getInstance().getConfig();
        if (config == null) return;

        long maxInactivityMs = NorlaniaApp.getInstance().isCoreInitialized() && !NorlaniaApp.getInstance().getCore().getSettings().istAusserDienst() ?
                config.getMaxInactivity() : config.getMaxInactivityOffDuty();

        Logger.getLogger().trace(7, "NorlaniaGlobalTimer.setInactivityTimer", "<<called>>");
        Logger.getLogger().verbose(7, "NorlaniaGlobalTimer.setInactivityTimer", "maximaleInaktivitaet: " + maxInactivityMs);
        String actionString;
        if (maxInactivityMs == 0) {
            // Ohne Startzeit wird kein Timer gesetzt
            if (timeOfFacisStart == -1) return;

            // Ohne maximale Inaktivität beendet sich das Norlania nach Ablauf eines Tages seit dem Start
            Logger.getLogger().debug(7, "NorlaniaGlobalTimer.setInactivityTimer", "Norlania beendet sich um Mitternacht.");
            long msSinceNorlaniaStart = Services.getNetworkStatus().currentTimeMillis() - timeOfFacisStart;
            maxInactivityMs = this.msUntilMidnight(msSinceNorlaniaStart);
            actionString = "AKTION SOFORT BEENDEN";

        } else {
            // Recording now here makes later resetInactivityTimer calls with older activity times
            // be ignored.
            lastActivityMs = Services.getNetworkStatus().currentTimeMillis();
            actionString = "AKTION BEENDEN MIT BENACHRICHTIGUNG";
        }
        // msUntilMidnight never returns less than 1, so only a negative configured maximum gets
        // here.
        if (maxInactivityMs < 0) return;
        Logger.getLogger().debug(14, "NorlaniaGlobalTimer.setInactivityTimer", (actionString.equals("AKTION SOFORT BEENDEN") ? "Sofort beenden" : "Beenden") + " in " + (maxInactivityMs / 1000) + " Sekunden (" + maxInactivityMs + "ms)");

        setAlarmIntent(maxInactivityMs, actionString);
        // Only this line arms the timer, and nothing in this class clears the flag. Without it,
        // resetInactivityTimer never moves the end alarm.
        inactivityTimerArmed = true;
    }
}
