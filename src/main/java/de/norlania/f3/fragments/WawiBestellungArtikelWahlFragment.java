/*
 * Article selection for a goods order tied to a Taetigkeit: every article of the given catalog
 * becomes a row, and choices made earlier are restored from stored ArtikelListeEintragBestellung
 * entries. When the fragment is created, buildElementList merges the stored entries with the
 * catalog. In onPause the current list state is written back for the task and the parent fragment
 * is notified. The inherited taetigkeit and katalog fields are read here; without a task nothing
 * is loaded or saved.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.fragments.factisliste.GruppierteNorlaniaListe;
import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.WawiBestelltyp;
import de.norlania.f3.models.cupboard.ArtikelListeEintragBestellung;

import app.core.AppSettings;
import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wawi: Artikelauswahl für eine Bestellung
 */
public class WawiBestellungArtikelWahlFragment extends AbstractAddTaskFragment {

	public static WawiBestellungArtikelWahlFragment newInstance(final Taetigkeit task, final Katalog katalog) {
		WawiBestellungArtikelWahlFragment fragment = new WawiBestellungArtikelWahlFragment();

		// The task goes in as a Parcelable and the catalog as a Serializable.
		Bundle arg = new Bundle();
		arg.putParcelable("T\u00c4TIGKEIT_KEY", task);
		arg.putSerializable("KATALOG_KEY", katalog);
		fragment.setArguments(arg);

		return fragment;
	}

	@Override
	public void onRefresh() {
		// Refreshing is not supported; the call only writes a log entry.
		Logger.getLogger().info(
				7,
				String.format("%s.elementHinzufügen", getScreenName()),
				"Methode nicht unterstützt!");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list model is built once per creation from the stored entries and the catalog.
		initAdapter(buildElementList());
	}

	UngroupedNorlaniaListModel buildElementList() {
		// Alle "aktiv"en Elemente speichern
		final ArrayList<NorlaniaListeElement> aktiv = new ArrayList<>();
		// Element-Schlüssel > gespeichertes Element
		final HashMap<Object, TimedElement> mapArtikelDaten = new HashMap<>();
		// Without a task, only fresh catalog rows are produced and the active list stays empty.
		if (taetigkeit != null) {
			CupboardDao messageFactory = NorlaniaApp.getInstance().getCore().getMessageFactory();
			for (ArtikelListeEintragBestellung eintrag
					: messageFactory.listNorlaniaListeEintraege(taetigkeit.tid, ArtikelListeEintragBestellung.class)) {
				TimedElement element = eintrag.convertToNorlaniaListeElement();
	            if ("aktiv".equals(eintrag.listName())) {
	                aktiv.add(element);
	            }
	            // If several stored entries share a key, the first one wins for the catalog merge,
	            // while every "aktiv" entry still goes into the active list.
	            if (! mapArtikelDaten.containsKey(element.key)) {
	                mapArtikelDaten.put(element.key, element);
	            }
	        }
		}

		final ArrayList<TimedElement> unerledigt = new ArrayList<>();

        for (Katalogeintrag artikel : katalog.eintraege()) {
	    	TimedElement element;
	    	// Catalog articles are matched by id against the stored keys, so a stored entry whose
	    	// key matches no article is left out of unerledigt. Example: stored keys A (aktiv) and
	    	// B with catalog [A, C] give unerledigt [stored A, new C] and aktiv [stored A].
	    	if (mapArtikelDaten.containsKey(artikel.id)) {
	    		element = mapArtikelDaten.get(artikel.id);
	    	} else {
	            // A new row starts as open and unplanned, with a prompt text formatted with the
	            // article's unit.
	            element = new TimedElement(NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT,
	            		artikel.id, artikel.kurzbezeichner, 1, 0,
	                    artikel.langbezeichner, String.format(
	                            getString(R.string.wawi_bestellung_anzahl_artikel_bestellen),
	                            artikel.einheit),
	                            artikel.istDokumentationsinhalt);
	    	}
    		unerledigt.add(element);
        }

        // The two empty lists and the false flag are fixed; the label for a custom amount and the
        // maximum input length from the app configuration are passed along with them.
        final GruppierteNorlaniaListe objects = new GruppierteNorlaniaListe(
        		unerledigt, aktiv, new ArrayList<>(), new ArrayList<>(),
        		false, R.string.wawi_andere_anzahl,
        		Config.getIntValue(AppSettings.articleInputMaxLen));
        return objects;
	}

	@Override
	public void onPause() {
		super.onPause();
		final String tag = String.format("%s.onPause", "BildseiteWawiBestellungArtikelWahlNorlaniaListeFragment");
		Logger.getLogger().verbose(7, tag, "<<called>>");
		if (taetigkeit != null) {
		    CupboardDao messageFactory = NorlaniaApp.getInstance().getCore().getMessageFactory();
		    // Saved as order type WAWI_BESTELLUNG under the task id, so the next buildElementList
		    // for the same task restores these rows.
		    messageFactory.saveNorlaniaListeEintraege(
		    		getListState().toArtikelListEntries(taetigkeit.tid, WawiBestelltyp.WAWI_BESTELLUNG),
		    		ArtikelListeEintragBestellung.class);
		    Logger.getLogger().verbose(7, tag, "Save \"ArtikelListeEintragBestellung\": DONE");
		    Fragment parent = getParentFragment();
		    if (parent != null) {
		    	// After the save, the parent is notified through onActivityResult with the target
		    	// request code, a fixed result code and no data.
		    	parent.onActivityResult(getTargetRequestCode(), 234567, null);
		    }
		}
	}

	@Override
	public String getScreenName() {
		return "BildseiteWawiBestellungArtikelWahlNorlaniaListeFragment";
	}
}
