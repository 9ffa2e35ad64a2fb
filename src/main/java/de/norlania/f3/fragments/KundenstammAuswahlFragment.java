/*
 * Customer picker that shows every customer known to the core except those passed to newInstance
 * as not allowed. The excluded customers travel in the fragment arguments as a Parcelable array.
 * They are subtracted on each reloadData, which does nothing until the core is initialized.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kunde;

import app.helpers.ListConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class KundenstammAuswahlFragment extends KundenListeFragment {

    private static final String ARG_NICHT_ERLAUBTE_KUNDEN = "ARG_NICHT_ERLAUBTE_KUNDEN";

    public static KundenstammAuswahlFragment newInstance(final ListConfig config, final boolean allowOverride, Kunde... nichtErlaubteKunden) {
        KundenstammAuswahlFragment fragment =
                KundenListeFragment.Companion.createWithArgs(new KundenstammAuswahlFragment(), config, allowOverride);
        // Stored under ARG_NICHT_ERLAUBTE_KUNDEN; a call with no excluded customers stores an
        // empty array.
        fragment.getArguments().putParcelableArray(ARG_NICHT_ERLAUBTE_KUNDEN, nichtErlaubteKunden);
        return fragment;
    }

    @Override
    protected void reloadData() {
        NorlaniaApp norlaniaApp = NorlaniaApp.getInstance();
        if (norlaniaApp.isCoreInitialized()) {
            // Copied into a mutable ArrayList because Arrays.asList alone does not support remove.
            ArrayList<Kunde> kunden = new ArrayList<>(Arrays.asList(norlaniaApp.getCore().getCustomers()));
            Bundle arguments = getArguments();
            if (arguments != null) {
                Parcelable[] nichtErlaubteKunden = arguments.getParcelableArray(ARG_NICHT_ERLAUBTE_KUNDEN);
                // remove matches by equals and drops only the first match, so each excluded entry
                // removes at most one customer; entries that are not Kunde are ignored.
                for (Parcelable nichtErlaubterKunde : nichtErlaubteKunden) {
                    if (nichtErlaubterKunde instanceof Kunde) {
                        kunden.remove(nichtErlaubterKunde);
                    }
                }
            }
            setKundenList(kunden, getElementType(), getContentType());
        }
    }

    @Override
    public final String getScreenName() {
        return "KundenAusKundenstammListeMitSucheFragment";
    }

}
