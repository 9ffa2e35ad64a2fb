/*
 * Static debug helpers that stop the process or gather diagnostic text and pass it to
 * DatabaseSavingMemoryLogHandler.saveReport. The text is either the configuration dump, the
 * records of one named record store, or a status document with every record store followed by the
 * configuration. Record stores are reached through the RecordStoreManager returned by
 * Services.getSettings(). Each reporting method builds its text in a StringBuffer and catches its
 * own failures, which are logged as warnings or written into the report, so callers never receive
 * an exception. No state is kept between calls.
 */
package de.norlania.core.app;

import app.log.Logger;
import net.dorraro.Services;
import app.store.RecordStore;
import app.store.RecordStoreManager;
import app.logging.memory.DatabaseSavingMemoryLogHandler;

import java.io.IOException;
import java.util.Enumeration;

/**
 * AppDebugFuns
 *
 */
public class AppDebugFuns {

    //////////
    // #section Public Utility Functions

    /**
     * Stoppt die Anwendung.
     *
     */
    public static void exit() {
        // Ends the JVM with status 0 right away, with no checks here.
        System.exit(0);
    }

    /**
     * Versendet die Konfiguration im XML Format.
     *
     */
    public static void sendConfig() {
        try {
            DatabaseSavingMemoryLogHandler.saveReport(
                    "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                            + "<fmob>"
                            + Config.dump(true)
                            + "</fmob>"
            );
        } catch (Exception e) {
            // A failure while dumping or saving is only logged and is not rethrown.
            Logger.getLogger().warn(0, "AppDebugFuns.sendeCfg", e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Sende den Inhalt eines RecordStores an die Datenbank
     *
     */
    public static void sendRecordStore(String recordStoreName) {
        try {
            RecordStoreManager manager = Services.getSettings();
            StringBuffer report = new StringBuffer();
            try {
                RecordStore rs = manager.openRecordStore(recordStoreName, false);
                Enumeration<?> enumme = rs.enumerateRecords();
                while (enumme.hasMoreElements()) {
                    byte[] record = (byte[]) enumme.nextElement();
                    // Records are joined with no separator and decoded with the platform default
                    // charset.
                    report.append(new String(record));
                }
                rs.close();
            } catch (IOException e) {
                // Only IOException is caught here, so the error text becomes part of the saved
                // report; any other exception skips saving and reaches the outer catch.
                report.append("\n*** FEHLER! ***\n" + e.getMessage());
            }

            DatabaseSavingMemoryLogHandler.saveReport(report.toString());
        } catch (Exception e) {
            Logger.getLogger().warn(0, "AppDebugFuns.sendeRs", e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Sendet xml Status mit allen recordstores zusammen mit der Konfiguration
     */
    public static void sendStatus() {
        StringBuffer report = new StringBuffer();
        report.append("<status>");
        try {
            try {
                report.append("<recordstores>");
                RecordStoreManager manager = Services.getSettings();
                String[] recordstores = manager.listRecordStores();
                for (int i = 0; i < recordstores.length; i++) {
                    RecordStore rs = null;
                    // The element is opened before the store is read, so a store that fails to
                    // open still appears, empty, in the report.
                    report.append("<recordstore name='" + recordstores[i] + "'>");
                    try {
                        rs = manager.openRecordStore(recordstores[i], false);
                        Enumeration<?> enumme = rs.enumerateRecords();
                        while (enumme.hasMoreElements()) {
                            byte[] record = (byte[]) enumme.nextElement();
                            report.append("<record><![CDATA[");
                            report.append(new String(record));
                            report.append("]]></record>");
                        }
                    } catch (Throwable e) {
                        Logger.getLogger().warn(0, "AppDebugFuns.sendeStatus", "Fehler beim Lesen von " + recordstores[i] + ": " + e.getMessage());
                    } finally {
                        try {
                            // rs stays null when opening failed, so close is attempted only on a
                            // store that was opened.
                            if (rs != null)
                                rs.close();
                        } catch (Throwable e) {
                            Logger.getLogger().warn(0, "AppDebugFuns.sendeStatus", "Kann " + recordstores[i] + " nicht schliessen: " + e.getMessage());
                        }
                    }
                    report.append("</recordstore>");
                }
            } catch (Throwable e) {
                // A failure outside a single store, such as while listing the stores, is written
                // into the report as an error element.
                report.append("<error class='" + e.getClass().getName() + "'>" + e.getMessage() + "</error>");
            } finally {
                // Closing recordstores in finally keeps the element balanced whether or not
                // listing failed.
                report.append("</recordstores>");
            }

            report.append(Config.dump(true));
            report.append("</status>");

            DatabaseSavingMemoryLogHandler.saveReport(report.toString());
        } catch (Exception e) {
            Logger.getLogger().warn(0, "AppDebugFuns.sendeStatus", e.getClass().getName() + ": " + e.getMessage());
        }
    }
    //////////
}
