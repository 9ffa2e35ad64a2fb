/*
 * Reports device registration start, completion or cancellation, and receives register calls.
 */
package app.core;

import de.norlania.f3.models.cupboard.GeraeteRegistrierung;

public interface DeviceRegistrationCallback {
    void onStart();
    void onDone();

    void onCancel();

    void register(String mitarbeiterId, String macAddress, GeraeteRegistrierung geraete);
}
