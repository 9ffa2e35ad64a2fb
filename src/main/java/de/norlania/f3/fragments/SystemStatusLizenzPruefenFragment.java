/*
 * Runs a license check screen. When the view is created, it shows a spinner and hands the
 * presenter a MessageHandler. That handler's callbacks write into one shared LicenseResult and
 * pass it to showResult. Each callback that reports an outcome sets a title, and may set the
 * success flag and hint lines. showResult fades the spinner, colours the result banner and lists
 * the hints through the adapter created in onCreate.
 */
package de.norlania.f3.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import de.norlania.chatlist.adapter.LizenzHinweiseAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.TextValue;
import de.norlania.lib.view.CircularProgressIndicator;

import app.core.MessageHandler;
import app.helpers.ActionBarStyler;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with AppTask.KEIN_TASK; isActionable is false, but onViewCreated still calls onAction
 * to set the title.
 */
public class SystemStatusLizenzPruefenFragment extends BaseUnbindingScreen {

	@BindView(R.id.progress_indicator)
	protected CircularProgressIndicator mProgressIndicator;

	@BindView(R.id.systemstatus_lizenz_info_ergebnis)
	protected TextView lizenzInfoErgebnis;

	/**
	 * success stays false unless a callback sets it. hints stays null in onReceive and finish, and
	 * showResult then leaves the hint list as it was.
	 */
	private static class LicenseResult {

		public String title;
		public boolean success;
		public String[] hints;

	}

	public SystemStatusLizenzPruefenFragment() {
		super(AppTask.KEIN_TASK);
	}

	private LizenzHinweiseAdapter adapter;

	public static final String TAG = SystemStatusLizenzPruefenFragment.class
			.getSimpleName();

	public static SystemStatusLizenzPruefenFragment newInstance() {
		SystemStatusLizenzPruefenFragment fragment = new SystemStatusLizenzPruefenFragment();
		return fragment;
	}

	/**
	 * All callbacks write into the one LicenseResult created here for this request.
	 */
	private void requestLicenseCheck() {
		mProgressIndicator.showLoading();

		final LicenseResult licenseCheckResult = new LicenseResult();

		getPresenter().onReceived(new MessageHandler() {

			@Override
			public void reset() {
				// Device blocked: red banner with a single inform hint.
				licenseCheckResult.title = getString(R.string.dialog_description_handygesperrt);
				licenseCheckResult.hints = new String[] { getString(R.string.lizenz_prüfung_hinweis_pdl_informieren) };

				showResult(licenseCheckResult);
			}

			@Override
			public void onUpdate(String handynummer, String fallbackHandynummer, TextValue file) {
				// Valid license with a phone-number hint filled with both numbers: green banner,
				// two hints.
				licenseCheckResult.title = getString(R.string.lizenz_prüfung_ergebnis_lizenz_gueltig);
				licenseCheckResult.success = true;

				List<String> hints = new ArrayList<>();
				hints.add(String.format(getString(R.string.lizenz_prüfung_hinweis_falsche_rufnummer),
						handynummer, fallbackHandynummer));
				hints.add(getString(R.string.lizenz_prüfung_hinweis_pdl_informieren));
				licenseCheckResult.hints = hints.toArray(new String[hints.size()]);

				showResult(licenseCheckResult);
			}

			@Override
			public void onReceive(TextValue file) {
				// Valid license with no hints: green banner only.
				licenseCheckResult.title = getString(R.string.lizenz_prüfung_ergebnis_lizenz_gueltig);
				licenseCheckResult.success = true;

				showResult(licenseCheckResult);
			}

			@Override
			public void onNotify(String handynummer, TextValue file) {
				// Invalid license for the given number: red banner, three hints.
				licenseCheckResult.title = getString(R.string.lizenz_prüfung_ergebnis_lizenz_ungueltig);

				List<String> hints = new ArrayList<>();
				hints.add(String.format(getString(R.string.lizenz_prüfung_hinweis_lizenz_ungueltig),
						handynummer));
				hints.add(getString(R.string.lizenz_prüfung_hinweis_keine_rufnummer));
				hints.add(getString(R.string.lizenz_prüfung_hinweis_pdl_informieren));
				licenseCheckResult.hints = hints.toArray(new String[hints.size()]);

				showResult(licenseCheckResult);
			}

			@Override
			public void finish() {
				// Transfer failed: red banner and no hints.
				licenseCheckResult.title = getString(R.string.lizenz_prüfung_ergebnis_datenuebertragung_fehlgeschlagen);

				showResult(licenseCheckResult);
			}

			@Override
			public void onMessage(String requiredInstallationId, String currentInstallationId, TextValue file) {
				// Invalid license: the required and current installation ids each fill one hint,
				// followed by the inform hint.
				licenseCheckResult.title = getString(R.string.lizenz_prüfung_ergebnis_lizenz_ungueltig);

				List<String> hints = new ArrayList<>();

				hints.add(String.format(getString(R.string.lizenz_prüfung_hinweis_lizenz_ungueltig),
						requiredInstallationId));
				hints.add(String.format(getString(R.string.lizenz_prüfung_hinweis_lizenz_abgelaufen),
						currentInstallationId));
				hints.add(getString(R.string.lizenz_prüfung_hinweis_pdl_informieren));
				licenseCheckResult.hints = hints.toArray(new String[hints.size()]);

				showResult(licenseCheckResult);
			}

			// confirm, load and show do not touch the screen, so the spinner keeps running if only
			// these arrive.
			@Override
			public void confirm() {
			}

			@Override
			public void load() {
			}

			@Override
			public void show(String info) {
			}

		});
	}

	/**
	 * Returns early once the views are unbound, which also skips updating the hint list.
	 */
	private void showResult(LicenseResult result) {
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

		if (lizenzInfoErgebnis != null) {
			// A null title hides the banner instead of colouring it.
			if (result.title != null) {
				lizenzInfoErgebnis.setBackground(result.success ? new ColorDrawable(
						ContextCompat.getColor(getContext(),
								R.color.green)) : new ColorDrawable(
						ContextCompat.getColor(getContext(), R.color.red)));
				lizenzInfoErgebnis.setText(result.title);
				lizenzInfoErgebnis
						.setTextColor(ContextCompat.getColor(getContext(),
								R.color.white));
			} else {
				lizenzInfoErgebnis.setVisibility(View.GONE);
			}
		}

		// Null hints leave the adapter's earlier rows in place.
		if (result.hints != null) {
			adapter.clear();
			adapter.addAll(result.hints);

			// The hint list is not a bound field; it is found through the activity, so the
			// fragment must still be attached.
			final ListView lizenzInfoHinweise = (ListView) getActivity().findViewById(R.id.systemstatus_lizenz_info_hinweise);

			lizenzInfoHinweise.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here, before onViewCreated starts the check that fills it.
		adapter = new LizenzHinweiseAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_systemstatus_lizenz_pruefen, container,
				false);
		bindViews(view);

		return view;
	}

	@Override
	public void onAction() {
		final BaseActivity norlaniaActivity = getNorlaniaActivity();
		if (norlaniaActivity == null) {
			return;
		}

		final ActionBar actionBar = norlaniaActivity.getDefaultActionBar(true);
		ActionBarStyler.setTitle(actionBar,
				getString(R.string.systemstatus_lizenz_pruefen_titel));
		ActionBarStyler.setSubtitle(actionBar, null);
	}

	@Override
	public final boolean isActionable() {
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Sets the title, then starts a new license check each time the view is created.
		onAction();

		requestLicenseCheck();
	}

	@Override
	public String getScreenName() {
		return "SystemStatusLizenzPrüfenFragment";
	}

}
