/*
 * Shows the article catalog of an order task as a selectable list and saves the selection as order
 * entries when the fragment pauses. onCreate builds the list state once, from the catalog merged
 * with entries already saved for the task. onPause converts that state back into entries of the
 * logistics order type, stores them and informs the target fragment. Refreshing is not supported
 * and only logs.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.GruppierteNorlaniaListe;
import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.WawiBestelltyp;
import de.norlania.f3.models.cupboard.ArtikelListeEintragBestellung;

import app.log.Logger;
import app.core.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class BildseiteWawiBestellungFragment extends AbstractAddTaskFragment {

    public static BildseiteWawiBestellungFragment newInstance(Taetigkeit taetigkeit, Katalog katalog) {
        BildseiteWawiBestellungFragment fragment = new BildseiteWawiBestellungFragment();
        Bundle args = new Bundle();
        // The task is stored as a Parcelable and the catalog as a Serializable under fixed
        // argument keys.
        args.putParcelable("T\u00c4TIGKEIT_KEY", taetigkeit);
        args.putSerializable("KATALOG_KEY", katalog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        Logger.getLogger().info(7,
            String.format("%s.elementHinzufügen", getScreenName()),
            "Methode nicht unterstützt!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListState(buildList());
    }

    UngroupedNorlaniaListModel buildList() {
        ArrayList<NorlaniaListeElement> aktiveElements = new ArrayList();
        HashMap<String, TimedElement> verlaufElements = new HashMap();
        // Without a task, no saved entries are read, so every row is new from the catalog and no
        // row is active.
        if (taetigkeit != null) {
            // Vorhandene Einträge der Tätigkeit einlesen
            for (ArtikelListeEintragBestellung bestellung : NorlaniaApp.getInstance().getCore().getMessageFactory().listNorlaniaListeEintraege(this.taetigkeit.tid, ArtikelListeEintragBestellung.class)) {
                TimedElement element = bestellung.convertToNorlaniaListeElement();
                // Entries from the list named aktiv also become active rows; any saved entry can
                // stand in for its catalog row.
                if ("aktiv".equals(bestellung.listName())) {
                    aktiveElements.add(element);
                }

                // Only the first saved element per key is kept, and later duplicates are ignored.
                if (!verlaufElements.containsKey(element.key)) {
                    verlaufElements.put((element).key, element);
                }
            }
        }

        final var listitems = new ArrayList<TimedElement>();
        // Each catalog entry reuses the saved element with its id, or else gets a new open,
        // unplanned element with the catalog texts. For catalog ids A and B with a saved active B,
        // the rows are a new A and the saved B, and B is also active.
        for (final var k : katalog.eintraege()) {
            listitems.add(
                verlaufElements.containsKey(k.id) ? (TimedElement)verlaufElements.get(k.id)
                    : new TimedElement(NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT,
                            k.id,
                            k.kurzbezeichner,
                            1, 0,
                            k.langbezeichner,
                            String.format(getString(R.string.wawi_bestellung_anzahl_artikel_bestellen), k.einheit),
                            k.istDokumentationsinhalt)
            );
        }

        return new GruppierteNorlaniaListe(listitems, aktiveElements, new ArrayList(), new ArrayList(), false, R.string.wawi_andere_anzahl, Config.getIntValue(AppSettings.articleInputMaxLen));
    }

    @Override
    public void onPause() {
        super.onPause();
        String tag = String.format("%s.onPause", "BildseiteWawiLogistikerBestellungArtikelWahlNorlaniaListeFragment");
        Logger.getLogger().verbose(7, tag, "<<called>>");
        // Nothing is saved or reported without a task. After saving, a target fragment, if one is
        // set, gets its request code and the fixed result code.
        if (taetigkeit != null) {
            (NorlaniaApp.getInstance().getCore().getMessageFactory()).saveNorlaniaListeEintraege(getListState().toArtikelListEntries(this.taetigkeit.tid, WawiBestelltyp.WAWI_LOGISTIKER_BESTELLUNG), ArtikelListeEintragBestellung.class);
            Logger.getLogger().verbose(7, tag, "Save \"ArtikelListeEintragBestellung\": DONE");
            Fragment target = this.getTargetFragment();
            if (target != null) {
                target.onActivityResult(this.getTargetRequestCode(), 234567, null);
            }
        }

    }


    @Override
    public String getScreenName() {
        return "BildseiteWawiLogistikerBestellungArtikelWahlNorlaniaListeFragment";
    }
}
