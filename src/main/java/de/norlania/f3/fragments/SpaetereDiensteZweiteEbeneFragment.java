/*
 * Shows the details of one Dienst passed in through the fragment arguments. newInstance packs the
 * Dienst, a date and an optional message into a Bundle, and onCreate reads them back and seeds the
 * adapter with six empty sections. onViewCreated attaches a separate header view and the adapter
 * to the list, then starts LoadDataTask. That task builds a DetailData off the UI thread, and
 * onPostExecute passes it to showData, which fills the header text views and replaces sections 0
 * to 3 by index. onAction builds the action bar title and subtitle from the same Dienst and date.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import de.norlania.chatlist.adapter.DienstDetailAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.DienstVorschauHelper;
import de.norlania.f3.models.cupboard.Dauer;
import de.norlania.f3.models.ui.ActivityEntry;
import de.norlania.f3.models.ui.LabelPair;
import de.norlania.f3.models.ui.LabeledValues;
import de.norlania.f3.models.views.KundenAuswahlBuilder;
import de.norlania.f3.models.views.SchluesselAuswahlBuilder;
import de.norlania.f3.models.views.TaetigkeitsListeFactory;

import app.helpers.ActionBarStyler;
import app.helpers.BirthdayItemsBuilder;
import app.helpers.DauerCache;
import app.log.Logger;
import app.util.Assertions;
import app.util.DateFormatter;
import app.util.ValueUtils;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public final class SpaetereDiensteZweiteEbeneFragment extends BaseUnbindingScreen {

	/**
	 * Set by SpaetereDiensteZweiteEbeneFragment_ViewBinding during bindViews and reset to null
	 * when it unbinds.
	 */
	@BindView(R.id.list_view) protected ExpandableStickyListHeadersListView mList;

	/**
	 * Created in onCreate, so it outlives the view and is attached again to each new list in
	 * onViewCreated.
	 */
	protected DienstDetailAdapter adapter;

	/**
	 * Inflated without a parent in onCreateView and added to the list in onViewCreated; showData
	 * writes into it and onDestroyView drops it.
	 */
	private View listHeader;

	/**
	 * Filled on the background thread by LoadDataTask and read on the UI thread by showData; its
	 * strings go straight to setText, so a null field shows an empty text view.
	 */
	private static class DetailData {
		public String date;
		public String car;
		public String beginTime;
		public String endTime;
		public String customer;
		public String station;
		public String hints;
		public ActivityEntry[] planningItems;
		public LabeledValues[] keyItems;
		public LabeledValues[] medicationItems;
		public LabeledValues[] birthdayItems;
	}

	/**
	 * dienst, date and message are read from the arguments in onCreate and used by LoadDataTask
	 * and onAction.
	 */
	protected Dienst dienst;

	protected String date;

	protected String message;

	/**
	 * Non-null from the start of a load until its result is shown; onViewCreated uses it to avoid
	 * starting a second load.
	 */
	protected LoadDataTask loadTask;

	/**
	 * Passes AppTask.STRASSE to the base screen.
	 */
	public SpaetereDiensteZweiteEbeneFragment() {
		super(AppTask.STRASSE);
	}

	/**
	 * Joins the date, the time range and the fahrzeug with ", ", for example an empty date,
	 * dienstbeginn "07:00", no dienstende and fahrzeug "K2" gives "07:00, K2"; null comes back
	 * when no part has text.
	 */
	private static CharSequence buildSubtitle(final Dienst dienst, final String datum) {
		final StringBuilder sb = new StringBuilder();

		if (!datum.isEmpty()) {
			sb.append(datum);
			sb.append(", ");
		}

		final String timeStart = ValueUtils.nullToEmpty(dienst.dienstbeginn).trim();
		if (!timeStart.isEmpty()) {
			sb.append(timeStart);
		}
		final String timeEnd = ValueUtils.nullToEmpty(dienst.dienstende).trim();
		if (!timeEnd.isEmpty()) {
			// The hyphen is written only when both times are present, so a lone end time appears
			// without it.
			if (!timeStart.isEmpty()) {
				sb.append('-');
			}
			sb.append(timeEnd);
		}

		final String fahrzeug = ValueUtils.nullToEmpty(dienst.fahrzeug).trim();
		if (!fahrzeug.isEmpty()) {
			// The separator is written only when something already precedes the fahrzeug.
			if (sb.length() >0 ) {
				sb.append(", ");
			}
			sb.append(dienst.fahrzeug);
		}

		if (sb.length() == 0) {
			return null;
		}

		return sb;
	}

	/**
	 * Erstellt eine neue Instanz.
	 */
	public static SpaetereDiensteZweiteEbeneFragment newInstance(final Dienst dienst, final String date, final String message) {
		// Dienst and date must be non-null, since onCreate asserts both. The message key is written only
		// when a message exists, so onCreate then reads null.
		final SpaetereDiensteZweiteEbeneFragment f = new SpaetereDiensteZweiteEbeneFragment();

		// onCreate reads these exact key strings, so both places must use the same literals.
		final Bundle args = new Bundle();
		args.putParcelable("de.norlania.f3.fragments.SpaetereDienste.Dienst", dienst);
		args.putString("de.norlania.f3.fragments.SpaetereDienste.Datum", date);
		if (null != message) {
			args.putString("de.norlania.f3.fragments.SpaetereDienste.Nachricht", message);
		}
		f.setArguments(args);

		return f;
	}

	/**
	 * Liest die uebergebenen Fragment-Parameter.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();

		// getArguments is used without a null check, so the fragment has to be created through
		// newInstance.
		this.dienst = args.getParcelable("de.norlania.f3.fragments.SpaetereDienste.Dienst");
		Assertions.assertNotNull(this.dienst, "SpaetereDiensteZweiteEbeneFragment without Dienst");
		this.date = args.getString("de.norlania.f3.fragments.SpaetereDienste.Datum");
		Assertions.assertNotNull(this.date, "SpaetereDiensteZweiteEbeneFragment without date");
		this.message = args.getString("de.norlania.f3.fragments.SpaetereDienste.Nachricht");

		// No load runs yet; onViewCreated starts it once the list exists.
		this.loadTask = null;

		// Den Adapter mit leeren Sektionen vorbereiten, die Daten folgen spaeter.
		this.adapter = new DienstDetailAdapter(getActivity().getApplicationContext());
		// The order of these adds fixes the indexes showData uses: 0 planning, 1 birthdays, 2
		// keys, 3 medications, 4 and 5 hints.
		this.adapter.add(new DienstDetailAdapter.TaetigkeitBadgeSection(getString(R.string.allgemein_planung), null));
		this.adapter.add(new DienstDetailAdapter.KundengeburtstagSection(getString(R.string.meindienst_geburtstage), new LabeledValues[0]));
		this.adapter.add(new DienstDetailAdapter.SchluesselinfoSection(getString(R.string.schlüssel), new LabeledValues[0]));
		// In legacy mode the medication section gets null items, and showData leaves index 3
		// untouched in that mode.
		this.adapter.add(new DienstDetailAdapter.ZweigeteilterTitelSection(getString(R.string.meindienst_medikamente), NorlaniaApp.isLegacyMode() ? null : new LabeledValues[0]));
		// showData replaces only indexes 0 to 3, so both hint sections keep these empty arrays;
		// the hint text goes to the header instead.
		this.adapter.add(new DienstDetailAdapter.LabelPairSection(getString(R.string.meindienst_hinweise_zur_anfahrt), new LabelPair[0], DienstDetailAdapter.LabelPairSection.HinweisKind.ANFAHRT));
		this.adapter.add(new DienstDetailAdapter.LabelPairSection(getString(R.string.meindienst_hinweise_zu_kunden), new LabelPair[0], DienstDetailAdapter.LabelPairSection.HinweisKind.KUNDE_NOTIZ));
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Not attached to the container here; the fragment framework adds the returned view
		// itself.
		final View rootView = inflater.inflate(R.layout.fragment_mein_dienst, container, false);
		bindViews(rootView);

		// The header has no parent at inflation, hence the InflateParams suppression; it must
		// exist before onViewCreated adds it to the list.
		this.listHeader = inflater.inflate(R.layout.list_header_spaeterer_dienst, null, false);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Laufende Abfrage abbrechen.
		try {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so showData
			// never writes into a header that is being discarded; when no load is running the
			// field is null and the catch covers it.
			this.loadTask.cancel(true);
			this.loadTask = null;
		} catch (final NullPointerException e) {
			// Egal
		}

		// The header belongs to the destroyed view; onCreateView inflates a new one.
		this.listHeader = null;

		super.onDestroyView();
	}

	@Override
	public void onAction() {
		final ActionBar a = getNorlaniaActivity().getDefaultActionBar(true);

		// The Dienst name is the title only when it has non-blank text; otherwise the generic
		// string is used.
		String title = getString(R.string.allgemein_dienst);
		if (null != this.dienst) {
			final String nameCandidate = ValueUtils.nullToEmpty(this.dienst.name).trim();
			if (!nameCandidate.isEmpty()) {
				title = nameCandidate;
			}
		}
		CharSequence subtitle = null;
		if (null != this.dienst) {
			final String datumCandidate = ValueUtils.nullToEmpty(this.date).trim();
			// A blank date is passed as "", which makes buildSubtitle skip the date part.
			subtitle = buildSubtitle(this.dienst, (0 == datumCandidate.length() ? "" : datumCandidate));
		}
		ActionBarStyler.setTitles(a, title, subtitle, false);
	}

	@Override
	public final boolean isActionable() {
		// Always false, so the base screen treats this fragment as not actionable.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		final FragmentActivity activity = getActivity();
		// Registers as action bar listener only on a BaseActivity; other hosts get none.
		if (null != activity && activity instanceof BaseActivity) {
			final BaseActivity norlania = (BaseActivity) activity;
			norlania.setActionBarListener(this);
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is added before the adapter is set, and showData later fills its text views.
		this.mList.addHeaderView(this.listHeader);

		this.mList.setAdapter(this.adapter);
		this.adapter.syncExpansion(this.mList);
		// The adapter also handles clicks on section headers.
		this.mList.setOnHeaderClickListener(this.adapter);

		// onCreate asserts both values, and this check also keeps a load from starting without
		// them.
		if ((null != this.dienst) && (null != this.date)) {
			// A load that is still running, or whose result was not shown, is not started again.
			if (null == this.loadTask) {
				this.loadTask = new LoadDataTask();
				// doInBackground ignores its parameters, so an empty array is enough.
				this.loadTask.execute(new Void[0]);
			}
		}
	}

	/**
	 * Runs on the UI thread, and a null result changes nothing. Indexes refer to the section order
	 * set up in onCreate; section 0 is expanded once its items arrive.
	 */
	private void showData(final DetailData data) {
		if (null == data) {
			return;
		}

		((TextView) this.listHeader.findViewById(R.id.date)).setText(data.date);
		((TextView) this.listHeader.findViewById(R.id.car)).setText(data.car);
		((TextView) this.listHeader.findViewById(R.id.beginn_time)).setText(data.beginTime);
		((TextView) this.listHeader.findViewById(R.id.end_time)).setText(data.endTime);
		((TextView) this.listHeader.findViewById(R.id.station)).setText(data.station);
		((TextView) this.listHeader.findViewById(R.id.customer)).setText(data.customer);
		((TextView) this.listHeader.findViewById(R.id.hints)).setText(data.hints);

		// Section 0 is expanded right after it gets items, so the planning entries are visible at
		// once.
		this.adapter.replaceSection(0, new DienstDetailAdapter.TaetigkeitBadgeSection(getString(R.string.allgemein_planung), data.planningItems));
		this.adapter.expandSection(0, this.mList);
		this.adapter.replaceSection(2, new DienstDetailAdapter.SchluesselinfoSection(getString(R.string.schlüssel), data.keyItems));
		if (!NorlaniaApp.isLegacyMode()) {
			this.adapter.replaceSection(3, new DienstDetailAdapter.ZweigeteilterTitelSection(getString(R.string.meindienst_medikamente), data.medicationItems));
		}
		// Index 1 is replaced last; the index must match the birthday section added second in
		// onCreate.
		this.adapter.replaceSection(1, new DienstDetailAdapter.KundengeburtstagSection(getString(R.string.meindienst_geburtstage), data.birthdayItems));
	}

	/**
	 * Holt die Daten in einem AsyncTask.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, DetailData> {
		// Resources come from the activity taken at start, as the fragment may be detached before the load ends.
		private final FragmentActivity activity = getActivity();


		/**
		 * Puts the message first and the info text after it, with ", " only when both have text:
		 * message "A" and info "B" give "A, B", no message gives "B", and neither gives "", which
		 * doInBackground turns into null.
		 */
		private String buildDescription(final Dienst dienst, final String nachricht) {
			final StringBuilder description = new StringBuilder();

			if (DienstVorschauHelper.hatWert(nachricht)) {
				description.append(nachricht);
			}

			final String basics = DienstVorschauHelper.infoText(dienst, ", ", false, activity.getResources());
			if ((description.length() > 0) && (!basics.isEmpty())) {
				description.append(", ");
			}

			description.append(basics);

			return description.toString();
		}

		private void fillTimes(final DetailData data) {
			// Each time is formatted with the time suffix when it has text; a null or empty value
			// shows the no-entry string.
			data.beginTime = null != ValueUtils.nullIfEmpty(SpaetereDiensteZweiteEbeneFragment.this.dienst.dienstbeginn)
					? DateFormatter.formatTime(SpaetereDiensteZweiteEbeneFragment.this.dienst.dienstbeginn,
						activity.getString(R.string.allgemein_uhrzeitsuffix))
					: activity.getString(R.string.allgemein_keine_angabe);
			data.endTime = null != ValueUtils.nullIfEmpty(SpaetereDiensteZweiteEbeneFragment.this.dienst.dienstende)
					? DateFormatter.formatTime(SpaetereDiensteZweiteEbeneFragment.this.dienst.dienstende,
						activity.getString(R.string.allgemein_uhrzeitsuffix))
					: activity.getString(R.string.allgemein_keine_angabe);

			// anzVersorgungen is shown as is when non-empty; otherwise the no-entry string.
			data.customer = (null != SpaetereDiensteZweiteEbeneFragment.this.dienst.anzVersorgungen)
					&& !SpaetereDiensteZweiteEbeneFragment.this.dienst.anzVersorgungen.isEmpty()
							? SpaetereDiensteZweiteEbeneFragment.this.dienst.anzVersorgungen
							: activity.getString(R.string.allgemein_keine_angabe);
			// The station field shows the Dienst size as text, for example 3 becomes "3".
			data.station = String.valueOf(SpaetereDiensteZweiteEbeneFragment.this.dienst.size());
		}

		private void fillMedications(final DetailData data) {
			final String zeitpunktAnwendung = activity.getString(R.string.meindienst_medis_auf_station);

			// The returned array is modified in place below and then stored.
			final LabeledValues[] medications = KundenAuswahlBuilder.kundenFromDienst(SpaetereDiensteZweiteEbeneFragment.this.dienst);

			// Alle Eintraege erhalten dieselbe feste Beschriftung.
			for (int i = 0; i < medications.length; i++) {
				// Only the label changes; value and detail of each entry are kept.
				medications[i] = new LabeledValues(zeitpunktAnwendung, medications[i].value, medications[i].detail);
			}

			data.medicationItems = medications;
		}

		@Override
		protected DetailData doInBackground(final Void... notUsed) {
			// Started before any work and finished through fertig() just before the result is
			// returned, so the value passed to DauerCache covers the whole background load.
			final Dauer d = new Dauer("SpaetereDiensteZweiteEbeneFragment.LoadDataTask");

			final DetailData data = new DetailData();
			// The base context of the captured activity is handed to TaetigkeitsListeFactory.
			final Context context = activity.getBaseContext();

			// Zeiten
			fillTimes(data);

			// Date and car fall back to the no-entry string when hatWert rejects them.
			data.date = DienstVorschauHelper.hatWert(SpaetereDiensteZweiteEbeneFragment.this.date) ? SpaetereDiensteZweiteEbeneFragment.this.date
					: activity.getString(R.string.allgemein_keine_angabe);
			data.car = DienstVorschauHelper.hatWert(SpaetereDiensteZweiteEbeneFragment.this.dienst.fahrzeug)
					? SpaetereDiensteZweiteEbeneFragment.this.dienst.fahrzeug
					: activity.getString(R.string.allgemein_keine_angabe);

			data.hints = buildDescription(SpaetereDiensteZweiteEbeneFragment.this.dienst, SpaetereDiensteZweiteEbeneFragment.this.message);

			// Empty hints become null, so the header hint view is cleared instead of set to "".
			if (data.hints.isEmpty()) {
				data.hints = null;
			}

			// Planung
			data.planningItems = TaetigkeitsListeFactory.createDienstItems(context, SpaetereDiensteZweiteEbeneFragment.this.dienst);
			// Schlüssel
			data.keyItems = SchluesselAuswahlBuilder.schluesselFromDienst(SpaetereDiensteZweiteEbeneFragment.this.dienst);

			fillMedications(data);

			// The year template and the yesterday, today and tomorrow strings are resolved here
			// and handed to the builder.
			data.birthdayItems = BirthdayItemsBuilder.createBirthdayItems(SpaetereDiensteZweiteEbeneFragment.this.dienst,
					activity.getString(R.string.meindienst_schablone_jahre),
					activity.getString(R.string.allgemein_gestern),
					activity.getString(R.string.allgemein_heute),
					activity.getString(R.string.allgemein_morgen));

			DauerCache.update(d.fertig());

			return data;
		}

		@Override
		protected void onPostExecute(final DetailData result) {
			// loadTask is cleared only when the result is shown. If any check fails, it keeps its
			// value and onViewCreated starts no new load until onDestroyView resets it.
			if (!this.isCancelled()) {
				if (!SpaetereDiensteZweiteEbeneFragment.this.isRemoving()) {
					if (!isDetached()) {
						// Reached only when not cancelled, not being removed and not detached.
						Logger.getLogger().trace(7, "SpaetereDiensteZweiteEbeneFragment.LoadDataTask", "finishing");

						showData(result);
						SpaetereDiensteZweiteEbeneFragment.this.loadTask = null;
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts.
			Logger.getLogger().trace(7, "SpaetereDiensteZweiteEbeneFragment.LoadDataTask", "starting");
		}

	}

	@Override
	public String getScreenName() {
		// Fixed name returned for this screen.
		return "SpaetereDiensteZweiteEbeneFragment";
	}

}
