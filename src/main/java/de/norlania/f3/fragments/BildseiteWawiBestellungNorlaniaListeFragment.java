/*
 * Lists the articles ordered for one Taetigkeit and lets the user add more through a catalog
 * screen. createListenModell reads the stored ArtikelListeEintragBestellung rows for
 * taetigkeit.tid and builds the model that onViewCreated hands to the adapter. onPause and
 * onRefresh both convert the current list state back to WAWI_BESTELLUNG entries and save them
 * under the same tid. Because the catalog screen replaces this fragment, coming back rebuilds the
 * view and reloads the model from what was just saved.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.WawiBestelltyp;
import de.norlania.f3.models.cupboard.AbstractNorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.ArtikelListeEintragBestellung;

import app.core.AppSettings;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Order list for one Taetigkeit. Entries are loaded by taetigkeit.tid and written back in onPause and
 * before opening the catalog.
 */
public class BildseiteWawiBestellungNorlaniaListeFragment extends AbstractWawiAbgabeUndBestellungNorlaniaListeFragment {


    /**
     * The Taetigkeit goes into the arguments as a Parcelable under a key containing a non-ASCII Ä,
     * so any reader must use exactly the same key.
     */
    public static BildseiteWawiBestellungNorlaniaListeFragment newInstance(Taetigkeit taetigkeit) {
        Bundle args = new Bundle();
        args.putParcelable("T\u00c4TIGKEIT_KEY", taetigkeit);

        BildseiteWawiBestellungNorlaniaListeFragment fragment = new BildseiteWawiBestellungNorlaniaListeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public BildseiteWawiBestellungNorlaniaListeFragment(){
        // Fixes the order type to WAWI_BESTELLUNG for the base class; the same type is used again
        // when saving.
        super(WawiBestelltyp.WAWI_BESTELLUNG);
    }


    @Override
    public String getScreenName() {
        return "BildseiteWawiBestellungNorlaniaListeFragment";
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The model is handed to the adapter before super.onViewCreated. The header texts are set after it, and only when
        // headerHolder and the text field are non-null.
        initAdapter(createListenModell());
        super.onViewCreated(view, savedInstanceState);
        if(headerHolder != null && headerHolder.m_keinEintragText != null)
            headerHolder.m_keinEintragText.setText(R.string.wawi_bestellung_noch_keine_artikel_bestellt);
        if(headerHolder != null && headerHolder.m_abgegebenBestelltText != null)
            headerHolder.m_abgegebenBestelltText.setText(R.string.wawi_bestellung_bestellt);
    }

    protected final UngroupedNorlaniaListModel createListenModell() {
        final String logPrefix = String.format("%s.initModel", TAG);

        // taetigkeit must be non-null here, because its tid is read before super.onViewCreated
        // runs.
        final List articleListEntries = NorlaniaApp.getInstance().getCore().getMessageFactory().listNorlaniaListeEintraege(taetigkeit.tid,ArtikelListeEintragBestellung.class);

        final String addButton = getString(R.string.allgemein_hinzufügen);


        // Any stored row, even a single one, selects the stored list; only zero rows gives the
        // empty model. For example, three saved rows become a three-element array passed as the
        // entries.
        if (articleListEntries.size() > 0) {

            Logger.getLogger().verbose(7, logPrefix, "List from DB");


            // Both branches pass the same flags, the wawi_andere_anzahl string id and the Config
            // value for articleInputMaxLen; they differ only in the list arguments.
            return new UngroupedNorlaniaListModel(null,
                    null,
                    addButton,
                    null,
                    (AbstractNorlaniaListeEintrag[]) articleListEntries.toArray(new AbstractNorlaniaListeEintrag[articleListEntries.size()]),
                    true,
                    false,
                    false,
                    true,
                    null,
                    R.string.wawi_andere_anzahl,
                    Config.getIntValue(AppSettings.articleInputMaxLen));
        } else {
            // Nothing stored yet: start with empty lists
            ArrayList<NorlaniaListeElement> nothingList = new ArrayList<>();

            Logger.getLogger().verbose(7,logPrefix, "List from T\u00e4tigkeit");

            // The one empty list instance is passed for all three list parameters, so they share
            // it.
            return new UngroupedNorlaniaListModel(null,
                    null,
                    addButton,
                    null,
                    nothingList,
                    nothingList,
                    nothingList,
                    true,
                    false,
                    false,
                    true,
                    null,
                    R.string.wawi_andere_anzahl,
                    Config.getIntValue(AppSettings.articleInputMaxLen));
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.getLogger().verbose(7, String.format("%s.onPause", TAG), "<<called>>");
        // Every onPause call overwrites the stored entries for this tid with the model's current state.
        NorlaniaApp.getInstance().getCore().getMessageFactory().saveNorlaniaListeEintraege(getListState().toArtikelListEntries(taetigkeit.tid, WawiBestelltyp.WAWI_BESTELLUNG),ArtikelListeEintragBestellung.class);
        Logger.getLogger().verbose(7, String.format("%s.onPause", TAG), "Save \"ArtikelListeEintragBestellung\": DONE");
    }


    @Override
    public void onRefresh() {
        // Saves before the transaction is committed; the replace later triggers onPause as well,
        // which writes the same state again.
        NorlaniaApp.getInstance().getCore().getMessageFactory().saveNorlaniaListeEintraege(getListState().toArtikelListEntries(taetigkeit.tid, WawiBestelltyp.WAWI_BESTELLUNG),ArtikelListeEintragBestellung.class);
        BildseiteWawiBestellungKatalogWahlNorlaniaListeFragment fragment = BildseiteWawiBestellungKatalogWahlNorlaniaListeFragment.newInstance(taetigkeit);
        // Replacing R.id.container with addToBackStack(getScreenName()) lets Back return here,
        // where the view is created anew and createListenModell reloads the saved entries.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment,fragment.getScreenName()).addToBackStack(getScreenName()).commit();
    }


    @Override
    public final String getTabTitle(final Context context) {
        return context.getResources().getString(R.string.wawi_bestellung_tab_title_bestellung);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        final String logPrefix = String.format("%s.onDestroy", TAG);
        Logger.getLogger().trace(15, logPrefix, "<<called>>");
    }

    private  static final String TAG = "BildseiteWawiBestellungNorlaniaListeFragment";


}
