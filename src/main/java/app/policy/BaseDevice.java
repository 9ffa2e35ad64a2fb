/*
 * Shared base for the NetworkStatus device classes: it registers the device settings in Config,
 * each key built by deviceKey, and derives getTimestamp from the subclass's getUptime. The handles
 * are static and registered when the class is first loaded, so every subclass and caller shares
 * one set.
 */
package app.policy;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;

import net.dorraro.NetworkStatus;

abstract class BaseDevice implements NetworkStatus {

    /**
     * Builds config keys with a fixed prefix, so deviceKey("IMEI") gives "Device-IMEI"; subclasses
     * call it so their keys share that namespace.
     */
    public static String deviceKey(String s) {
        return "Device-" + s;
    }

    public static final CfgHandleWithDefault gnuSetting = Config.registerKeyWithDefault(deviceKey("GNU"), "n/a", "");
    public static final CfgHandleWithDefault nameSetting = Config.registerKeyWithDefault(deviceKey("Name"), "n/a", "");
    public static final CfgHandleWithDefault imeiSetting = Config.registerKeyWithDefault(deviceKey("IMEI"), "n/a", "");
    /**
     * Its default "n/a" is one of the two values AndroidDevice.getCarrier treats as unset before
     * it reads the system ID.
     */
    public static final CfgHandleWithDefault androidIdSetting = Config.registerKeyWithDefault(deviceKey("Android-ID"), "n/a", "");
    public static final CfgHandleWithDefault phoneNumberSetting = Config.registerKeyWithDefault(deviceKey("NUMMER"), "", "");
    private static final CfgHandleWithDefault supportsPhoneCallsSetting = Config.registerBooleanKey(deviceKey("SupportsPhoneCalls"), false, "");
    private static final CfgHandleWithDefault performServerAvailableSetting = Config.registerBooleanKey(deviceKey("PerformServerAvailable"), true, "");
    public static final CfgHandleWithDefault blitzEnabled = Config.registerBooleanKey(deviceKey("BlitzAktiviert"), false, "Blitz für Wundfotographie aktivieren");

    // Einstellungen für Fotoaufloesung
    public static final CfgHandleWithDefault minPhotoWidthSetting = Config.registerIntKey(deviceKey("photoMinResolutionWidth"), 1600, "Minimale Breite bei der automatischen Auswahl der Fotoauflösung. ");
    public static final CfgHandleWithDefault minPhotoHeightSetting = Config.registerIntKey(deviceKey("photoMinResolutionHeight"), 1200, "Minimale Höhe bei der automatischen Auswahl der Fotoauflösung. ");
    /**
     * JPEG quality 85 on the usual 0 to 100 scale, paired with the 1600 by 1200 minimum resolution
     * above.
     */
    public static final CfgHandleWithDefault jpegQualitySetting = Config.registerIntKey(deviceKey("photoJpegQuality"), 85, "Qualität der jpeg Kompression. ");

    @Override
    public long getTimestamp() {
        // The app's clock (getUptime: wall clock plus timeshift), not the time since boot.
        // The callers (the time check of every screen's start, a chat message's time) need "now": the app's clock.
        return getUptime();
    }

}
