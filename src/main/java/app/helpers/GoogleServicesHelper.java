/*
 * Reports whether Google Play Services can be used, with a caller-supplied assumption that can
 * skip the check or make a failure assert.
 */
package app.helpers;

import android.content.Context;

import app.util.Assertions;
import app.log.Logger;

public class GoogleServicesHelper {

    /**
     * assume TRUE returns true without asking GoogleApiAvailability. Otherwise SUCCESS and
     * SERVICE_UPDATING give true, and any other code is logged as a warning and gives false. With
     * assume null, the failure also calls Assertions.assertTrue(false, msg), while FALSE only logs
     * it.
     */
    public static boolean checkPlayServices(Context ctx, Boolean assume) {
        if(Boolean.TRUE.equals(assume))
            return true;
        final int googlePlayServicesCheck = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
        switch (googlePlayServicesCheck) {
            // an update in progress counts as available too
            case com.google.android.gms.common.ConnectionResult.SUCCESS:
            case com.google.android.gms.common.ConnectionResult.SERVICE_UPDATING:
                return true;

            default:
                final String msg = "Google Play Services not available; ConnectionResult: "
                        + googlePlayServicesCheck;
                Logger.getLogger().warn(4, "GoogleServicesHelper", msg);
                if (assume == null) {
                    Assertions.assertTrue(false, msg);
                }
        }
        return false;
    }
}
