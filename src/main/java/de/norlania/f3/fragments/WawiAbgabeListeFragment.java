/*
 * Supplies the Abgabe tab of the Wawi order lists. The list model is built from
 * ArtikelListeEintragAbgabe rows stored for the current Tätigkeit, or from an empty list when none
 * are stored. The current list state is written back to the database in onPause and again before
 * onRefresh switches to catalog selection. The model is rebuilt from the database each time the
 * view is created.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.WawiBestelltyp;
import de.norlania.f3.models.cupboard.AbstractNorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.ArtikelListeEintragAbgabe;

import app.core.AppSettings;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class WawiAbgabeListeFragment extends AbstractWawiAbgabeUndBestellungNorlaniaListeFragment {

    @Override
    public String getScreenName() {
        return "BildseiteWawiAbgabeNorlaniaListeFragment";
    }

    public WawiAbgabeListeFragment() {
        super(WawiBestelltyp.WAWI_ABGABE);
    }


    @Override
    public final String getTabTitle(Context context) {
        return context.getResources().getString(R.string.wawi_abgabe_tab_title_abgabe);
    }


    /**
     * The arguments carry only the Tätigkeit under its key, and no ListConfig.
     */
    public static WawiAbgabeListeFragment newInstance(Taetigkeit ta) {
        final Bundle args = new Bundle();
        args.putParcelable("TÄTIGKEIT_KEY", ta);
        WawiAbgabeListeFragment f = new WawiAbgabeListeFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onRefresh() {
        // Saves the entries before the fragment is replaced, so catalog selection starts from the
        // persisted state.
        NorlaniaApp.getInstance().getCore().getMessageFactory().saveNorlaniaListeEintraege(getListState().toArtikelListEntries(taetigkeit.tid, WawiBestelltyp.WAWI_ABGABE), ArtikelListeEintragAbgabe.class);

        BildseiteWawiAbgabeKatalogWahlNorlaniaListeFragment f =
            BildseiteWawiAbgabeKatalogWahlNorlaniaListeFragment.newInstance(taetigkeit);
        // The screen is replaced and the transaction is put on the back stack under this screen's
        // name. Going back recreates the view, and createModel reads the entries that were just
        // saved.
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, f, f.getScreenName())
            // zugleich auf den Back Stack setzen
            .addToBackStack(getScreenName());

        transaction.commit();
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        final String sig = String.format("%s.onDestroy", "BildseiteWawiAbgabeNorlaniaListeFragment");
        Logger.getLogger().trace(15, sig, "<<called>>");
    }


    /**
     * Erzeugt das Model zur Anzeigeliste und initialisiert es
     * mit den Daten in der Datenbank
     *
     * @return Das erzeugte Model
     */
    protected final UngroupedNorlaniaListModel createModel() {
        // The signature is used only as a log tag.
        final String sig = String.format("%s.initModel", "BildseiteWawiAbgabeNorlaniaListeFragment");

        List<ArtikelListeEintragAbgabe> artikel =
            NorlaniaApp.getInstance().getCore().getMessageFactory().listNorlaniaListeEintraege(taetigkeit.tid, ArtikelListeEintragAbgabe.class);

        final String inhaltBuchungHinzufügenText = getString(R.string.allgemein_hinzufügen);

        UngroupedNorlaniaListModel data;
        // Stored rows win. Only when the database has no Abgabe rows for this tid does the model
        // start empty, with the same empty list passed in all three list positions.
        if (artikel.size() > 0) {
            Logger.getLogger().verbose(7, sig, "List from DB");
            data = new UngroupedNorlaniaListModel(
                null, null,
                inhaltBuchungHinzufügenText, null, artikel.toArray(new AbstractNorlaniaListeEintrag[artikel.size()])
                , true, false, false, true,
                null, R.string.wawi_andere_anzahl, Config.getIntValue(AppSettings.articleInputMaxLen));
        } else {
            final ArrayList<NorlaniaListeElement> inhaltAnzahlListe = new ArrayList<>();
            Logger.getLogger().verbose(7, sig, "List from Tätigkeit");
            data = new UngroupedNorlaniaListModel(
                null, null,
                inhaltBuchungHinzufügenText, null, inhaltAnzahlListe, inhaltAnzahlListe, inhaltAnzahlListe
                , true, false, false, true,
                null, R.string.wawi_andere_anzahl, Config.getIntValue(AppSettings.articleInputMaxLen));
        }

        return data;
    }


    @Override
    public final void onPause() {
        super.onPause();
        Logger.getLogger().verbose(7,
            String.format("%s.onPause", "BildseiteWawiAbgabeNorlaniaListeFragment"), "<<called>>");

        // Repeats the save from onRefresh, so entries persist whenever the screen is left, not
        // only when the catalog is opened.
        NorlaniaApp.getInstance().getCore().getMessageFactory().saveNorlaniaListeEintraege(
            getListState().toArtikelListEntries(taetigkeit.tid, WawiBestelltyp.WAWI_ABGABE), ArtikelListeEintragAbgabe.class);
        Logger.getLogger().verbose(7,
            String.format("%s.onPause", "BildseiteWawiAbgabeNorlaniaListeFragment"), "Save \"ArtikelListeEintragAbgabe\": DONE");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new model is built from the database on every view creation, so entries saved in
        // onPause reappear after recreation.
        initAdapter(createModel());
        super.onViewCreated(view, savedInstanceState);

        // The holder and each text view are checked for null, and the header texts are set to the
        // Abgabe wording only where they exist.
        if (headerHolder != null) {
            if (headerHolder.m_keinEintragText != null) {
                headerHolder.m_keinEintragText.setText(R.string.wawi_abgabe_noch_keine_artikel_abgegeben);
            }
            if (headerHolder.m_abgegebenBestelltText != null) {
                headerHolder.m_abgegebenBestelltText.setText(R.string.wawi_abgabe_abgegeben);
            }
        }
    }

}
