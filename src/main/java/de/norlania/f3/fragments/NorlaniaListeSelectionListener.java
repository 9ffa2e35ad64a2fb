package de.norlania.f3.fragments;

import de.norlania.f3.fragments.factisliste.VitalwerterfassungElement;

/**
 * Callback for when an entry of the Norlania list is chosen.
 */
public interface NorlaniaListeSelectionListener {

    void onNorlaniaListeSelected(VitalwerterfassungElement listEntry);
}
