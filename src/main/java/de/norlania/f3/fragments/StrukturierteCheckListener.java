package de.norlania.f3.fragments;

import android.widget.CompoundButton;

import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;

import java.util.List;

/**
 * Forwards check changes to SisAnlegenFragment.onTagespflegeCheckedChanged, together with the
 * lists and the collection captured at construction.
 */
public final class StrukturierteCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final List firstList;
    public final List secondList;
    public final List thirdList;
    public final List fourthList;
    public final StrukturierteInformationsSammlung informationen;
    public final SisAnlegenFragment owner;

    /**
     * The lists are kept by reference, so changes the caller makes are seen on the next check
     * change.
     */
    public StrukturierteCheckListener(SisAnlegenFragment owner,
                                      List ziele, List vorkommens, List familienangehoerige,
                                      List bedeutenden, StrukturierteInformationsSammlung infos) {
        this.owner = owner;
        this.firstList = ziele;
        this.secondList = vorkommens;
        this.thirdList = familienangehoerige;
        this.fourthList = bedeutenden;
        this.informationen = infos;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SisAnlegenFragment.onTagespflegeCheckedChanged(this.owner, this.firstList,
                this.secondList, this.thirdList, this.fourthList, this.informationen, compoundButton, isChecked);
    }
}
