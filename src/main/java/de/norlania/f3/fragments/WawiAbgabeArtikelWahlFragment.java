/*
 * Lets the user pick from a catalog the articles to hand over for one activity. The list is built
 * once in onCreate by merging entries saved earlier for the activity with the catalog. In onPause
 * the current list state is written back as ArtikelListeEintragAbgabe entries, and then the target
 * fragment is told about the result. Refresh is not supported and only logs.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.core.app.Config;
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

import app.core.AppSettings;
import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WawiAbgabeArtikelWahlFragment extends AbstractAddTaskFragment {

    public static WawiAbgabeArtikelWahlFragment newInstance(Taetigkeit taetigkeit, Katalog katalog) {
        WawiAbgabeArtikelWahlFragment fragment = new WawiAbgabeArtikelWahlFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("T\u00c4TIGKEIT_KEY", taetigkeit);
        arg.putSerializable("KATALOG_KEY", katalog);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onRefresh() {
        Logger.getLogger().info(7, String.format("%s.elementHinzufügen", getScreenName()), "Methode nicht unterstützt!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the inherited fields taetigkeit and katalog being set by now; katalog is read
        // without a null check, so it must be present, while taetigkeit may be null.
        initAdapter(this.buildListItems());
    }

    /**
     * Works in two passes. Saved entries are converted and indexed by key, and those in the list
     * named aktiv are also collected as selected. Then each catalog entry reuses the saved element
     * with its id or gets a fresh one. Example: catalog A, B and a saved aktiv entry for B give
     * all elements [new A, saved B] and selected [saved B]. A saved entry whose key is not in the
     * catalog can still be selected but is absent from the full list.
     */
    UngroupedNorlaniaListModel buildListItems() {
        ArrayList<NorlaniaListeElement> elements = new ArrayList();
        HashMap<String, NorlaniaListeElement> prevEntriesAsMap = new HashMap();
        if (this.taetigkeit != null) {
            List<ArtikelListeEintragAbgabe> prevEntries = NorlaniaApp.getInstance().getCore().getMessageFactory().listNorlaniaListeEintraege(taetigkeit.tid, ArtikelListeEintragAbgabe.class);

            for (ArtikelListeEintragAbgabe prevEntry : prevEntries) {
                TimedElement fle = (TimedElement) prevEntry.convertToNorlaniaListeElement();

                if ("aktiv".equals(prevEntry.listName())) {
                    elements.add(fle);
                }

                // With duplicate keys the first saved entry wins.
                if (!prevEntriesAsMap.containsKey(fle.key)) {
                    prevEntriesAsMap.put(fle.key, fle);
                }
            }
        }

        ArrayList<TimedElement> allElements = new ArrayList();

        for (Katalogeintrag katalogeintrag : this.katalog.eintraege()) {
            TimedElement curElem;
            if (prevEntriesAsMap.containsKey(katalogeintrag.id)) {
                curElem = (TimedElement) prevEntriesAsMap.get(katalogeintrag.id);
            } else {
                // A catalog entry without saved state starts as an unfinished, unplanned element;
                // its hint text is the format string filled with the entry's unit.
                curElem = new TimedElement(NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT, katalogeintrag.id, katalogeintrag.kurzbezeichner, 1, 0, katalogeintrag.langbezeichner, String.format(getString(R.string.wawi_abgabe_anzahl_artikel_abgeben), katalogeintrag.einheit), katalogeintrag.istDokumentationsinhalt);
            }

            allElements.add(curElem);
        }

        // The maximum input length comes from the articleInputMaxLen setting.
        return new GruppierteNorlaniaListe(allElements, elements, new ArrayList(), new ArrayList(), false, R.string.wawi_andere_anzahl, Config.getIntValue(AppSettings.articleInputMaxLen));
    }

    @Override
    public void onPause() {
        super.onPause();
        String callStr = String.format("%s.onPause", "BildseiteWawiAbgabeArtikelWahlNorlaniaListeFragment");
        Logger.getLogger().verbose(7, callStr, "<<called>>");
        // Without an activity nothing is saved or reported. Saving comes before the result
        // callback, so a target that reloads on it finds the new entries; the target gets result
        // code 234567 and no data.
        if (this.taetigkeit != null) {
            NorlaniaApp.getInstance().getCore().getMessageFactory().saveNorlaniaListeEintraege(this.getListState().toArtikelListEntries(this.taetigkeit.tid, WawiBestelltyp.WAWI_ABGABE), ArtikelListeEintragAbgabe.class);
            Logger.getLogger().verbose(7, callStr, "Save \"ArtikelListeEintragAbgabe\": DONE");
            Fragment targetFragment = this.getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult(this.getTargetRequestCode(), 234567, null);
            }
        }

    }

    @Override
    public String getScreenName() {
        return "BildseiteWawiAbgabeArtikelWahlNorlaniaListeFragment";
    }
}
