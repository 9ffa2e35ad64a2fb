/*
 * Lets the user justify a change to the planned work of the Dienstauftrag passed in the fragment
 * arguments. When the edit text is set up, GenerateDeltaTask builds a change report off the main
 * thread by comparing the core's current order with that Dienstauftrag. It then writes the report
 * into the text field, followed by a reason prompt, and updates the save button. Saving stores a
 * Planungsaenderung built from the order's daid, the employee's cin, the report and the field
 * text, then starts the assignment and leaves the screen.
 */
package de.norlania.f3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.helpers.DauerCache;
import app.helpers.TaskChangeReport;
import app.log.Logger;

import de.norlania.f3.activities.KioskActivity;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.Dauer;
import de.norlania.f3.models.cupboard.Planungsaenderung;

import java.util.Arrays;
import java.util.List;

public class PlanungsaenderungFragment extends BegruendungsFragment {
	public static final String TAG = PlanungsaenderungFragment.class.getSimpleName();

	private Dienstauftrag dienstauftrag;
	private GenerateDeltaTask generateDeltaTask;

	/**
	 * Null until GenerateDeltaTask delivers its result; it is written in onPostExecute and read by
	 * updateSaveButton and saveChanges, hence volatile.
	 */
	private volatile String generatedDelta;

	/**
	 * Stops early when handleBackPress() returns false. Both branches hand the navigation step to
	 * startAssignment as a Runnable, so leaving the screen happens in that callback. With no
	 * activity attached, nothing is started.
	 */
	private void finishEditing() {
		if (!handleBackPress())
			return;
		Logger.getLogger().trace(7, TAG + ".finish", "<<called>>");
		final BaseActivity activity = getNorlaniaActivity();

		if (activity instanceof KioskActivity) {
			// In kiosk mode the whole activity is closed once the assignment has started.
			getPresenter().startAssignment(dienstauftrag, new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});

		} else if (activity != null) {
			getPresenter().startAssignment(dienstauftrag, new Runnable() {
				@Override
				public void run() {

					// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named
					// MeinDienstFragment is popped together with everything above it.
					getFragmentManager().popBackStack("MeinDienstFragment", 1);
				}
			});

		}
	}

	/**
	 * The newTerminButton flag is stored under hasAbortButton and read back in onCreate into
	 * optionEnabled.
	 */
	public static PlanungsaenderungFragment newInstance(Dienstauftrag dienstauftrag, boolean newTerminButton) {
		PlanungsaenderungFragment fragment = new PlanungsaenderungFragment();
		Bundle args = new Bundle();
		args.putBoolean("hasAbortButton", newTerminButton);
		args.putParcelable("Dienstauftrag", dienstauftrag);
		fragment.setArguments(args);
		return fragment;
	}

	private void saveChanges() {
		if (!handleBackPress())
			return;
		// Hier müssen ermittelte Delta Änderungen an Cupboard weitergereicht werden!
		CupboardDao dao = NorlaniaApp.getInstance().getCore().getMessageFactory();
		String user = NorlaniaApp.getInstance().getCore().getEmployee().getCin();
		EditText editText = m_editText;
		if (editText != null) {
			// The reason is the whole trimmed field text, so it also contains the report that
			// onPostExecute placed before the prompt, unless the user removed it.
			String grund = editText.getText().toString().trim();
			dao.savePlanungsaenderung(new Planungsaenderung(dienstauftrag.daid(), user, generatedDelta.trim(), grund));
		}
	}

	@Override
	public void onSaveClicked() {
		// Hier müssen ermittelte Delta Änderungen an Cupboard weitergereicht werden!
		saveChanges();
		// Saving runs before finishEditing because finishEditing navigates away from this screen.
		finishEditing();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		optionEnabled = getArguments().getBoolean("hasAbortButton");
		dienstauftrag = getArguments().getParcelable("Dienstauftrag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// cancel(true) may interrupt the running background work; when no task exists, the
			// NullPointerException from the null field is swallowed. Clearing the field lets
			// setupEditText start a fresh task for a new view.
			generateDeltaTask.cancel(true);
			generateDeltaTask = null;

		} catch (NullPointerException e) {
		}
	}

	@Override
	public String getScreenName() {
		return "DienstEditierenBegruendungsFragment";
	}

	@Override
	protected List<String> getTextbausteine() {
		// Maps each catalog entry to its short label in catalog order; an empty catalog yields an
		// empty list.
		Katalogeintrag[] bausteine = NorlaniaApp.getInstance().getCore().getCatalogs().textbausteinePlanungsänderung();
		String[] values = new String[bausteine.length];
		for (int i = 0; i < bausteine.length; i++) {
			values[i] = bausteine[i].kurzbezeichner;
		}
		return Arrays.asList(values);
	}

	@Override
	protected void setupEditText() {
		// Starts at most one task. The field stays set until onPostExecute or onDestroyView clears it.
		if (generateDeltaTask == null)
			if (dienstauftrag != null) {
				generateDeltaTask = new GenerateDeltaTask();
				generateDeltaTask.execute();
			}
	}

	@Override
	synchronized protected void updateSaveButton() {
		// Delegates only once a report exists, so until the task delivers, the save button keeps
		// the superclass's state. onPostExecute calls this again after setting the report.
		if (generatedDelta != null) {
			super.updateSaveButton();
		}
	}

	private class GenerateDeltaTask extends AsyncTask<Void, Void, String> {
		private String[] texte;

		@Override
		protected void onPreExecute() {
			// Resolves the five texts on the main thread before the background step. Their order
			// matches the positional arguments passed to describeChanges.
			texte = new String[] { getString(R.string.planungsänderung_tätigkeit_eingefügt),
					getString(R.string.planungsänderung_tätigkeit_übernommen),
					getString(R.string.dienst_editieren_x_entfernt),
					getString(R.string.dienst_editieren_x_durch_y_ersetzt),
					getString(R.string.dienst_editieren_x_verschoben_nach_y) };
		}

		@Override
		protected String doInBackground(Void... params) {
			Dauer dauer = new Dauer(TAG + ".generateDelta");
			String delta = TaskChangeReport.describeChanges(NorlaniaApp.getInstance().getCore().getOrder(), dienstauftrag,
					texte[0], texte[1], texte[2], texte[3], texte[4]);
			// Records in DauerCache how long the report generation took.
			DauerCache.update(dauer.fertig());
			return delta;
		}

		@Override
		protected void onPostExecute(final String delta) {
			// Skips the UI update when isRemoving() or isDetached() report true, or when the task was cancelled.
			if (isRemoving() || isDetached() || isCancelled()) {
				return;
			}
			generatedDelta = delta;
			// The field becomes report, then prompt, then a line break; for example, report R and
			// prompt P give R followed by P and a newline.
			String text = delta.concat(getString(R.string.begründung_grund_text) + "\n");
			m_editText.setText(text);
			m_editText.setEnabled(true);
			m_editText.requestLayout();
			// Places the caret after the prompt so typing continues the reason rather than editing
			// the report.
			m_editText.setSelection(text.length());
			updateSaveButton();
			// Clearing the reference after delivery lets a later setupEditText call start a new
			// task.
			generateDeltaTask = null;
		}
	}
}
