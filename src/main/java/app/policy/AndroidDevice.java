/*
 * Answers the NetworkStatus queries on Android by reading system services, global and secure
 * Settings, Build fields, the package manager and the app's Config store. Most getters work alone,
 * using only the Context passed in. The one value carried across calls is the Android ID, which
 * getCarrier stores in Config on first use so later calls reuse it. attach is the only network
 * call: it opens an HTTP connection, requires status 200 and, for the GOOGLE and NORLANIA checks,
 * scans the reply line by line for a marker text. getDetails bundles several private lookups into
 * name/value rows and yields an empty array if any of them throws.
 */
package app.policy;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.log.Logger;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;

import net.dorraro.Services;
import netinfo.MobileNetworkAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Android-Implementierung der Geräte- und Netzwerkinformationen.
 */
public class AndroidDevice extends BaseDevice {

    /**
     * Handle for Device-SupportsPhoneCalls with a default of true; isDataEnabled returns its
     * configured value.
     */
    private static final CfgHandleWithDefault phoneCallsSetting = Config.registerBooleanKey(deviceKey("SupportsPhoneCalls"), true, "");

    /**
     * Chooses how attach judges a reply: GOOGLE and NORLANIA also search the body for their
     * marker, while DEFAULT accepts any status 200.
     */
    public enum AvailabilityCheck {
        GOOGLE,
        NORLANIA,
        DEFAULT
    }

    /**
     * Marker texts searched for by attach, which reads each handle's defaultValue field, so with
     * these registrations the texts are "google" and "fmob".
     */
    private final static CfgHandleWithDefault googleAvailabilityMarker = Config.registerKeyWithDefault("GoogleAvailabilityString", "google", "String to be looked for in google answer documents when looking for a connection");
    private final static CfgHandleWithDefault norlaniaAvailabilityMarker = Config.registerKeyWithDefault("NorlaniaAvailabilityString", "fmob", "String to be looked for in examplecorp answer documents when looking for a connection");

    /**
     * Every lookup reads from this context; it is set once in the constructor.
     */
    private final Context context;

    public AndroidDevice(Context context) {
        this.context = context;
    }

    /**
     * Reads the global airplane-mode flag, treating a missing value as 0 (off); getCountry checks
     * it before anything else.
     */
    private boolean isAirplaneModeOn() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Avoids repeating the maker: with MANUFACTURER "Maker", a MODEL of "Maker Z5" is returned as
     * is, while "Z5" becomes "Maker Z5"; the prefix check is case-sensitive.
     */
    private String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    @Override
    public boolean isConnected() {
        // No active network (null) counts as not connected, as does a network that exists but is
        // not yet connected.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnected();
    }

    @Override
    public long getUptime() {
        // Adds the optional timeshift system property, in milliseconds, to the wall clock:
        // "3600000" moves it one hour ahead, a missing property adds 0, and a non-numeric value
        // makes parseInt throw NumberFormatException.
        int timeshift = Integer.parseInt(System.getProperty("timeshift", "0"));
        return System.currentTimeMillis() + timeshift;
    }

    @Override
    public String getName() {
        try {
            // Returns the app's own versionName; "n/a" only when the package manager cannot find
            // the app's own package.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "n/a";
        }
    }

    @Override
    public String getType() {
        // For example "Android/Maker Z5", built from getDeviceModel.
        return "Android/" + getDeviceModel();
    }

    @Override
    public boolean attach(String urlString, int timeoutInSec, AvailabilityCheck checkTexts) {
        Logger.getLogger().trace(8, "AndroidDevice.isUrlAvailable", "<<called>>");

        // Declared outside the try so the finally block can close whatever was opened, even after
        // an early return or an exception.
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            final URL url = new URL(urlString);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            // Set a marker for the used user agent
            httpUrlConnection.setRequestProperty("User-Agent", "Android Application: " + context.getPackageName());
            httpUrlConnection.setRequestProperty("Connection", "close");
            // The timeout is given in seconds, so 5 becomes 5000 ms. It applies to connecting
            // and to reading.
            httpUrlConnection.setConnectTimeout(1000 * timeoutInSec);
            httpUrlConnection.setReadTimeout(1000 * timeoutInSec);
            httpUrlConnection.connect();

            // Any status other than 200, such as 204 or 404, fails here before the body is
            // touched.
            if (!(HttpURLConnection.HTTP_OK == httpUrlConnection.getResponseCode())) {
                return false;
            }

            switch (checkTexts) {
                case NORLANIA:
                case GOOGLE:
                    // Prüfe Inhalt der empfangenen Webseite
                    inputStream = httpUrlConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String nextLine;
                    // Matching is per line, so a marker split across two lines is not found;
                    // reaching the end of the body without a match returns false below.
                    while ((nextLine = bufferedReader.readLine()) != null) {
                        if (((checkTexts == AvailabilityCheck.NORLANIA) && nextLine.contains(norlaniaAvailabilityMarker.defaultValue)) || ((checkTexts == AvailabilityCheck.GOOGLE) && nextLine.contains(googleAvailabilityMarker.defaultValue))) {
                            inputStreamReader.close();
                            return true;
                        }
                    }
                    return false;
                default:
                    // DEFAULT needs only the 200 status, so the body is never opened.
                    return true;
            }
        } catch (MalformedURLException e) {
            Logger.getLogger().warnWithData(8, "AndroidDevice.isUrlAvailable", "Fehler beim Dekodieren der URL. %s", e);
            return false;
        } catch (IOException e) {
            // Connect and read timeouts arrive here as IOException subclasses, so they are logged
            // at info level and reported as unreachable like any other connection failure.
            Logger.getLogger().infoWithData(8, "AndroidDevice.isUrlAvailable", "Fehler beim Herstellen der Verbindung. %s", e);
            return false;
        } finally {
            // Try to close the Stream and Reader
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.getLogger().infoWithData(8, "AndroidDevice.isUrlAvailable", "Fehler beim Schließen des Streams. %s", e);
                }
            }
            // Both stay null for DEFAULT and for a non-200 reply, so nothing is closed in those
            // cases.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger.getLogger().infoWithData(8, "AndroidDevice.isUrlAvailable", "Fehler beim Schließen des Readers. %s", e);
                }
            }
        }
    }


    @Override
    public String getSubtype() {
        return "Android " + Build.VERSION.RELEASE + " (API Level " + Build.VERSION.SDK_INT + ")";
    }

    @Override
    public boolean isMetered() {
        // Constant: every connection is reported as metered, whatever its type.
        return true;
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getCarrier() {
        // Returns the Android ID cached in the Device-Android-ID setting; an empty or "n/a" stored
        // value (n/a is the registered default) triggers a read from Settings.Secure, which is
        // saved and the sources refreshed so later calls return the stored value without asking
        // the system.
        CfgHandleWithDefault setting = androidIdSetting;
        String nummer = Config.getStringWithDefault(setting);
        if (nummer.isEmpty() || "n/a".equals(nummer)) {
            nummer = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            Config.setValue(setting, nummer);
            Config.refreshSources();
        }
        return nummer;
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getOperator() {
        // check for permission
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) &&
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS)) {
            // Reached only when both READ_SMS and READ_PHONE_NUMBERS are denied; either one
            // granted is enough to go on to the line-1 number.
            Logger.getLogger().warn(8, "AndroidDevice.eigeneNummerVonSIM", "Fehlende Permission: kann eigene Nummer nicht auslesen!");
            return "";
        }
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null) {
            return tMgr.getLine1Number();
        } else {
            Logger.getLogger().info(8, "AndroidDevice.eigeneNummerVonSIM", "TelephonyManager IS NULL!");
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public String[][] getDetails() {
        try {
            // Each row is a name/value pair, and the lookups run top to bottom as the array is
            // built.
            String[][] details = {
                    {"googleaccount", getGoogleAccount()},
                    {"androidversion", Build.VERSION.RELEASE},
                    {"model", getDeviceModel()},
                    {"autotime", getAutoTime()},
                    {"powersaving", getPowerSaveMode()},
                    {"restrictbackground", getRestrictBackgrountStatus()}
            };
            return details;
        } catch (Throwable t) {
            // A Throwable from any lookup drops all rows and yields a 0 by 0 array rather than a
            // partial list.
            return new String[0][0];
        }
    }

    // Hilfsfunktionen für getDetails()
    private String getGoogleAccount() {
        AccountManager am = AccountManager.get(context);
        // Only accounts of type com.google count; with several, the first one the account manager
        // returns is reported, and with none the value is empty.
        Account[] accounts = am.getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0].name;
        } else {
            return "";
        }
    }

    private String getAutoTime() {
        // Raw string of the global auto-time setting, null when the setting is absent.
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.AUTO_TIME);
    }

    private String getPowerSaveMode() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Stays empty when power saving is off or no PowerManager exists; when on it reads like
        // "true, whitelisted? false", the second part telling whether the package is exempt from
        // battery optimization.
        String powerSaveMode = "";

        if (powerManager != null) {
            boolean powerSave = powerManager.isPowerSaveMode();

            if (powerSave) {
                powerSaveMode = "true";
                // The exemption is checked for the package of the NorlaniaApp instance rather than
                // this object's context.
                final String pkgName = NorlaniaApp.getInstance().getPackageName();
                powerSaveMode += ", whitelisted? " + powerManager.isIgnoringBatteryOptimizations(pkgName);
            }

            if (powerSave) {
                Logger.getLogger().info(8, "AndroidDevice.deviceInfo", "Power saving: " + powerSaveMode);
            }
        }

        return powerSaveMode;
    }

    private String getRestrictBackgrountStatus() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int restrictBackgroundStatus = connMgr.getRestrictBackgroundStatus();
        // Empty when background restriction is disabled; otherwise the numeric status, logged and
        // returned as text.
        String backgroundRestricted = "";

        if (restrictBackgroundStatus != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED) {
            Logger.getLogger().info(8, "AndroidDevice.deviceInfo", "Network in background restricted: " + restrictBackgroundStatus);
            backgroundRestricted = String.valueOf(restrictBackgroundStatus);
        }

        return backgroundRestricted;
    }

    @Override
    public boolean isRoaming() {
        // True when the package manager names an installer for this app, false when none is
        // recorded.
        return (context.getPackageManager().getInstallerPackageName(context.getPackageName()) != null);
    }

    @Override
    public String getCountry() {
        // Checked in this order: airplane mode, then the mobile_data setting, then the active
        // network.
        if (isAirplaneModeOn()) {
            return "Flugzeugmodus";
        } else {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            // mobile_data is read with a default of 1, so a device lacking the key counts as
            // enabled; any other value gives "Daten abgeschaltet".
            final boolean connected = (Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1);

            if (connected) {
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    // Mobile networks report their subtype name, the radio technology; others
                    // report the type name, such as "WIFI".
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return activeNetwork.getSubtypeName();
                    } else {
                        return activeNetwork.getTypeName();
                    }
                } else {
                    return "Keine Daten";
                }
            } else {
                return "Daten abgeschaltet";
            }
        }
    }

    @Override
    public boolean isDataEnabled() {
        return Config.getBooleanWithDefault(phoneCallsSetting);
    }

    @Override
    public boolean isAirplane() {
        // The value comes from the packaged boolean resource isTablet, not from any device
        // setting.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public boolean isWifi() {
        // Get WiFi status
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // True whenever the Wi-Fi radio is switched on, even when no network is joined.
        return wifiManager.isWifiEnabled();
    }

    @Override
    public String getAddress() {
        // Constant text; nothing is looked up.
        return "UTF-8";
    }


    @Override
    public long getTimeout() {
        // Taken from the app config's off-duty inactivity limit, in whatever unit that config
        // uses.
        return NorlaniaApp.getInstance().getConfig().getMaxInactivityOffDuty();
    }

    public boolean isHighSpeedConnection() {
        // Fast when the status from Services reports "WIFI" through getCountry (the type name this
        // class returns for an active Wi-Fi network) or when the radio type is LTE, H or
        // NEW_RADIO; every other radio type counts as slow.
        final MobileNetworkAdapter.RadioNetworkType networkType = MobileNetworkAdapter.getRadioNetworkType(context);
        return "WIFI".equals(Services.getNetworkStatus().getCountry())
                || networkType == MobileNetworkAdapter.RadioNetworkType.LTE
                || networkType == MobileNetworkAdapter.RadioNetworkType.H
                || networkType == MobileNetworkAdapter.RadioNetworkType.NEW_RADIO;
    }


}
