/*
 * List-with-search screen under the MEIN_DIENST task that offers services to take over, either for
 * one area or for a set of areas to load. Both factories start from the list configuration's
 * bundle, add their own keys and an optional service order, and apply the config state. Loading an
 * area goes through the presenter's updateEntry. Choosing an item opens a detail fragment for it
 * together with the service order.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import de.norlania.chatlist.adapter.SearchResultItem;
import de.norlania.chatlist.adapter.SearchableListAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.cupboard.Bereich;

import app.helpers.ListConfig;
import app.core.ListCallback;

import java.util.ArrayList;

public class TaetigkeitHinzufuegenFragment2 extends AbstractDienstListeMitSucheFragment {

	private static final String DIENSTAUFTRAG_ARG = "DIENSTAUFTRAG_ARG";

	public TaetigkeitHinzufuegenFragment2() {
		super(AppTask.MEIN_DIENST);
	}

	/**
	 * Returns null when there are no arguments or the factory received no service order.
	 */
	private Dienstauftrag getDienstauftrag() {
		if (getArguments() == null)
			return null;
		return getArguments().getParcelable(DIENSTAUFTRAG_ARG);
	}

	public static TaetigkeitHinzufuegenFragment2 newInstanceForBereich(
			Dienstauftrag dienstauftrag, ListConfig config, final String bereichsId,
			ArrayList<ForeignService> daten) {
		TaetigkeitHinzufuegenFragment2 myViewContainer = new TaetigkeitHinzufuegenFragment2();
		Bundle b = config.toBundle();
		b.putString("ARG_BEREICHS_ID_KEY", bereichsId);
		b.putParcelableArrayList("ARG_DATEN_KEY", daten);
		// The key is omitted for null, so getDienstauftrag later yields null.
		if (dienstauftrag != null) {
			b.putParcelable(DIENSTAUFTRAG_ARG, dienstauftrag);
		}
		myViewContainer.setArguments(b);
		// Applied right away, as well as being stored in the bundle through toBundle.
		myViewContainer.applyState(config);
		return myViewContainer;
	}

	public static TaetigkeitHinzufuegenFragment2 newInstanceForBereiche(
			Dienstauftrag dienstauftrag, ListConfig config, ArrayList<Bereich> zuLadendeBereiche) {
		TaetigkeitHinzufuegenFragment2 myViewContainer = new TaetigkeitHinzufuegenFragment2();
		Bundle b = config.toBundle();
		b.putParcelableArrayList("ARG_ZU_LADENDE_BEREICHE_KEY", zuLadendeBereiche);
		if (dienstauftrag != null) {
			b.putParcelable(DIENSTAUFTRAG_ARG, dienstauftrag);
		}
		myViewContainer.setArguments(b);
		myViewContainer.applyState(config);
		return myViewContainer;
	}

	@Override
	protected final String getEmptyText() {
		// The empty-list message depends on the content type: a no-areas text for taking over from
		// other areas, otherwise a no-services text.
		return getString(ListeMitSucheFragment.ContentType.EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE == getContentType() ?
				R.string.allgemein_keine_bereiche_vorhanden :
				R.string.tätigkeit_hinzufügen_übernehmen_keine_dienste_beschreibung);
	}

	@Override
	protected final void ladeBereich(final String bereichsId, final ArrayList<Bereich> bereiche) {
		getPresenter().updateEntry(bereichsId,
				new ListCallback() {

					@Override
					public void onLoaded() {
						// With no items loaded, setData receives null data.
						setData(null, false, true);
					}

					@Override
					public void onItemsLoaded(final ActivationResult result) {
						// Loaded services are passed on together with the area list the caller
						// supplied.
						onDiensteGeladen(result, bereiche);
					}

				});
	}

	@Override
	public final void onItemAction(
			ListeMitSucheFragment.ActionType type, SearchResultItem<ForeignService> item,
			SearchableListAdapter.ViewHolder holder) {
		// Replaces the container with the detail view and adds it to the back stack, so back
		// navigation returns to this list.
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, TaetigkeitHinzufuegenDienstZeigenFragment.newInstance(
						item.item, getDienstauftrag()))
				.addToBackStack("TaetigkeitHinzufuegenUebernehmenListeMitSucheFragment")
				.commit();
	}

	@Override
	public final String getScreenName() {
		// Matches the back-stack tag used in onItemAction.
		return "TaetigkeitHinzufuegenUebernehmenListeMitSucheFragment";
	}

}
