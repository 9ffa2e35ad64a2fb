/*
 * Tabbed screen for choosing a service to add to a Dienstauftrag read from the arguments. It
 * offers three lists: own area, other areas, and an A–Z search. onAttach builds the three tab
 * configurations once. The base class then calls createListFragment for each tab, and
 * createFilteredFragment when filtered data is shown, and both hand the Dienstauftrag and the
 * config to TaetigkeitHinzufuegenFragment2. newInstance is the entry point that fills the
 * arguments.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;

import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.SectionedList;

import app.helpers.ListConfig;
import app.log.Logger;

import java.util.ArrayList;

public class DienstauftragWaehlenFragment extends GetabbteListenMitSucheFragment<ForeignService> {
	private final ArrayList<ListConfig> options = new ArrayList<>();

	private Dienstauftrag getDienstauftrag() {
		final Bundle arguments = getArguments();
		// Returns null when there are no arguments or when newInstance got no Dienstauftrag.
		return arguments == null ? null : arguments.getParcelable("DIENSTAUFTRAG_ARG");
	}

	public DienstauftragWaehlenFragment() {
		super(AppTask.MEIN_DIENST);
	}

	@Override
	public final String getScreenName() {
		return "TaetigkeitHinzufuegenDienstWaehlenFragment";
	}

	@Override
	protected final String getTitle() {
		// No title is returned; the screen shows its label through getActionBarTitle instead.
		return null;
	}

	@Override
	protected final String getActionBarTitle() {
		return getString(R.string.tätigkeit_hinzufügen_dienst_wählen);
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);

		// The options list is an instance field and onAttach can run again for the same instance.
		// The guard stops the three tabs from being added twice.
		if (options.isEmpty()) {
			ListeMitSucheFragment.SearchMode keineSuche = ListeMitSucheFragment.SearchMode.KEINE;
			ListeMitSucheFragment.ElementType untertitel = ListeMitSucheFragment.ElementType.DIENST_LADEN_UNTERTITEL;
			options.add(new ListConfig(keineSuche, ListeMitSucheFragment.ContentType.EINSATZ_ÜBERNEHMEN_EIGENER_BEREICH, untertitel, getString(R.string.telefonieren_eigener_bereich_titel), new ArrayList<>(), false, false, false, true, 0));
			options.add(new ListConfig(keineSuche, ListeMitSucheFragment.ContentType.EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE, untertitel, getString(R.string.telefonieren_andere_bereiche_titel), new ArrayList<>(), false, false, true, true, 0));
			// Only the A–Z tab uses SearchMode.SUCHE; the other two tabs have no search.
			options.add(new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE, ListeMitSucheFragment.ContentType.EINSATZ_ÜBERNEHMEN_A_BIS_Z, untertitel, getString(R.string.telefonieren_a_bis_z_titel), new ArrayList<>(), true, true, true, true, 0));
		}
	}

	@Override
	protected final ArrayList<ListConfig> getListItems() {
		return options;
	}

	@Override
	protected final ListeMitSucheFragment createListFragment(ListConfig config) {
		switch (config.contentType) {
			case EINSATZ_ÜBERNEHMEN_EIGENER_BEREICH:
				// Own area and A–Z use the same factory and differ only in the scope string
				// passed. Any other content type gets no fragment.
				return TaetigkeitHinzufuegenFragment2.newInstanceForBereich(getDienstauftrag(), config, "EIGENER_BEREICH", null);
			case EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE:
				return TaetigkeitHinzufuegenFragment2.newInstanceForBereiche(getDienstauftrag(), config, null);
			case EINSATZ_ÜBERNEHMEN_A_BIS_Z:
				return TaetigkeitHinzufuegenFragment2.newInstanceForBereich(getDienstauftrag(), config, "ALLE_BEREICHE", null);
			default:
				return null;
		}
	}

	@Override
	protected final ListeMitSucheFragment createFilteredFragment(ListeMitSucheFragment.ContentType contentType, ListConfig config, SectionedList<ForeignService> data) {
		// Only the own-area and other-areas types have a filtered view. Any other type, A–Z
		// included, logs a warning and returns null.
		switch (contentType) {
			case EINSATZ_ÜBERNEHMEN_EIGENER_BEREICH:
				// Adds the data's title to the passed config before it goes to the new fragment,
				// so the change affects the caller's config object.
				config.addListTitle(data.getTitle());
				return TaetigkeitHinzufuegenFragment2.newInstanceForBereich(getDienstauftrag(), config, "EIGENER_BEREICH", data.getEntries());
			case EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE:
				return TaetigkeitHinzufuegenFragment2.newInstanceForBereiche(getDienstauftrag(), config, data.getBereiche());
			default:
				Logger.getLogger().warn(7, "TaetigkeitHinzufuegenDienstWaehlenFragment.createFragment", "Unexpected content type: " + contentType);
				return null;
		}
	}

	public static DienstauftragWaehlenFragment newInstance(Dienstauftrag dienstauftrag) {
		DienstauftragWaehlenFragment fragment = new DienstauftragWaehlenFragment();

		Bundle args = GetabbteListenMitSucheFragment.createArguments(true, true, true);
		// With a null Dienstauftrag the key is left out, and getDienstauftrag later returns null.
		if (dienstauftrag != null) {
			args.putParcelable("DIENSTAUFTRAG_ARG", dienstauftrag);
		}
		fragment.setArguments(args);
		return fragment;
	}
}
