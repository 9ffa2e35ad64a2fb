/*
 * Builds the customer list for the current shift and drops customers that were passed in at
 * creation. When the settings say the user is off duty the list stays empty and gets no title.
 * Otherwise the customers come from the session's current order, and the first Dienst of the
 * preview names the list. The factories store the config, the error-handling flag and any excluded
 * customers in the arguments, and reloadData reads the excluded customers back from there.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Kunde;

import app.helpers.ListConfig;
import app.core.SessionService;
import app.util.ValueUtils;

import java.util.ArrayList;

public class KundenAusDienstListeFragment extends KundenListeFragment {

    @Override
    public final String getScreenName() {
        return "KundenAusDienstListeMitSucheFragment";
    }


    /**
     * Stores no excluded customers, so reloadData later removes nothing from the order's
     * customers.
     */
    public static KundenAusDienstListeFragment newInstance(final ListConfig config, boolean fehlerbehandlung) {
        return KundenListeFragment.Companion.createWithArgs(
            new KundenAusDienstListeFragment(), config, fehlerbehandlung);
    }


    public static KundenAusDienstListeFragment newInstanceWithKunden(
        final ListConfig config, boolean fehlerbehandlung, Kunde... nichtZugelasseneKunden
    ) {

        final KundenAusDienstListeFragment f = new KundenAusDienstListeFragment();

        Bundle args = config.toBundle();
        args.putBoolean("ARG_ALLOW_OVERRIDE", fehlerbehandlung);

        // An explicit null array leaves the key unset, and reloadData then reads null and skips
        // the exclusion step.
        if (nichtZugelasseneKunden != null) {
            args.putParcelableArray("ARG_NICHT_ERLAUBTE_KUNDEN", nichtZugelasseneKunden);
        }

        f.setArguments(args);
        f.applyState(config);
        return f;
    }


    @Override
    protected final void reloadData() {

        ArrayList<Kunde> akteureImEinsatz = new ArrayList<>();

        SessionService core = NorlaniaApp.getInstance().getCore();

        // When off duty the list stays empty, no title is added, and the removal loop below has
        // nothing to remove.
        if (core.getSettings().istAusserDienst()) {
            akteureImEinsatz = new ArrayList<>();
        } else {
            akteureImEinsatz = core.getOrder().kunden();

            final Dienst[] dienste = core.getPreview().dienste();

            // Only the first Dienst is used for the title. A missing or empty array leaves the
            // list untitled.
            if ((dienste != null) && (dienste.length > 0)) {

                final String aktuellerDienst = dienste[0].name;
                final String dienstText      = ValueUtils.nullIfEmpty(aktuellerDienst);

                // A null or empty shift name gives no title. Any other name is added unchanged.
                if (dienstText != null) {
                    addTitle(aktuellerDienst);
                }
            }
        }


        // Nicht erlaubte Kunden aus der Liste entfernen
        final Bundle args = getArguments();
        if (args != null) {
            Parcelable[] nichtZugelasseneKunden = args.getParcelableArray("ARG_NICHT_ERLAUBTE_KUNDEN");

            if (nichtZugelasseneKunden != null) {
                for (Parcelable akteur : nichtZugelasseneKunden) {
                    // Entries that are not Kunde are skipped. ArrayList.remove drops only the
                    // first element equal to the entry, so a customer listed twice in the order
                    // keeps one copy.
                    if (akteur instanceof Kunde) {
                        akteureImEinsatz.remove(akteur);
                    }
                }
            }
        }

        // Called even when the list is empty, so an off-duty reload still replaces the shown
        // items.
        setKundenList(akteureImEinsatz, getElementType(), getContentType());
    }
}
