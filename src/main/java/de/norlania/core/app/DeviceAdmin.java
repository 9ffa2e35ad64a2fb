/*
 * Mirrors the device-admin state into NorlaniaSimpleStorage: the enable and disable callbacks each
 * write the matching flag through a new storage instance.
 */
package de.norlania.core.app;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import de.norlania.f3.io.NorlaniaSimpleStorage;

/**
 * Receiver der Geräteadministration; merkt sich, ob sie aktiv ist.
 */
public class DeviceAdmin extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        // Written on each enable, so a repeated enable just stores true again.
        new NorlaniaSimpleStorage(context).setDeviceAdmin(true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        new NorlaniaSimpleStorage(context).setDeviceAdmin(false);
    }
}
