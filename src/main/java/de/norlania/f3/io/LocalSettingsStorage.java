package de.norlania.f3.io;

import android.content.Context;

/**
 * Die lokalen Einstellungen des Geräts, gespeichert in {@link NorlaniaSimpleStorage}.
 */
public class LocalSettingsStorage extends NorlaniaSimpleStorage {

    public LocalSettingsStorage(Context context) {
        super(context);
    }
}
