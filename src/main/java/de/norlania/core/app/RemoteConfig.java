package de.norlania.core.app;

/**
 * Werte, die der Server vorgibt (z.B. per FCM-Befehl "update" die neueste Version und ihr Datum).
 * Sie stehen in der Konfiguration; ein nicht gesetzter Wert gilt mit dem Default seines Handles,
 * ohne Handle als 0.
 */
public final class RemoteConfig {

    private RemoteConfig() {
    }

    public static int getInt(String key) {
        CfgHandle handle = Config.findHandle(key);
        if (handle instanceof CfgHandleWithDefault)
            return Config.getIntValue((CfgHandleWithDefault) handle);
        try {
            return Integer.parseInt(Config.getValue(key));
        } catch (ConfigException | NumberFormatException e) {
            return 0;
        }
    }

    public static long getLong(String key) {
        CfgHandle handle = Config.findHandle(key);
        if (handle instanceof CfgHandleWithDefault)
            return Config.getLongValue((CfgHandleWithDefault) handle);
        try {
            return Long.parseLong(Config.getValue(key));
        } catch (ConfigException | NumberFormatException e) {
            return 0;
        }
    }
}
