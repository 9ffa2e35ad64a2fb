/*
 * Runs a network check screen. When the view is created, a background task looks at Wi-Fi state
 * and the mobile network text. It then probes Google, the feelgood server and an optional customer
 * server, and reads the SIM state. The task packs everything into an immutable CheckResult, so the
 * UI thread only copies texts into views. updateStatus refills the shared statusAdapter in a fixed
 * order, adds a Firebase line built on the UI thread, colours the overall banner and sets the
 * home-screen widget icon to match. The customer server URL goes from newInstanceWithUrl through
 * the fragment arguments into the task's parameters.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import de.norlania.f3.activities.NetzpruefungActivity;
import de.norlania.chatlist.adapter.InternetStatusInfoAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.NetzpruefungWidget;
import de.norlania.f3.de.full.R;
import de.norlania.lib.view.CircularProgressIndicator;

import app.core.ChatController;
import app.helpers.ActionBarStyler;
import app.log.LogScope;
import app.log.Logger;
import net.dorraro.Services;
import app.policy.AndroidDevice.AvailabilityCheck;
import app.util.ValueUtils;

/**
 * Registered under AppTask.NETZPRÜFUNG. The bound view fields are filled by bindViews in
 * onCreateView, and the binding class nulls them on unbind, so code that runs after the view is
 * gone has to check them for null.
 */
public class SystemStatusInternetPruefenFragment extends BaseUnbindingScreen {

	@BindView(R.id.progress_indicator)
	protected CircularProgressIndicator mProgressIndicator;

	/**
	 * Hidden in onCreateView; updateStatus looks the same view up again through the activity to
	 * show or hide it.
	 */
	@BindView(R.id.systemstatus_internet_status_mobilfunk)
	protected TextView mInternetStatusText;

	@BindView(R.id.systemstatus_internet_status_booleans)
	protected ListView mList;

	/**
	 * Carries the results from the background thread to onPostExecute. kundenserverStatus is
	 * always built, reading unreachable when no URL was given, so hasKundenserver is what tells
	 * updateStatus whether that row belongs in the list.
	 */
	private static class CheckResult {
		final String message;
		final StatusItem globalStatus;
		final StatusItem wlanStatus;
		final StatusItem googleStatus;
		final StatusItem feelgoodStatus;
		final StatusItem kundenserverStatus;
		final boolean hasKundenserver;
		final StatusItem simStatus;

		public CheckResult(String message, StatusItem globalStatus,
				StatusItem wlanStatus, StatusItem googleStatus,
				StatusItem feelgoodStatus, boolean hasKundenserver,
				StatusItem kundenserverStatus, StatusItem simStatus) {
			this.message = message;
			this.globalStatus = globalStatus;
			this.wlanStatus = wlanStatus;
			this.googleStatus = googleStatus;
			this.feelgoodStatus = feelgoodStatus;
			this.hasKundenserver = hasKundenserver;
			this.kundenserverStatus = kundenserverStatus;
			this.simStatus = simStatus;
		}
	}

	/**
	 * Runs the probes one after another in doInBackground, so a full run waits for two attach
	 * calls, or three with a customer server, in sequence.
	 */
	private class ConnectivityCheckTask extends AsyncTask<String, Void, CheckResult> {
		// Resources come from the activity taken at start, as the fragment may be detached before the checks end.
		private final Context activity = getActivity();


		@Override
		@SuppressLint("SwitchIntDef")
		protected CheckResult doInBackground(String... params) {

			// Only the first parameter is read; onViewCreated passes exactly one, possibly null,
			// URL.
			final String kundenserverBaseUrl = params.length > 0 ? params[0] : null;

			// A null or empty URL gives false here. That skips the customer probe and makes the
			// feelgood probe decide the overall status.
			final boolean hasKundenserver = !ValueUtils.nullToEmpty(kundenserverBaseUrl).isEmpty();

			/* Status der Internetverbindung abfragen (wifi + data status) */

			boolean wlanAktiviert;
			wlanAktiviert = Services.getNetworkStatus().isWifi();

			final StatusItem wlanStatus = new StatusItem(wlanAktiviert,
					activity.getString(wlanAktiviert ? R.string.internet_prüfung_wlan_aktiviert
							: R.string.internet_prüfung_wlan_deaktiviert));

			// The country text from the network status is used as the mobile line's text.
			String mobilFunkStatusText = Services.getNetworkStatus().getCountry();

			/* Verbindung zum Mobilfunk-Netz */
			if (mobilFunkStatusText.equals("Daten abgeschaltet")
					|| mobilFunkStatusText.equals("Keine Daten")) {
			} else {
				// Any value other than the two no-data texts is placed into the mobile status
				// format string; those two are shown unchanged.
				mobilFunkStatusText = String
						.format(activity.getString(R.string.internet_prüfung_status_mobilfunk), mobilFunkStatusText);
			}

			/* Verbindung zu google */
			boolean googleTest = Services.getNetworkStatus().attach(
					"https://www.google.de/#num=1&as_occt=url&q="
							+ Math.floor(Math.random() * 1000), 5,
					AvailabilityCheck.GOOGLE);

			// Google reachability only appears as a list row; it never affects globalStatus.
			final StatusItem googleStatus = new StatusItem(googleTest,
					activity.getString(googleTest ? R.string.internet_prüfung_google_erreichbar
							: R.string.internet_prüfung_google_unerreichbar));

			/* Verbindung zu feelgood */
			boolean feelgoodTest = Services.getNetworkStatus().attach(
					"https://partner.vendor.example/feelgood/mobil/sa.xml", 5,
					AvailabilityCheck.NORLANIA);

			// This result drives globalStatus only when no customer server is configured.
			final StatusItem feelgoodStatus = new StatusItem(feelgoodTest,
					activity.getString(feelgoodTest ? R.string.internet_prüfung_feelgood_https_erreichbar
							: R.string.internet_prüfung_feelgood_https_unerreichbar));

			// Stays false without a customer server, so the item built below reads unreachable;
			// updateStatus leaves that row out in this case.
			boolean kundenserverTest = false;
			if (hasKundenserver) {
				kundenserverTest = Services.getNetworkStatus().attach(
						kundenserverBaseUrl + "/mobil/sa.xml", 5,
						AvailabilityCheck.NORLANIA);
			}

			final StatusItem kundenserverStatus = new StatusItem(kundenserverTest,
					activity.getString(kundenserverTest ? R.string.internet_prüfung_kundenserver_erreichbar
							: R.string.internet_prüfung_kundenserver_unerreichbar));

			// Runs on the background thread through the activity captured when the task was
			// created.
			TelephonyManager telEmpf = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);

			boolean simStatusOk = false;
			String simStatusText;
			// Only SIM_STATE_READY counts as ok. UNKNOWN and any state not listed fall through to
			// the unknown text with ok false.
			switch (telEmpf.getSimState()) {
			case TelephonyManager.SIM_STATE_ABSENT:
				simStatusText = activity.getString(R.string.internet_prüfung_sim_absent);
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				simStatusText = activity.getString(R.string.internet_prüfung_sim_network_locked);
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				simStatusText = activity.getString(R.string.internet_prüfung_sim_pin_required);
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				simStatusText = activity.getString(R.string.internet_prüfung_sim_puk_required);
				break;
			case TelephonyManager.SIM_STATE_READY:
				simStatusOk = true;
				simStatusText = activity.getString(R.string.internet_prüfung_sim_ready);
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
			default:
				simStatusText = activity.getString(R.string.internet_prüfung_sim_unknown);
				break;
			}

			final StatusItem simStatus = new StatusItem(simStatusOk, simStatusText);

			// Example: with a customer URL set and that server unreachable, the banner is red even
			// if feelgood answered.
			final StatusItem globalStatus;

			// Wir sind erfolgreich wenn der Kundenserver vorhanden und erreichbar ist.
			// Ist kein Kundenserver vorhanden reicht ein Test gegen Feelgood.
			if (hasKundenserver) {
				globalStatus = new StatusItem(kundenserverTest,
						kundenserverTest ? activity.getString(R.string.internet_prüfung_globaler_status_ok)
								: activity.getString(R.string.internet_prüfung_globaler_status_nicht_ok));
			} else {
				globalStatus = new StatusItem(feelgoodTest,
						feelgoodTest ? activity.getString(R.string.internet_prüfung_globaler_status_ok)
								: activity.getString(R.string.internet_prüfung_globaler_status_nicht_ok));
			}

			/* alle texte weitergeben ui künmer um nichts */
			return new CheckResult(mobilFunkStatusText, globalStatus, wlanStatus,
					googleStatus, feelgoodStatus, hasKundenserver, kundenserverStatus, simStatus);
		}

		/**
		 * Runs on the UI thread; updateStatus drops the result if the views were already unbound.
		 */
		@Override
		protected final void onPostExecute(CheckResult result) {
			updateStatus(result);
		}
	}

	/**
	 * One row of the status list: a pass/fail flag and its label text. It is also used for the
	 * overall banner, whose colour follows ok.
	 */
	public static class StatusItem {
		public final boolean ok;
		public final String text;

		public StatusItem(boolean ok, String text) {
			this.ok = ok;
			this.text = text;
		}
	}

	/**
	 * Created in onCreate. updateStatus clears and refills it for each result.
	 */
	private InternetStatusInfoAdapter statusAdapter;

	/**
	 * Hands the screen's task id to the base class.
	 */
	public SystemStatusInternetPruefenFragment() {
		super(AppTask.NETZPRÜFUNG);
	}

	/**
	 *
	 * @return the firebase status or null if it should not be shown
	 */
	private StatusItem fetchFirebaseStatus() {
		final LogScope showFirebaseStatus = Logger.getLogger()
				.scope(4, "SystemStatusInternetPruefenFragment.getFirebaseStatus");

		// Returns null at the first of three gates, checked in this order: Firebase disabled in
		// the app, training mode, tracking off. Only after all three pass is the chat controller
		// queried.
		if (!NorlaniaApp.getInstance().isFirebaseEnabled()) {
			/* A firebase status should NOT be shown */
			return null;
		}

		@StringRes
		final int labelResId;
		if (NorlaniaApp.getInstance().getCore().isTraining()) {
			// Die Firebase Anbindung darf nur nicht im Schulungsmodus angezeigt werden
			/* force removing firebase statusitem if we are in schulungsmode */
			showFirebaseStatus.info("Schulungsmodus");

			return null;
		}

		if (!NorlaniaApp.getInstance().getCore().isTracking()) {
			// Firebase not initialized. Do not show a Firebase Status Line.
			showFirebaseStatus.info("Firebase not initialized");
			return null;
		}

		final ChatController chat = NorlaniaApp.getInstance().getCore().getState();
		// isReady becomes the row's ok flag; isEnabled is only logged.
		final boolean connected = chat.isReady();
		showFirebaseStatus.info("Authenticated: " + chat.isEnabled());
		if (!connected) {
			showFirebaseStatus.warn("Disconnected");
		} else {
			showFirebaseStatus.info("Connected");
		}
		labelResId = R.string.internet_prüfung_firebase_connection;

		// Uses getString, so it relies on being called from updateStatus while the fragment is
		// attached.
		return new StatusItem(connected, getString(labelResId));
	}

	/**
	 * Fills every result view from one CheckResult; it is called only from onPostExecute.
	 */
	private void updateStatus(CheckResult statusResult) {

		// A null indicator means the views were unbound, so a late result is ignored.
		if (mProgressIndicator == null) {
			return;
		}

		/* remove the waiting Interface */
		mProgressIndicator.pause();

		/* run animation */
		mProgressIndicator
				.animate()
				.alpha(0.0f)
				.setDuration(
						getResources().getInteger(
								R.integer.animation_short_duration));
		mProgressIndicator
				.animate()
				.alpha(0.0f)
				.setDuration(
						getResources().getInteger(
								R.integer.animation_short_duration));

		// The same view as mInternetStatusText, here fetched through the activity.
		final TextView mobilfunkStatus = (TextView) getActivity().findViewById(
				R.id.systemstatus_internet_status_mobilfunk);

		// A null result only fades the spinner and leaves the banner and list unchanged.
		if (statusResult != null) {
			mobilfunkStatus.setVisibility(View.VISIBLE);
			// A null message hides the mobile line again right after it was made visible.
			if (statusResult.message != null) {
				mobilfunkStatus.setText(statusResult.message);
			} else {
				mobilfunkStatus.setVisibility(View.GONE);
			}

			// Das große gesamtergebnis aufbauen
			TextView statusInfo = (TextView) getActivity().findViewById(
					R.id.systemstatus_internet_status_info);
			// Green or red banner from globalStatus.ok, with white text in both cases.
			statusInfo.setBackground(statusResult.globalStatus.ok ? new ColorDrawable(ContextCompat.getColor(getContext(),
					R.color.green)) : new ColorDrawable(ContextCompat.getColor(getContext(),
					R.color.red)));
			statusInfo.setText(statusResult.globalStatus.text);
			statusInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

			// Cleared first so that a new result replaces the rows instead of appending to them.
			// The order is WLAN, Google, feelgood, customer server if set, Firebase if shown, SIM,
			// which gives four to six rows.
			statusAdapter.clear();
			statusAdapter.add(statusResult.wlanStatus);
			statusAdapter.add(statusResult.googleStatus);
			statusAdapter.add(statusResult.feelgoodStatus);

			if (statusResult.hasKundenserver) {
				statusAdapter.add(statusResult.kundenserverStatus);
			}

			final StatusItem firebaseStatus = this.fetchFirebaseStatus();
			if (firebaseStatus != null) {
				statusAdapter.add(firebaseStatus);
			}

			statusAdapter.add(statusResult.simStatus);

			// The adapter is filled even if the list is unbound; it is only attached when the view
			// exists.
			if (mList != null) {
				mList.setAdapter(statusAdapter);
			}

			// Widget-Symbol an das Gesamtergebnis anpassen
			int imageId = statusResult.globalStatus.ok ? R.drawable.internetok_launcher
					: R.drawable.internetok_not_ok;

			// The widget icon follows the same overall flag as the banner.
			updateWidget(getContext(), imageId);

			statusAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a new RemoteViews with only the icon set and pushes it to all instances of
	 * NetzpruefungWidget through the provider's ComponentName.
	 */
	private void updateWidget(Context context, int id) {
		ComponentName thisWidget = new ComponentName(context, NetzpruefungWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.netzpruefung_widget);
		updateViews.setImageViewResource(R.id.netzpruefung_widget_icon, id);
		manager.updateAppWidget(thisWidget, updateViews);
	}

	/**
	 * Argument key written by newInstanceWithUrl and read in onViewCreated.
	 */
	private static final String KUNDENSERVER_BASE_URL_KEY = "KUNDENSERVER_BASE_URL_KEY";

	/**
	 * Sets no arguments, so the check runs without a customer server.
	 */
	public static SystemStatusInternetPruefenFragment newInstance() {
		return new SystemStatusInternetPruefenFragment();
	}

	/**
	 * A null or empty URL ends up behaving like newInstance, because doInBackground treats both as
	 * no server.
	 */
	public static SystemStatusInternetPruefenFragment newInstanceWithUrl(
			String kundenserverBaseUrl) {
		SystemStatusInternetPruefenFragment fragment = new SystemStatusInternetPruefenFragment();
		Bundle args = new Bundle();
		args.putString(KUNDENSERVER_BASE_URL_KEY, kundenserverBaseUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the view exists, so it survives view recreation and is only refilled by
		// updateStatus.
		statusAdapter = new InternetStatusInfoAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(
				R.layout.fragment_systemstatus_internet_pruefen,
				container, false);
		bindViews(view);

		// INVISIBLE keeps the line's space in the layout until a result decides whether to show
		// it.
		mInternetStatusText.setVisibility(View.INVISIBLE);

		return view;
	}

	@Override
	public void onAction() {
		// Does nothing when there is no BaseActivity.
		final BaseActivity norlaniaActivity = getNorlaniaActivity();
		if (norlaniaActivity == null) {
			return;
		}

		// Bei Netzprüfung gibt es keine eigene Actionbar.
		// In allen anderen Fällen wird sie gesetzt.
		if (norlaniaActivity instanceof NetzpruefungActivity) {
			norlaniaActivity.hideActionBar();
		} else {
			final ActionBar actionBar = norlaniaActivity.getDefaultActionBar(true);
			ActionBarStyler.setTitle(actionBar,
					getString(R.string.systemstatus_internet_pruefen_titel));
			ActionBarStyler.setSubtitle(actionBar, null);
		}
	}

	/**
	 * True when there is no BaseActivity or it is a NetzpruefungActivity, which is the same case
	 * in which onAction hides the bar.
	 */
	@Override
	public final boolean isActionable() {
		final BaseActivity norlaniaActivity = getNorlaniaActivity();
		return norlaniaActivity == null || norlaniaActivity instanceof NetzpruefungActivity;
	}

	@Override
	public void onStart() {
		super.onStart();
		final BaseActivity norlaniaActivity = getNorlaniaActivity();
		// Registers this fragment as the activity's action bar listener before the bar state is
		// applied.
		norlaniaActivity.setActionBarListener(this);
		onAction();
	}

	/**
	 * Starts the spinner and a new check every time the view is created.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onAction();
		mProgressIndicator.showLoading();

		final Bundle arguments = getArguments();
		final String kundenserverBaseUrl = (arguments != null) ? arguments
				.getString(KUNDENSERVER_BASE_URL_KEY) : null;

		final ConnectivityCheckTask task = new ConnectivityCheckTask();
		// The task is handed to the base class under this name before it starts.
		registerTask("NETZ_PRÜFEN_TASK", task);
		// The customer URL, possibly null, becomes params[0] in doInBackground.
		task.execute(kundenserverBaseUrl);
	}

	@Override
	public String getScreenName() {
		return "SystemStatusInternetPrüfenFragment";
	}
}
