/*
 * Sends configuration to the EasyHome app by an explicit broadcast, either when called directly or
 * when this receiver gets an intent whose send-request extra is true. The broadcast carries the
 * configured EasyHome URL when one is set, and the GNU setting only when it differs from its
 * default. Unset or default values are simply left out of the intent.
 */
package de.norlania.f3.io;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.core.app.ConfigException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.log.Logger;
import app.policy.AndroidDevice;
import app.core.AppSettings;

public final class EasyHomeBroadcastReceiver extends BroadcastReceiver {
    
    public static final EasyHomeBroadcastReceiver.Companion companion = new Companion(null);

    private final String sendRequestExtra = "EXTRA_EASYHOME_SEND_REQUEST";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the extra, or with it false, the receiver does nothing.
        if (intent.getBooleanExtra(this.sendRequestExtra, false)) {
            EasyHomeBroadcastReceiver.companion.sendEasyHomeBroadcast(context);
        }

    }

    public static final void sendEasyHomeBroadcast(Context context) {
        // Static entry point that delegates to the shared companion instance.
        companion.sendEasyHomeBroadcast(context);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Übergibt die Konfigurations-URL und eine vom Standard abweichende GNU-Einstellung
         * per Broadcast an die EasyHome-App.
         */
        public final void sendEasyHomeBroadcast(Context context) {
            Intent intent = new Intent("android.intent.action.SEND");
            try {
                String url = Config.getValue(AppSettings.easyHomeConfigUrl);
                if (url != null) {
                    intent.putExtra("EXTRA_EASYHOME_CONFIG_URL_FROM_NORLANIA", url);
                }
            } catch (ConfigException ex) {
                Logger.getLogger().verbose(4, "EasyHomeBroadcastReceiver.sendEasyHomeBroadcast", "EASYHOME_CONFIG_URL not set.");
            }
            
            String decimal;
            CfgHandleWithDefault settings = AndroidDevice.gnuSetting;
            decimal = Config.getStringWithDefault(settings);
            // Null values and values equal to the setting's default are not sent.
            if ((decimal != null) && (!Intrinsics.areEqual(decimal, settings.defaultValue))) {
                intent.putExtra("EXTRA_GNU_FROM_NORLANIA", decimal);
            }
            
            // The explicit component means only that receiver class in that package gets the
            // broadcast.
            intent.setComponent(new ComponentName("com.factisresearch.easyhome", "com.factisresearch.easyhome.configuration.ConfigurationBroadcastReceiver"));
            context.sendBroadcast(intent);
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
