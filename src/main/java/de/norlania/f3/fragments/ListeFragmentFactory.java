/*
 * Builds a tabbed, searchable list of ForeignService entries for the ANMELDUNG task, with one list
 * fragment for each ListConfig. createWithArguments stores the flags and the configs in the
 * fragment arguments, and getListItems and getTitle read them back later. The base class then asks
 * createListFragment for each tab and createFilteredFragment for filtered results. Both map the
 * content type to a DienstTauschenUebernehmenFragment2 that is built either for one area id or for
 * areas still to be loaded.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.SectionedList;

import app.helpers.ListConfig;
import app.helpers.CinHelper;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class ListeFragmentFactory extends GetabbteListenMitSucheFragment<ForeignService> {
	public ListeFragmentFactory() {
		super(AppTask.ANMELDUNG);
	}
	
	public static GetabbteListenMitSucheFragment createWithArguments(
			boolean containsPhraseObject, boolean needsLoadedServices, boolean tauschen, boolean filterHiddenItems,
			ArrayList<ListConfig> filterInfo) {

		ListeFragmentFactory fragment = new ListeFragmentFactory();
		// The three shared flags go through the base class's argument layout, and the tauschen
		// flag is added under its own key.
		Bundle args = GetabbteListenMitSucheFragment.createArguments(containsPhraseObject, 
				needsLoadedServices, filterHiddenItems);
		args.putBoolean("TAUSCHEN_ARG", tauschen);
		ArrayList<Bundle> bundles = new ArrayList<>();
		// Each ListConfig becomes a Bundle in list order, and getListItems turns them back with
		// ListConfig.fromBundles. An empty filterInfo gives no tabs, and a null one throws
		// NullPointerException in this loop.
		for (ListConfig info : filterInfo) {
			bundles.add(info.toBundle());
		}
		args.putParcelableArrayList("FRAGMENT_INFO_LISTE_KEY", bundles);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected final ListeMitSucheFragment createListFragment(final ListConfig info) {
		final String bereichId;
		// Two content types go through one area-id path and differ only in the id string. The
		// other-areas type uses the loaded-areas variant. Any other type gives null.
		switch(info.contentType) {
			case DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH:
				bereichId = "EIGENER_BEREICH";
				break;
			case DIENSTE_ÜBERNEHMEN_TAUSCHEN_ANDERE_BEREICHE:
				return DienstTauschenUebernehmenFragment2.createWithZuLadendeBereiche(info, null);
			case DIENSTE_ÜBERNEHMEN_TAUSCHEN_A_BIS_Z:
				bereichId = "ALLE_BEREICHE";
				break;
			default:
				// unexpected...
				return null;
		}
		// null stands where createFilteredFragment passes filtered.getEntries().
		return DienstTauschenUebernehmenFragment2.createWithBereichsId(info, bereichId, null);
	}

	@Override
	protected final ListeMitSucheFragment createFilteredFragment(final ListeMitSucheFragment.ContentType filterActionCaller, final ListConfig info, final SectionedList<ForeignService> filtered) {
		switch(filterActionCaller) {
			case DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH:
				// This adds the filtered title to the caller's ListConfig itself, so the change
				// stays on that object.
				info.addListTitle(filtered.getTitle());
				return DienstTauschenUebernehmenFragment2.createWithBereichsId(info, "EIGENER_BEREICH", filtered.getEntries());
			case DIENSTE_ÜBERNEHMEN_TAUSCHEN_ANDERE_BEREICHE:
				return DienstTauschenUebernehmenFragment2.createWithZuLadendeBereiche(info, filtered.getBereiche());
			// Every other type, including the A_BIS_Z type, is logged at level 7 and gives null.
			default:
				Logger.getLogger().error(7, "DienstTauschenUebernehmenFragment.createFragment",
						"Unexpected content type: " + filterActionCaller);
		}
		return null;
	}

	@Override
	protected final ArrayList<ListConfig> getListItems() {
		final Bundle args = getArguments();
		if (args != null) {
			final ArrayList<Bundle> bundles = args.getParcelableArrayList("FRAGMENT_INFO_LISTE_KEY");
			if (bundles != null) {
				// The fixed-size list from Arrays.asList is copied into a new ArrayList so callers
				// get a list they can change.
				return new ArrayList<>(Arrays.asList(ListConfig.fromBundles(bundles)));
			}
		}
		// If there are no arguments or no stored list, a new empty list is returned instead of
		// null.
		return new ArrayList<>();
	}

	@Override
	protected String getTitle() {
		final Bundle args = getArguments();
		if(args == null) {
			return null;
		}
		// If the flag is missing it counts as true, so the tauschen title is shown.
		return getString(args.getBoolean("TAUSCHEN_ARG", true) ? R.string.dienst_holen_tauschen :
			R.string.dienst_holen_von_kollegIn);
	}

	@Override
	protected final String getActionBarTitle() {
		// The action bar shows the display name of the employee held by the app core, not the list
		// title.
		return CinHelper.getAnzeigeName(NorlaniaApp.getInstance().getCore().getEmployee());
	}

	@Override
	public final String getScreenName() {
		return "DienstTauschen\u00dcbernehmenFragment";
	}
}
