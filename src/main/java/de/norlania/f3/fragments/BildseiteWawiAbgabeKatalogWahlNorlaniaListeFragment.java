/*
 * Builds and edits the WAWI_ABGABE article list for a task, with one row for each entry of the
 * article catalogs. createListenModell merges the entries already saved for the task with every
 * catalog entry, and onViewCreated hands that model to the adapter. A click on a catalog row saves
 * the current list and opens the article choice for that catalog. The list is also saved in
 * onPause whenever a task is set. Each save notifies the target fragment, if any, through
 * onActivityResult.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.OnItemClick;

import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.ActionBarStyler;
import app.log.Logger;

import de.norlania.core.app.Config;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.GruppierteNorlaniaListe;
import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.WawiBestelltyp;
import de.norlania.f3.models.cupboard.ArtikelListeEintragAbgabe;

import java.util.ArrayList;
import java.util.HashMap;

public class BildseiteWawiAbgabeKatalogWahlNorlaniaListeFragment extends AbstractWawiAbgabeUndBestellungKatalogWahlNorlaniaListeFragment {
    public BildseiteWawiAbgabeKatalogWahlNorlaniaListeFragment() {
        // The same WAWI_ABGABE type is used in saveArtikelListe when the list state is converted
        // into stored entries.
        super(WawiBestelltyp.WAWI_ABGABE);
    }

    /**
     * static factory method
     *
     * @param taetigkeit
     * @return the new fragment
     */
    public static BildseiteWawiAbgabeKatalogWahlNorlaniaListeFragment newInstance(Taetigkeit taetigkeit) {
        BildseiteWawiAbgabeKatalogWahlNorlaniaListeFragment fragment = new BildseiteWawiAbgabeKatalogWahlNorlaniaListeFragment();
        // The task goes into the fragment arguments, so the framework restores it with the
        // fragment when it recreates it.
        Bundle args = new Bundle();
        args.putParcelable("T\u00c4TIGKEIT_KEY", taetigkeit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final String getScreenName() {
        return "BildseiteWawiAbgabeKatalogWahlNorlaniaListeFragment";
    }

    /**
     * Saved entries for the task are read first. Those in the list named "aktiv" become the
     * changed elements, and the first saved element per key is kept for lookup. Then every entry
     * of every article catalog becomes one row: the saved element if its key equals the entry id,
     * otherwise a fresh one. Example: saved A in "aktiv", A again in another list, and B
     * elsewhere; catalog entries A and C give rows [saved A, fresh C] and changed [A]. B appears
     * in no row.
     */
    @Override
    protected final UngroupedNorlaniaListModel createListenModell() {
        SessionService core = NorlaniaApp.getInstance().getCore();
        ArrayList<NorlaniaListeElement> changedElements = new ArrayList<>();
        ArrayList<TimedElement> elements = new ArrayList<>();
        HashMap availableArticles = new HashMap<>();
        // Without a task nothing saved is loaded, and every row starts as a fresh catalog element.
        if (taetigkeit != null) {
            for (ArtikelListeEintragAbgabe artikelListenEintrag : core.getMessageFactory().listNorlaniaListeEintraege(taetigkeit.tid, ArtikelListeEintragAbgabe.class)) {
                TimedElement currentElement = artikelListenEintrag.convertToNorlaniaListeElement();
                boolean isEditableList = "aktiv".equals(artikelListenEintrag.listName());
                if (isEditableList) {
                    changedElements.add(currentElement);
                }
                // Only the first saved element per key is kept for lookup. A later duplicate is
                // never used as a row, although it is still added to changedElements when it
                // belongs to "aktiv".
                if (!availableArticles.containsKey(currentElement.key)) {
                    availableArticles.put(currentElement.key, currentElement);
                }
            }
        }

        for (Katalog artikelKatalog : core.getCatalogs().artikelkataloge().katalogs) {
            for (Katalogeintrag katalogeintrag : artikelKatalog.eintraege()) {
                // A fresh element is unfinished and unplanned, with the values 1 and 0 and a
                // prompt formatted with the entry's unit. Its last flag comes from the catalog,
                // not from the entry. An entry listed in two catalogs yields two rows, and with
                // saved data both rows hold the same element object.
                TimedElement newValue = availableArticles.containsKey(katalogeintrag.id) ?
                        (TimedElement) availableArticles.get(katalogeintrag.id) :
                        new TimedElement(NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT, katalogeintrag.id, katalogeintrag.kurzbezeichner, 1, 0, katalogeintrag.langbezeichner, String.format(getString(R.string.wawi_abgabe_anzahl_artikel_abgeben), katalogeintrag.einheit), artikelKatalog.istDokumentationsinhalt);

                elements.add(newValue);
            }
        }

        // The maximum input length is read from the config each time the model is built.
        return new GruppierteNorlaniaListe(elements, changedElements, new ArrayList<>(), new ArrayList<>(), false, R.string.wawi_andere_anzahl, Config.getIntValue(AppSettings.articleInputMaxLen));
    }

    @Override
    public final void onAction() {
        BaseActivity fa = getNorlaniaActivity();
        // When no activity is returned, the title is left unchanged.
        if (fa != null) {
            ActionBarStyler.setTitles(fa.getDefaultActionBar(true), getString(R.string.wawi_abgabe_artikel_abgeben), "", false);
        }
    }

    @Override
    public final void onPause() {
        // Replacing this fragment with the article choice pauses it too. So after openArtikelWahl
        // has saved, the list is saved once more here.
        super.onPause();
        hideKeyboard();
        Logger.getLogger().verbose(7, String.format("%s.onPause", getScreenName()), "<<called>>");

        if (taetigkeit != null) {
            saveArtikelListe();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Each new view rebuilds the model from storage and the catalogs. A view recreated when
        // returning from the back stack therefore shows what was saved before leaving. The header
        // hint is set only after the base setup has run.
        initAdapter(createListenModell());
        super.onViewCreated(view, savedInstanceState);

        headerViewHolder.m_artikelAbgebenBestellenAusKatalogHinweisText.setText(R.string.wawi_abgabe_artikel_abgeben_aus_katalog);
    }

    @OnItemClick
    protected final void onItemClicked(int position) {
        Logger.getLogger().trace(7, String.format("%s.onItemClicked", getScreenName()), "<<called>>");

        // only allow clicks if search is not active
        if (!searchActive) {
            // The list view counts its header views in the position, so they are subtracted to get
            // the adapter index. With one header, position 3 selects item 2 of katalogAdapter.
            // Clicks made while a search is active are ignored.
            openArtikelWahl(katalogAdapter.getItem(position - m_list.getHeaderViewsCount()));
        }
    }

    private void openArtikelWahl(Katalog katalog) {
        // The current edits are stored before this screen is replaced.
        if (taetigkeit != null) {
            saveArtikelListe();
        }

        FragmentManager fs = getFragmentManager();
        // The tag check keeps a second quick click from pushing another article choice on top.
        // Nothing opens while the fragment is not in the foreground.
        if (isInForeground() && fs.findFragmentByTag("BildseiteWawiAbgabeArtikelWahlNorlaniaListeFragment") == null) {
            Fragment nextFragment = WawiAbgabeArtikelWahlFragment.newInstance(taetigkeit, katalog);
            // the article selection reports back to this fragment with this request code
            nextFragment.setTargetFragment(this, 234567);
            // The next screen replaces this one in the same container and goes onto the back
            // stack, so back navigation returns here with the reverse slide animations.
            fs.beginTransaction()
                    .setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in,
                            R.anim.right_slide_out)
                    .replace(R.id.container, nextFragment, "BildseiteWawiAbgabeArtikelWahlNorlaniaListeFragment")
                    .addToBackStack("BildseiteWawiAbgabeKatalogWahlNorlaniaListeFragment")
                    .commit();
        }
    }

    private void saveArtikelListe() {
        // Reads taetigkeit.tid, so callers must make sure a task is set. The list state is
        // converted into WAWI_ABGABE entries for that task and stored.
        NorlaniaApp.getInstance().getCore().getMessageFactory().saveNorlaniaListeEintraege(getListState().toArtikelListEntries(taetigkeit.tid, WawiBestelltyp.WAWI_ABGABE), ArtikelListeEintragAbgabe.class);
        Logger.getLogger().verbose(7, getScreenName(), "Save \"ArtikelListeEintragAbgabe\": DONE");

        // Notify the target fragment that the list was saved
        Fragment parentFragment = getTargetFragment();
        if (parentFragment != null) {
            // The target receives its own request code, the fixed result code 123456 and no data.
            parentFragment.onActivityResult(getTargetRequestCode(), 123456, null);
        }
    }

}
