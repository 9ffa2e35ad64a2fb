/*
 * Turns the in-memory log buffer into stored error reports. onSave drains the buffered lines,
 * reads the notification policy from config, and decides by log type whether to keep them. REGULAR
 * saves must pass both the per-instance allowance and the ten-minute spam limit, ASSERTION saves
 * only the spam limit, and MANUAL saves always go through. A saved report is written to the main
 * cupboard database as one Fehlerbericht, and a sync is scheduled.
 */
package app.logging.memory;

import app.helpers.CupboardOpener;
import app.log.Logger;
import app.util.AppException;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.cupboard.Fehlerbericht;
import de.norlania.f3.sync.SyncWorker;
import net.dorraro.Services;

import java.util.concurrent.TimeUnit;

public class DatabaseSavingMemoryLogHandler extends MemoryLogBuffer {
    /**
     * Counts reports saved by this instance of any type, so ASSERTION and MANUAL saves also use up
     * the REGULAR allowance.
     */
    private int reportCount = 0;

    /**
     * Evaluated once at class load: 10 reports per window in offline mode, otherwise 3.
     */
    static final int spamLimit = NorlaniaApp.isOfflineMode() ? 10 : 3;
    public static final CfgHandleWithDefault notifyPolicy = Config.registerKeyWithDefault("Fehlerbenachrichtigung-Erlaubt", "niemals", "");

    /**
     * Counts reports stored between now (network time) and ten minutes earlier; with spamLimit 3,
     * a third stored report already makes this return true.
     */
    static boolean isSpamLimitExceeded() {
        final long endMs = Services.getNetworkStatus().getTimeMillis();
        final long startMs = endMs - TimeUnit.MINUTES.toMillis(10);

        final CupboardDao cupboard = getCupboard();
        int count = cupboard.listFehlerberichte(startMs, endMs).size();

        Logger.getLogger().verbose(4, "DatabaseSavingMemoryLogHandler.isSpamLimitExceeded",
                "Reports: " + count + "/" + spamLimit + " within 10 minutes");

        if (count >= spamLimit) {
            Logger.getLogger().info(4, "DatabaseSavingMemoryLogHandler.isSpamLimitExceeded", "Limit exceeded");
            return true;
        }

        return false;
    }

    /**
     * Maps "niemals" and "nein" to 0 and "einmal" to 1, and "immer" to -1, which onSave treats as
     * unlimited; any other text must be an integer, e.g. "5" gives 5, otherwise AppException.
     */
    public static int parsePolicy(final String policy) throws AppException {
        if ("niemals".equals(policy)) {
            return 0;
        } else if ("einmal".equals(policy)) {
            return 1;
        } else if ("immer".equals(policy)) {
            return -1;
        } else if ("nein".equals(policy)) {
            return 0;
        } else {
            try {
                return Integer.parseInt(policy);

            } catch (final NumberFormatException e) {
                throw new AppException("Kein Int: " + policy);
            }
        }
    }

    @Override
    public final void onSave(final Logger.LogType type) {
        try {
            // Draining blanks the buffer entries even when the switch below returns without
            // saving, so those lines are discarded.
            final StringBuffer s = this.drain();
            final String msg = s.toString();

            final String notifyStr = Config.getStringWithDefault(notifyPolicy);
            int notifyAllowance = 0;
            try {
                // On a parse failure the allowance stays 0, which blocks all REGULAR reports.
                notifyAllowance = parsePolicy(notifyStr);

            } catch (AppException ignored) {
            }

            // Cases fall through on purpose: REGULAR continues into the ASSERTION spam check, and
            // both then reach MANUAL's break; any other type returns without saving.
            switch (type) {
                case REGULAR:
                    // With allowance 1, the first save passes at reportCount 0 and later REGULAR
                    // saves are blocked once reportCount is 1.
                    if (notifyAllowance != -1 && reportCount >= notifyAllowance) {
                        Logger.getLogger().debug(0, "DatabaseSavingMemoryLogHandler.save",
                                "Fehlerbenachrichtigung ist deaktiviert. Erlaubt: " + notifyStr);
                        return;
                    }

                case ASSERTION:
                    if (isSpamLimitExceeded()) {
                        return;
                    }

                case MANUAL:
                    break;

                default:
                    return;
            }

            reportCount++;
            saveReport(msg);

            // Also sets the write index back to 0, so the next capture starts at the front of the
            // array.
            resetBuffer();

        } catch (Throwable e) {
            // Failures are only printed to standard output, so onSave never throws to the logger.
            System.out.println("** DatabaseSavingMemoryLogHandler getMessages/clear-Fehler: " + e.getMessage());
        }
    }

    /**
     * Stores the message as a single Fehlerbericht and then schedules a sync run.
     */
    public static void saveReport(final String message) {
        final CupboardDao cupboard = getCupboard();
        cupboard.saveFehlerberichte(new Fehlerbericht[]{new Fehlerbericht(message)});
        SyncWorker.SyncScheduler.schedule();
    }

    private static CupboardDao getCupboard() {
        return CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
    }
}
