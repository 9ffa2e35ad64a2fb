package app.logging;

import app.log.Logger;

/**
 * Short log calls tagged with a LogFacility, written through the app's Logger.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void log(LogFacility facility, String message) {
        Logger.getLogger().debug(0, facility.name(), message);
    }

    public static void i(LogFacility facility, String message) {
        Logger.getLogger().info(0, facility.name(), message);
    }
}
