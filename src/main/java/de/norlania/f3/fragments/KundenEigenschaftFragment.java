/*
 * Lists the customers that carry one customer property. newInstance packs the list configuration,
 * an override flag and the KundenEigenschaft into the fragment arguments. reloadData later reads
 * the property back and asks CupboardDao for every KundeMitInfo with its token. It strips each
 * entry down to its Kunde and passes the list to setKundenList with the inherited element and
 * content types. Without arguments, reloadData does nothing.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import app.helpers.ListConfig;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;

import java.util.ArrayList;
import java.util.List;

public class KundenEigenschaftFragment extends KundenstammAuswahlFragment
{
    public static KundenEigenschaftFragment newInstance(final ListConfig config,
                                                        final boolean hasOverride,
                                                        final KundenEigenschaft kundenEigenschaft)
    {
        KundenEigenschaftFragment fragment = new KundenEigenschaftFragment();
        Bundle args = config.toBundle();
        args.putBoolean("ARG_ALLOW_OVERRIDE", hasOverride);
        args.putParcelable("ARG_EIGENSCHAFT_KEY", kundenEigenschaft);
        fragment.setArguments(args);
        fragment.applyState(config);

        return fragment;
    }
    
    @Override
    protected final void reloadData()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            KundenEigenschaft eigenschaft = args.getParcelable("ARG_EIGENSCHAFT_KEY");
            final CupboardDao cupboard = NorlaniaApp.getInstance().getCore().getMessageFactory();
           
            // The DAO result is copied before iterating. The customers keep the order in which the
            // DAO returns them.
            List<KundeMitInfo> list = new ArrayList<>(cupboard.listKundeMitInfoByEigenschaft(eigenschaft.getToken()));
            ArrayList<Kunde> kunden = new ArrayList<Kunde>();
            for (KundeMitInfo kundeMitInfo : list)
            {
            	kunden.add(kundeMitInfo.kunde());
            }

            setKundenList(kunden, getElementType(), getContentType());
        }
    }
}
