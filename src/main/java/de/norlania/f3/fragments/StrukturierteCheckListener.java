/*
 * Checkbox listener that carries the state SisAnlegenFragment needs and forwards every check
 * change, with the toggled button and its new state, to the static onTagespflegeCheckedChanged.
 * The four collection lists and the SIS object are stored by reference at construction and passed
 * on unchanged. The handler therefore sees whatever those lists hold when the box is toggled, not
 * a snapshot taken when the listener was built.
 */
package de.norlania.f3.fragments;

import android.widget.CompoundButton;

import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;

import java.util.List;

public final class StrukturierteCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final List offeneTagespflegeSammlungen;
    public final List offeneAmbulanteSammlungen;
    public final List archivierteAmbulanteSammlungen;
    public final List archivierteTagespflegeSammlungen;
    public final StrukturierteInformationsSammlung sis;
    /**
     * Fragment that receives the forwarded call as its first argument.
     */
    public final SisAnlegenFragment owner;

    public StrukturierteCheckListener(SisAnlegenFragment owner,
                                      List offeneTagespflegeSammlungen, List offeneAmbulanteSammlungen, List archivierteAmbulanteSammlungen,
                                      List archivierteTagespflegeSammlungen, StrukturierteInformationsSammlung sis) {
        this.owner = owner;
        this.offeneTagespflegeSammlungen = offeneTagespflegeSammlungen;
        this.offeneAmbulanteSammlungen = offeneAmbulanteSammlungen;
        this.archivierteAmbulanteSammlungen = archivierteAmbulanteSammlungen;
        this.archivierteTagespflegeSammlungen = archivierteTagespflegeSammlungen;
        this.sis = sis;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SisAnlegenFragment.onTagespflegeCheckedChanged(this.owner, this.offeneTagespflegeSammlungen,
                this.offeneAmbulanteSammlungen, this.archivierteAmbulanteSammlungen, this.archivierteTagespflegeSammlungen, this.sis, compoundButton, isChecked);
    }
}
