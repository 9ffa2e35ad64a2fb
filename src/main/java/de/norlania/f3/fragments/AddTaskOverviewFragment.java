/*
 * Builds the screen for adding a Tätigkeit. When isSofortBeginnen is true, onViewCreated adds a
 * header whose button leaves this screen and opens the plan editor. When the core can call offline
 * and there is a Dienstauftrag or Wegezeit, it starts LoadItemsTask, which builds the list items
 * on a background thread and passes them to showTaskList on the main thread. Otherwise it adds a
 * kiosk warning header and an adapter without loaded items. loadTask is shared by onViewCreated,
 * the task and onDestroyView: it stops a second load from starting and lets a pending load be
 * cancelled when the view goes away.
 */
package de.norlania.f3.fragments;

import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.norlania.core.app.Config;
import de.norlania.chatlist.adapter.AddTaskListAdapter;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.ui.ListItem2;
import de.norlania.f3.models.ui.SeparatorItem;
import de.norlania.f3.models.ui.TaskTypeCatalogItem;
import de.norlania.f3.models.ui.TaskTypeOnlyItem;
import de.norlania.f3.models.ui.TextItem;
import de.norlania.f3.view.ZeroMinBitmapDrawable;

import app.core.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Overview for adding a Tätigkeit: an optional header for editing the plan and
 * the list of Tätigkeit types, which is loaded in the background.
 */
public class AddTaskOverviewFragment extends TaetigkeitHinzufuegenFragment {

	/**
	 * Also used as the back-stack name when the plan editor is opened.
	 */
	public static final String TAG = AddTaskOverviewFragment.class.getSimpleName();
	/**
	 * Non-null while a load is pending; cleared after the list is shown or in onDestroyView.
	 */
	private LoadItemsTask loadTask;

	/**
	 * With a null order the fragment still gets arguments, just an empty Bundle without
	 * DIENSTAUFTRAG_ARG.
	 */
	public static AddTaskOverviewFragment newInstance(Dienstauftrag order){
		final AddTaskOverviewFragment fragment = new AddTaskOverviewFragment();

		Bundle args = new Bundle();
		if(order != null) args.putParcelable("DIENSTAUFTRAG_ARG", order);
		fragment.setArguments(args);

		return fragment;
	}
	/**
	 * Unlike newInstance(null), no arguments Bundle is set at all.
	 */
	public static AddTaskOverviewFragment newEmptyInstance() {
		return new AddTaskOverviewFragment();
	}

	@Override
	public void onDestroyView(){
		try {
			// With no pending load, loadTask is null, and the NullPointerException from cancel is
			// caught. Clearing the field lets a recreated view start a fresh load, because
			// onViewCreated only starts a task when loadTask is null.
			loadTask.cancel(true);
			loadTask = null;
		} catch (NullPointerException e) {
			// Task ist null, daher schon gelöscht/gecancelt
		}
		// The task is cancelled before the superclass tears down the view, so a cancelled
		// AsyncTask does not reach onPostExecute with a dead list.
		super.onDestroyView();
	}

	@Override
	public final void onResume(){
		super.onResume();
		final BaseActivity activity = getNorlaniaActivity();
		if(activity != null) {
			activity.setScrollIndicatorEnabled(true);
			activity.setupScrollIndicator();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final NorlaniaApp app = NorlaniaApp.getInstance();
		if(isSofortBeginnen()){
			// header with the button for editing the plan
			LayoutInflater linf = LayoutInflater.from(view.getContext());
			// Inflated against m_list for its layout params but not attached; addHeaderView
			// attaches it below.
			final View editButton = linf.inflate(R.layout.header_planung_bearbeiten_button, m_list, false);
			{
				ZeroMinBitmapDrawable tx = new ZeroMinBitmapDrawable(getResources(),
						getContext() , R.drawable.texture_sand_1);
				// Repeating in both directions tiles the sand texture over the whole container
				// instead of stretching one copy.
				tx.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				editButton.findViewById(R.id.container).setBackground(tx);
			}
			editButton.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// handleBackPress runs first. The editor then replaces R.id.container, and the
					// transaction goes on the back stack under TAG, so Back returns from the
					// editor.
					handleBackPress();
					getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.zoom_auf_mein_dienst, R.anim.dim, R.anim.lighten, R.anim.zoom_mein_dienst_zu_strasse)
							.replace(R.id.container, MyJobEditFragment.create())
							.addToBackStack(TAG)
							.commit();
				}
			});

			// no erbrachte or offene Tätigkeiten: show the text for an empty plan
			if (app.isCoreInitialized() && app.getCore().canCallOffline() && app.getCore().getOrder().anzahlErbrachteUndOffene() == 0)
				((TextView) editButton.findViewById(R.id.edit_button_text)).setText(getString(R.string.edit_plan_empty));

			// show header
			m_list.addHeaderView(editButton, null, false);
		}
		// Neither the task list nor the warning is set up unless the core is initialized and can
		// call offline.
		if(app.isCoreInitialized() && app.getCore().canCallOffline()) {
			Zustand settings = app.getCore().getSettings();
			if(hasDienstauftrag()  || settings.istWegezeit()){
				// load the task list in the background
				if (loadTask == null) {
					// The null check keeps a second onViewCreated from starting a parallel load
					// while one is still pending.
					loadTask = new LoadItemsTask();
					loadTask.execute();
				}
			} else {
				// show the kiosk warning instead of the task list
				LayoutInflater linf = LayoutInflater.from(view.getContext());
				final View noteintrageninfo = linf.inflate(R.layout.header_kiosk_warnung_nur_planung_bearbeiten, m_list, false);
				// The third argument false makes the warning header non-selectable, like the edit
				// header.
				m_list.addHeaderView(noteintrageninfo, null, false);

				if (settings.istDienstauftragGeholt()) {
					// This is looked up in the whole activity rather than in this fragment's view,
					// and it may be absent, hence the null check.
					TextView kiosk_extra_text = (TextView) getActivity().findViewById(R.id.kiosk_sofort_beginnen_info);
					if (kiosk_extra_text != null)
						kiosk_extra_text.setText(getString(R.string.kiosk_warnung_ausser_dienst_nur_bearbeiten_möglich));
				}

				// The adapter is created without any loaded items, so in this branch the list
				// shows only its headers.
				m_list.setAdapter(taskAdapter = new AddTaskListAdapter(view.getContext(), isSofortBeginnen()));
			}
		}
	}

	@Override
	public String getScreenName() {
		return "TaetigkeitHinzufuegenUebersichtFragment";
	}


	/* ---------------------------------------------------------------*
	 * accessors
	 * ---------------------------------------------------------------*/

	@Override String getTitelText() {
		// A Dienstauftrag takes precedence over isSofortBeginnen. If neither applies, the title is
		// an empty string, not a resource.
		int titelsname;
		if (hasDienstauftrag()) {
			titelsname = R.string.tätigkeit_hinzufügen;
		}  else if(isSofortBeginnen()) {
			titelsname = R.string.tätigkeit_hinzufügen_ungeplant;

		} else {
			return "";
		}

		return getString(titelsname);
	}

	/**
	 * An async task that prepares the items for the list of Tätigkeit types.
	 */
	private class LoadItemsTask extends AsyncTask<Void,Void,List<ListItem2>> {

		@Override
		protected List<ListItem2> doInBackground(Void... params) {
			// Item order: info text, separator, Kundenbesuch, Gruppenkontakt (beta builds only),
			// Büro (only with Büro subtypes), Pause, separator, Apotheke and Arzt when enabled,
			// then one catalog item per Sonstige Zeit subtype. The core is used without another
			// readiness check, because onViewCreated checked it before starting the task.
			List<ListItem2> items = new ArrayList<>();

			items.add(new TextItem(getString(R.string.tätigkeit_hinzufügen_aus_dienst_von_kollege_in)));
			items.add(new SeparatorItem());

			items.add(new TaskTypeOnlyItem(getString(R.string.allgemein_kundenbesuch), TaetigkeitsTyp.VERSORGUNG));
			if(NorlaniaApp.isBetaBuild())
				items.add(new TaskTypeOnlyItem(getString(R.string.allgemein_gruppenkontakt), TaetigkeitsTyp.WG));

			// only add the Büro item if there are Büro subtypes
			Katalogeintrag[] buerosbuttons = NorlaniaApp.getInstance().getCore().getCatalogs().subtypenBüro();
			if(buerosbuttons.length > 0){
				items.add(new TaskTypeOnlyItem(getString(R.string.allgemein_bürozeit), TaetigkeitsTyp.BUERO));
			}
			items.add(new TaskTypeOnlyItem(getString(R.string.allgemein_pause), TaetigkeitsTyp.PAUSE));
			items.add(new SeparatorItem());
			// Apotheke and Arzt only outside legacy mode and when enabled in the config
			if (!NorlaniaApp.isLegacyMode() && Config.getBooleanWithDefault(AppSettings.doctorPharmacyUnplanned)) {
				items.add(new TaskTypeOnlyItem(getString(R.string.allgemein_apotheke),
						TaetigkeitsTyp.APOTHEKE));
				items.add(new TaskTypeOnlyItem(getString(R.string.allgemein_arzt),
						TaetigkeitsTyp.ARZT));
			}

			Katalogeintrag[] subtypen = NorlaniaApp.getInstance().getCore().getCatalogs().subtypenSonstigeZeit();
			for( int i=0; i<subtypen.length; ++i ) {
				// Each catalog entry is labelled with its kurzbezeichner and carries the entry
				// itself. With three subtypes, three SONSTIGE_ZEIT items are appended.
				items.add(new TaskTypeCatalogItem(subtypen[i].kurzbezeichner, TaetigkeitsTyp.SONSTIGE_ZEIT, subtypen[i]));
			}

			return items;
		}

		@Override
		protected void onPostExecute(List<ListItem2> result){
			// In this case loadTask stays set. onDestroyView then cancels it and clears the field.
			if(isCancelled() || isDetached() || isRemoving()){
				// Views gehen evtl. sofort ins Gras
				return;
			}
			showTaskList(result);
			// The field is cleared only after the list is shown, so a later onViewCreated can load
			// again.
			loadTask = null;
		}
	}

}
