/*
 * Static helpers that check whether given apps are installed, open a store page for one of them,
 * decide whether it must be updated and start the system uninstall dialog. Each check queries the
 * PackageManager by package id. Store and uninstall intents are started only after resolveActivity
 * finds a handler, and openStorePage ends by finishing the calling Activity.
 */
package app.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import de.norlania.core.app.Config;

import app.log.Logger;
import app.core.AppSettings;

/**
 * Helfer-Methoden rund um den Play Store und installierte Apps.
 */
public final class PlayStoreHelper {

    /**
     * Opens the Play Store page of EasyHome.
     */
    public static void openEasyHomeInStore(Activity a) {
        String packageName = "com.factisresearch.easyhome";
        openStorePage(a, packageName);
    }

    /**
     * A package counts as installed when getPackageInfo succeeds and absent on
     * NameNotFoundException; the activity data that GET_ACTIVITIES requests is not used.
     */
    private static boolean isPackageInstalled(Context c, String packageName) {
        PackageManager pm = c.getPackageManager();
        boolean packageInstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            packageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            packageInstalled = false;
        }
        return packageInstalled;
    }

    public static boolean isEasyHomeAvailable(Context context) {
        // Available without any check when the easyHomeRequired setting is off; otherwise only if
        // the package is installed.
        return !Config.getBooleanWithDefault(AppSettings.easyHomeRequired) || isPackageInstalled(context, "com.factisresearch.easyhome");
    }

    public static boolean isFmobilInstalled(Context context) {
        // True if either of the two package ids is installed.
        return isPackageInstalled(context, "de.norlania.fmobil.norlania") || isPackageInstalled(context, "de.norlania.fmobil.norlania.de");
    }

    private static void openStorePage(Activity a, String packageName) {
        // Tries the market scheme first and falls back to the web store URL; if neither resolves,
        // nothing opens.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // These flags are set only on the market intent; the web fallback below is started without
        // them.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (i.resolveActivity(a.getPackageManager()) != null) {
            a.startActivity(i);
        } else {
            // In case Android does not have the Google Play App installed.
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (i.resolveActivity(a.getPackageManager()) != null) {
                a.startActivity(i);
            }
        }
        // Runs on every path, so the caller's screen closes even when no store page could be
        // shown.
        a.finish();
    }

    public static boolean shouldEasyHomeBeUpdated(Context c) {
        // An update is reported only while the easyHomeEnforceUpdate setting is on.
        boolean forceUpdate = Config.getBooleanWithDefault(AppSettings.easyHomeEnforceUpdate);
        if (!forceUpdate) {
            return false;
        } else {
            final String easyHomePackage = "com.factisresearch.easyhome";
            final int minimumVersion = 6;
            try {
                PackageInfo pInfo = c.getPackageManager().getPackageInfo(easyHomePackage, 0);
                int code = pInfo.versionCode;
                // Any version code below 6 needs an update: 5 gives true, 6 gives false.
                return code < minimumVersion;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getLogger().info(4, "PlayStoreHelper.shouldEasyHomeBeUpdated", "EasyHome could not be found on this device.");
                // A package that is not installed also reports that an update is needed.
                return true;
            }
        }
    }

    private static void uninstallPackage(Context context, String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        // With no handler for ACTION_DELETE nothing is started and no error is raised.
        if (uninstallIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(uninstallIntent);
        }
    }


    public static void uninstallFmobil(Context context) {
        String packageName = "de.norlania.fmobil.norlania";
        // Checks the first id, then the second; only the first one found is uninstalled, and with
        // neither installed the method returns without action.
        if (!isPackageInstalled(context, packageName)) {
            packageName = "de.norlania.fmobil.norlania.de";
            if (!isPackageInstalled(context, packageName)) {
                return;
            }
        }
        uninstallPackage(context, packageName);
    }


}
