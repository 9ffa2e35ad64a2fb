/*
 * Customer selection limited to the Kunden of the current Mitarbeiter. The factories put the
 * ListConfig into the arguments along with an override flag and an optional array of excluded
 * Kunden, and also apply the config directly. reloadData loads that Mitarbeiter's Kunden through
 * the DAO, removes the excluded ones and passes the result to setKundenList.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.KundeMitInfo;

import app.core.SessionService;
import app.helpers.ListConfig;

import java.util.ArrayList;
import java.util.List;

public class KundenAuswahlFragment extends KundenstammAuswahlFragment {

    public static KundenAuswahlFragment newInstance(ListConfig config, boolean allowOverride){
        KundenAuswahlFragment frag = new KundenAuswahlFragment();
        Bundle bundle = config.toBundle();
        bundle.putBoolean("ARG_ALLOW_OVERRIDE", allowOverride);
        frag.setArguments(bundle);
        frag.applyState(config);
        return frag;
    }

    public static KundenAuswahlFragment newInstanceWithExclusions(ListConfig config, boolean allowOverride, Kunde... excludeKunden){
        KundenAuswahlFragment frag = new KundenAuswahlFragment();
        Bundle bundle = config.toBundle();
        bundle.putBoolean("ARG_ALLOW_OVERRIDE", allowOverride);
        if(excludeKunden != null){
            // The key is written only for a non-null array. reloadData treats its absence as no
            // exclusions.
            bundle.putParcelableArray("ARG_NICHT_ERLAUBTE_KUNDEN", excludeKunden);
        }
        frag.setArguments(bundle);
        frag.applyState(config);
        return frag;
    }

    @Override
    protected final void reloadData() {
        // If the core is not initialized or not started, the list is left unchanged.
        if(!NorlaniaApp.getInstance().isCoreInitialized()){
            return;
        }
        SessionService core = NorlaniaApp.getInstance().getCore();

        if(!core.isStarted()){
            return;
        }


        List<KundeMitInfo> alleKunden = new ArrayList<>(core.getMessageFactory().listKundeMitInfoByMitarbeiter(core.getEmployee().getMid()));
        ArrayList<Kunde> listItems = new ArrayList<>();
        for(KundeMitInfo k: alleKunden){
            listItems.add(k.kunde());
        }

        Bundle args = getArguments();
        if(args != null){
            Parcelable[] nichtErlaubteKunden = args.getParcelableArray("ARG_NICHT_ERLAUBTE_KUNDEN");
            if(nichtErlaubteKunden != null){
                for(Parcelable excludeKunde : nichtErlaubteKunden){
                    if(excludeKunde instanceof Kunde){
                        // remove uses equals and drops only the first equal entry. Array elements
                        // that are not Kunde are skipped.
                        listItems.remove(excludeKunde);
                    }
                }
            }
        }
        setKundenList(listItems, getElementType(), getContentType());
    }

}
