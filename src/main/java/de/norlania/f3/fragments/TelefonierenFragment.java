/*
 * Builds the phone menu screen. onCreate fills a TelefonierenMenuAdapter with MenuEntry items,
 * each carrying a Runnable, and onViewCreated attaches that adapter to the bound list with this
 * fragment as click listener. A tap looks up the entry at that position and runs its action. Most
 * actions replace this fragment in R.id.container with a list or number-entry fragment and push
 * that change onto the back stack. Which entries appear depends on whether the app core is
 * initialized, two boolean settings, the session's duty state and the customer property groups the
 * message factory lists.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import de.norlania.core.app.Config;
import de.norlania.chatlist.adapter.TelefonierenMenuAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.MenuEntry;
import de.norlania.f3.models.PrioritizedMenuItem;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.views.DienstauftragView;
import de.norlania.f3.models.views.StateChecker;

import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.ActionBarStyler;
import app.helpers.ListConfig;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the container for the menu to select whom to call.
 */
public class TelefonierenFragment extends BaseUnbindingScreen implements AdapterView.OnItemClickListener {

	/**
	 * Tag identifying this fragment.
	 */
	public static final String TAG = TelefonierenFragment.class.getSimpleName();

	/**
	 * The list view containing the menu items.
	 */
	@BindView(R.id.telefonieren_list_view)
	protected ListView mList;

	/**
	 * The adapter holding the menu entries.
	 */
	protected TelefonierenMenuAdapter adapter;

	/**
	 * Default constructor which delegates to the super class.
	 */
	public TelefonierenFragment() {
		super(AppTask.KEIN_TASK);
	}

	// Create MenuEntries for the "Kundeneigenschaft" items
	private List<MenuEntry> createKundenEigenschaftItems() {

		// One entry per property group, in the order the message factory returns them; an empty
		// list adds nothing.
		List<MenuEntry> items = new ArrayList<>();

		// Reaches the core directly; onCreate calls this only inside its isCoreInitialized()
		// branch.
		List<KundenEigenschaft> kundenEigenschaften = NorlaniaApp.getInstance().getCore().getMessageFactory().listKundenEigenschaften();
		for (final KundenEigenschaft eigenschaft : kundenEigenschaften) {

			// The entry title and the opened list's title use the same format with the group name,
			// so they match.
			String titel = String.format(getString(R.string.telefonieren_kunden_eigenschaften_titel), eigenschaft.getGruppenname());
			// The lambda captures this iteration's eigenschaft, so each entry opens the list for
			// its own group.
			items.add(new MenuEntry(titel, () -> openKundenEigenschaftList(eigenschaft)));
		}

		return items;
	}

	/**
	 * Opens ActionBar KundenEigenschaftFragment for one property. It is configured like the Kundenstamm
	 * list (SUCHE, KUNDEN_AUS_KUNDENSTAMM, ANRUFEN_SUBMENÜ) but titled with the group name.
	 */
	private void openKundenEigenschaftList(KundenEigenschaft eigenschaft) {

		// A tap can arrive after the fragment is detached; with no activity nothing is opened.
		BaseActivity activity = getNorlaniaActivity();
		if (null == activity)
			return;

		// A new ListConfig with a new empty list is built on every tap.
		ListConfig listConfig = new ListConfig(
				ListeMitSucheFragment.SearchMode.SUCHE,
				ListeMitSucheFragment.ContentType.KUNDEN_AUS_KUNDENSTAMM,
				ListeMitSucheFragment.ElementType.ANRUFEN_SUBMENÜ,

				String.format(getString(R.string.telefonieren_kunden_eigenschaften_titel), eigenschaft.getGruppenname()),
				new ArrayList<>(),
				true,
				true,
				true,
				false,
				R.drawable.texture_sand_1);

		// The menu is removed, not hidden, and the remove-and-add goes on the back stack, so Back
		// re-adds the menu; the tag and back-stack name are the ones the Kundenstamm entry uses.
		activity.getSupportFragmentManager().beginTransaction()
		         .remove(this)
		         .add(R.id.container, KundenEigenschaftFragment.newInstance(listConfig, true, eigenschaft), "KundenAusKundenstammListeMitSucheFragment")
		         .addToBackStack("KundenAusKundenstammListeMitSucheFragment")
		         .commit();
	}

	/**
	 * Creates ActionBar new Instance of this fragment type.
	 *
	 * @return The newly created fragment.
	 */
	public static TelefonierenFragment newInstance() {
		TelefonierenFragment fragment = new TelefonierenFragment();
		// An empty Bundle is attached so getArguments() returns non-null for this fragment.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is created before any view exists so onViewCreated can attach it; entries
		// are added to it only in this method.
		adapter = new TelefonierenMenuAdapter(getActivity());

		// Unlike the other entries, this is a PrioritizedMenuItem with its own icon, and it is
		// added before the session check.
		PrioritizedMenuItem nummerEingebenEntry =
				new PrioritizedMenuItem(getString(R.string.telefonieren_nummer_eingeben_titel),
				                        R.drawable.icon_telefonieren_nummereingabe_menu,
				                        new Runnable() {

					                        @Override
					                        public void run() {
						                        BaseActivity activity = getNorlaniaActivity();

						                        // Navigation is skipped when there is no activity or
						                        // when activity.isUnavailable() returns true.
						                        if (null != activity && !activity.isUnavailable()) {
							                        // Popping this transaction brings the menu back; the
							                        // number-entry fragment is tagged with its own TAG.
							                        activity.getSupportFragmentManager().beginTransaction()
							                                .remove(TelefonierenFragment.this)
							                                .add(R.id.container, TelefonNummerEingabeFragment.newInstance(), TelefonNummerEingabeFragment.TAG)
							                                .addToBackStack("TelefonNummerEingabeFragment")
							                                .commit();
						                        }
					                        }
				                        });

		MenuEntry kundenAusDienstEntry = new MenuEntry(getString(R.string.kunden_aus_dienst_titel),
		                                               new Runnable() {

			                                               @Override
			                                               public void run() {
				                                               // No search and false for the first two booleans,
				                                               // where the Kundenstamm list passes SUCHE and true,
				                                               // true.
				                                               ListConfig listConfig = new ListConfig(ListeMitSucheFragment.SearchMode.KEINE,
				                                                                                      ListeMitSucheFragment.ContentType.KUNDEN_AUS_DIENST,
				                                                                                      ListeMitSucheFragment.ElementType.ANRUFEN_SUBMENÜ,
				                                                                                      getString(R.string.kunden_aus_dienst_titel),
				                                                                                      new ArrayList<>(),
				                                                                                      false,
				                                                                                      false,
				                                                                                      true,
				                                                                                      false,
				                                                                                      R.drawable.texture_sand_1);

				                                               // Tag and back-stack name are the same string, so
				                                               // the transaction can be found or popped by that
				                                               // name.
				                                               getActivity().getSupportFragmentManager().beginTransaction()
				                                                   .remove(TelefonierenFragment.this)
				                                                   .add(R.id.container, KundenAusDienstListeFragment.newInstance(listConfig, true), "KundenAusDienstListeMitSucheFragment")
				                                                   .addToBackStack("KundenAusDienstListeMitSucheFragment")
				                                                   .commit();
			                                               }
		                                               });

		MenuEntry kollegeimDienstEntry = new MenuEntry(getString(R.string.telefonieren_kollegen_im_dienst_titel),
		                                               new Runnable() {

			                                               @Override
			                                               public void run() {
				                                               // Three configurations go to one fragment in this
				                                               // order: own area, other areas, A to Z; only the
				                                               // last uses SUCHE.
				                                               ArrayList<ListConfig> listConfigs = new ArrayList<>();

				                                               // The last argument is 0 for all three colleague
				                                               // lists, where the customer lists pass
				                                               // R.drawable.texture_sand_1.
				                                               listConfigs.add(new ListConfig(ListeMitSucheFragment.SearchMode.KEINE,
				                                                                              ListeMitSucheFragment.ContentType.KOLLEGEN_IM_DIENST_EIGENER_BEREICH,
				                                                                              ListeMitSucheFragment.ElementType.ANRUFEN_DIREKT,
				                                                                              getString(R.string.telefonieren_eigener_bereich_titel),
				                                                                              new ArrayList<>(),
				                                                                              false,
				                                                                              false,
				                                                                              false,
				                                                                              false,
				                                                                              0));

				                                               // Same as the first configuration except content
				                                               // type, title and the third boolean, which is true
				                                               // here.
				                                               listConfigs.add(new ListConfig(ListeMitSucheFragment.SearchMode.KEINE,
				                                                                              ListeMitSucheFragment.ContentType.KOLLEGEN_IM_DIENST_ANDERE_BEREICHE,
				                                                                              ListeMitSucheFragment.ElementType.ANRUFEN_DIREKT,
				                                                                              getString(R.string.telefonieren_andere_bereiche_titel),
				                                                                              new ArrayList<>(),
				                                                                              false,
				                                                                              false,
				                                                                              true,
				                                                                              false,
				                                                                              0));

				                                               // Search on and the first three booleans true, like
				                                               // the Kundenstamm list.
				                                               listConfigs.add(new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE,
				                                                                              ListeMitSucheFragment.ContentType.KOLLEGEN_IM_DIENST_A_BIS_Z,
				                                                                              ListeMitSucheFragment.ElementType.ANRUFEN_DIREKT,
				                                                                              getString(R.string.telefonieren_a_bis_z_titel),
				                                                                              new ArrayList<>(),
				                                                                              true,
				                                                                              true,
				                                                                              true,
				                                                                              false,
				                                                                              0));

				                                               // The tag and back-stack name come from
				                                               // GetabbteListenMitSucheFragment.TAG, although the
				                                               // fragment is ActionBar
				                                               // TelefonierenKollegenImDienstFragment.
				                                               getActivity().getSupportFragmentManager().beginTransaction()
				                                                   .remove(TelefonierenFragment.this)
				                                                   .add(R.id.container, TelefonierenKollegenImDienstFragment.newInstance(false, false, true, listConfigs), GetabbteListenMitSucheFragment.TAG)
				                                                   .addToBackStack(GetabbteListenMitSucheFragment.TAG).commit();
			                                               }
		                                               });

		MenuEntry kundenstammEntry = new MenuEntry(getString(R.string.telefonieren_kundenstamm_titel),
		                                           new Runnable() {

			                                           @Override
			                                           public void run() {
				                                           // Returns early without an activity, so a late tap
				                                           // does nothing.
				                                           BaseActivity activity = getNorlaniaActivity();
				                                           if (null == activity)
					                                           return;

				                                           ListConfig listConfig = new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE,
				                                                                                  ListeMitSucheFragment.ContentType.KUNDEN_AUS_KUNDENSTAMM,
				                                                                                  ListeMitSucheFragment.ElementType.ANRUFEN_SUBMENÜ,
				                                                                                  getString(R.string.telefonieren_kundenstamm_titel),
				                                                                                  new ArrayList<>(),
				                                                                                  true,
				                                                                                  true,
				                                                                                  true,
				                                                                                  false,
				                                                                                  R.drawable.texture_sand_1);

				                                           // Same tag and back-stack name as
				                                           // openKundenEigenschaftList, although that one adds
				                                           // a different fragment class.
				                                           activity.getSupportFragmentManager().beginTransaction()
				                                                   .remove(TelefonierenFragment.this)
				                                                   .add(R.id.container, KundenstammAuswahlFragment.newInstance(listConfig, true), "KundenAusKundenstammListeMitSucheFragment")
				                                                   .addToBackStack("KundenAusKundenstammListeMitSucheFragment")
				                                                   .commit();
			                                           }
		                                           });

		// Added only when the session has info items and the phoneBook setting is on; see the
		// check below.
		MenuEntry facitsTelefonbuchEntry = new MenuEntry(getString(R.string.telefonieren_norlania_telefonbuch_titel),
		                                                 new Runnable() {

			                                                 @Override
			                                                 public void run() {
				                                                 BaseActivity activity = getNorlaniaActivity();
				                                                 if (null == activity)
					                                                 return;

				                                                 // Search on, but the first two booleans false,
				                                                 // unlike the Kundenstamm list.
				                                                 ListConfig listConfig = new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE,
				                                                                                        ListeMitSucheFragment.ContentType.TELEFONBUCHEINTRAG,
				                                                                                        ListeMitSucheFragment.ElementType.ANRUFEN_SUBMENÜ,
				                                                                                        getString(R.string.telefonieren_norlania_telefonbuch_titel),
				                                                                                        new ArrayList<>(),
				                                                                                        false,
				                                                                                        false,
				                                                                                        true,
				                                                                                        false,
				                                                                                        R.drawable.texture_sand_1);

																				 // TelefonKontaktListeFragment.newInstance takes only
																				 // the ListConfig, without the extra boolean the
																				 // customer list factories get.
																				 activity.getSupportFragmentManager().beginTransaction()
				                                                         .remove(TelefonierenFragment.this)
				                                                         .add(R.id.container, TelefonKontaktListeFragment.newInstance(listConfig), "TelKontaktListeMitSucheFragment")
				                                                         .addToBackStack("TelKontaktListeMitSucheFragment")
				                                                         .commit();
			                                                 }
		                                                 });

		// Adapter order is display order: number entry, phone book, colleagues, duty customers,
		// Kundenstamm, then one entry per property group.
		adapter.add(nummerEingebenEntry);

		// Every entry below needs ActionBar session. Without one, the menu contains only the number entry.
		if (NorlaniaApp.getInstance()
		             .isCoreInitialized()) {

			// getCore() is called only after isCoreInitialized() returned true.
			SessionService session = NorlaniaApp.getInstance()
			                                  .getCore();

			// Both must hold: an empty info item array hides the phone book even when the setting
			// is on.
			if (session.getInfoItems().length > 0 && Config.getBooleanWithDefault(AppSettings.phoneBook)) {
				adapter.add(facitsTelefonbuchEntry);
			}
			// Depends only on the colleaguesOnDuty setting.
			if (Config.getBooleanWithDefault(AppSettings.colleaguesOnDuty)) {
				adapter.add(kollegeimDienstEntry);
			}

			// The duty-order view is built from the session just to read its checked state.
			StateChecker dienstauftrag = new DienstauftragView(session);

			// The duty-customer entry needs both: settings not marking the user as off duty, and
			// the duty-order check set.
			if (!session.getSettings()
			            .istAusserDienst() && dienstauftrag.isChecked()) {
				adapter.add(kundenAusDienstEntry);
			}

			// Added whenever ActionBar session exists, with no setting checked.
			adapter.add(kundenstammEntry);

			// Property group entries come last, after Kundenstamm.
			adapter.addAll(createKundenEigenschaftItems());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false; the fragment framework attaches the returned view to the
		// container.
		View result = inflater.inflate(R.layout.fragment_telefonieren, container, false);

		// Fills mList, which onViewCreated then uses.
		bindViews(result);

		return result;
	}

	@Override
	public void onAction() {

		// Logs through fatal() with code 7 and the label setupActionBar on every call.
		Logger.getLogger().fatal(7, "TelefonierenFragment.setupActionBar", "<<called>>");

		BaseActivity activity = getNorlaniaActivity();
		if (null == activity)
			return;

		// Passes true to getDefaultActionBar and then sets this bar's title and subtitle.
		ActionBar actionBar = activity.getDefaultActionBar(true);

		// Set title and remove subtitle for this fragment
		ActionBarStyler.setTitle(actionBar, getString(R.string.navigation_drawer_telefonieren_titel));
		ActionBarStyler.setSubtitle(actionBar, null);
	}

	@Override
	public final boolean isActionable() {
		// Final and false, so subclasses cannot report this screen as actionable; onAction is
		// still run from onViewCreated.
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter already holds all entries from onCreate, so the list shows them at once.
		mList.setOnItemClickListener(this);
		mList.setAdapter(adapter);

		// In order to update the action bar.
		onAction();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A null entry or a null action is skipped, so such a tap does nothing.
		MenuEntry entry = adapter.getItem(position);
		if (null != entry) {
			Runnable action = entry.getAction();
			if (null != action) {
				action.run();
			}
		}
	}

	@Override
	public String getScreenName() {
		// Same string TAG yields, written out as a literal.
		return "TelefonierenFragment";
	}
}
