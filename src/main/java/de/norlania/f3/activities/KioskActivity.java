package de.norlania.f3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import app.log.Logger;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.AddTaskOverviewFragment;
import de.norlania.f3.fragments.PlanungsaenderungFragment;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Die Activity, die die Fragmente zum Ändern vom Dienstplan aufnimmt
 */
public final class KioskActivity extends BaseActivity {

	/**
	 * These three fields are saved only when non-null and are restored in onRestoreInstanceState.
	 */
	private Taetigkeit[] tasks;
	private Mitarbeiter employee;
	private String tourName;

	/**
	 * Initialisiert die Activity mit dem AppTask MEIN_DIENST und dem leeren Container-Layout
	 */
	public KioskActivity() {
		super(AppTask.MEIN_DIENST, R.layout.activity_empty_container);
	}

	/** Liefert die gemerkten neuen Tätigkeiten */
	public Taetigkeit[] getTasks() {
		return tasks;
	}

	/** Nimmt den Bearbeitungsschritt samt allem darüber vom Back-Stack */
	public void openPlanningEdit() {
		getSupportFragmentManager()//
				.popBackStack("de.norlania.f3.PlanungBearbeiten", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/** Setzt Container-Attribute für den Tourbegriff und den zuständigen Mitarbeiter, diese können auch fehlen */
	public void setOrigin(String tourName, Mitarbeiter employee) {
		this.tourName = tourName;
		this.employee = employee;
	}

	/** Merkt sich die neuen Tätigkeiten */
	public void setTasks(Taetigkeit[] tasks) {
		this.tasks = tasks;
	}

	/** Öffnet eine Ansicht zum Bearbeiten des Dienstauftrags - verändert dabei nicht die eigenen Attribute */
	public void showServiceOrder(Dienstauftrag dienstauftrag) {
		// The name string here is the same one openPlanningEdit passes.
		getSupportFragmentManager()//
				.beginTransaction()//
				.replace(R.id.container, AddTaskOverviewFragment.newInstance(dienstauftrag))//
				.addToBackStack("de.norlania.f3.PlanungBearbeiten")//
				.commit();
	}

	@Override
	public final void handleBack() {
		Logger.getLogger().trace(7, getScreenName() + ".handleOnBack", "<<called>>");
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			String currentFragmentName = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
			if (currentFragmentName.equals(PlanungsaenderungFragment.TAG)) {
				return;
			}
			fm.popBackStack();
		}
	}

	@Override
	public String getScreenName() {
		return "KioskActivity";
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		// die erste Seite wird - wenn es da noch nicht ist - reingesetzt
		if ((fm.getBackStackEntryCount() < 1) || !AddTaskOverviewFragment.TAG.equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName())) {
			fm.beginTransaction()//
					.add(R.id.container, AddTaskOverviewFragment.newEmptyInstance())//
					.addToBackStack(AddTaskOverviewFragment.TAG)//
					.commit();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Set right after finish so the transition applies to closing this activity.
		overridePendingTransition(R.anim.lighten, R.anim.zoom_kiosk_zu_strasse);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 666) {
			// ohne ausdrücklichen Wunsch, den Kiosk zu behalten, wird der KioskModus beendet
			// ansonsten bleibt er stehen, und dadurch hier zu sehen
			if ((data == null) || (!data.getBooleanExtra("RetainKiosk", false))) {
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.getLogger().trace(7, getScreenName() + ".onOptionsItemSelected", item.toString());
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// A missing list restores as an empty array. After a restore, tasks is non-null even
			// if it was null when saved.
			ArrayList<Taetigkeit> parcelants = savedInstanceState.getParcelableArrayList("de.norlania.f3.neueT\u00e4tigkeiten");
			if (parcelants != null) {
				Taetigkeit[] array = new Taetigkeit[parcelants.size()];
				tasks = parcelants.toArray(array);
			} else {
				tasks = new Taetigkeit[0];
			}
			employee = (Mitarbeiter) savedInstanceState.getSerializable("de.norlania.f3.ausDienstVon");
			tourName = savedInstanceState.getString("de.norlania.f3.ausTour");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tasks != null) {
			// Keys must match onRestoreInstanceState. Null fields are left out and restore as
			// null, except tasks, which restores as empty.
			outState.putParcelableArrayList("de.norlania.f3.neueT\u00e4tigkeiten", new ArrayList<Taetigkeit>(Arrays.asList(tasks)));
		}
		if (employee != null) {
			outState.putSerializable("de.norlania.f3.ausDienstVon", employee);
		}
		if (tourName != null) {
			outState.putString("de.norlania.f3.ausTour", tourName);
		}
	}

}
