/*
 * Gives the current Dienst back as soon as its view is created and shows the progress on a loading
 * splash. discardDienst asks the presenter to discard. On success it shows success, calls
 * deleteMessage for the employee's mid, restarts the session state and logs it out, then signals
 * AppHandler that the service was released. On failure, a non-cancellable dialog offers a retry,
 * which runs discardDienst again, or a cancel, which pops this screen off the back stack.
 */
package de.norlania.f3.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import de.norlania.state.app.AppHandler;
import de.norlania.f3.activities.host.HostedScreen;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.lib.view.CircularProgressLoadingSplashscreen;

import app.core.ResultCallback;
import app.core.SessionService;

/**
 * Tritt in Kraft, wenn Dienst verworfen wird
 *
 */
public class DienstZurueckgebenFragment extends BaseUnbindingScreen implements HostedScreen {

	@BindView(R.id.loading_splash)
	protected CircularProgressLoadingSplashscreen loadingSplash;

	public DienstZurueckgebenFragment() {
		super(AppTask.STRASSE);
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		getNorlaniaActivity().resetToolbar();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		final View rootView =
				inflater.inflate(R.layout.fragment_dienstzurueckgeben, container, false);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onAction() {
		if (getNorlaniaActivity() != null) {
			getNorlaniaActivity().resetToolbar();
		}
	}

	@Override
	public boolean isActionable() {
		return false;
	}

	@Override
	public boolean handleBackPress() {
		return true;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final SessionService sess = NorlaniaApp.getInstance().getCore();
		if (sess != null) {
			final Dienstauftrag d = sess.getOrder();

			// An order without Tätigkeiten gets its own loading text. Only the text changes; the
			// discard runs the same way.
			if (d.taetigkeiten().length == 0) {
				this.loadingSplash.setDescriptionTextLoading(getString(R.string.ungeplant_zurueckgeben_info));
			}
		}

		// The discard starts right away, so opening this screen already gives the Dienst back.
		discardDienst();
	}

	@Override
	public String getFragmentTag() {
		return "DienstZurueckgebenFragment";
	}

	@Override
	public String getScreenName() {
		return getFragmentTag();
	}

	private void onCancelClicked(final DialogInterface dialogInterface, final int which) {
		dialogInterface.dismiss();
		// Cancelling pops this screen and returns to the previous back-stack entry without another
		// discard attempt.
		getFragmentManager().popBackStack();
	}

	private void discardDienst() {
		this.loadingSplash.showLoading();

		// Each call, including each retry, sends a new discard request and shows the loading state
		// again.
		getPresenter().discard(new ResultCallback() {

			@Override
			public void fehler() {
				showDiscardFailedDialog();
			}

			@Override
			public void onSuccess() {
				DienstZurueckgebenFragment.this.loadingSplash.showSuccess();

				final SessionService a_session =
						NorlaniaApp.getInstance().getCore();

				// The session state steps run only when a session exists; onServiceReleased runs
				// either way.
				if (a_session != null) {
					a_session.getState().deleteMessage(a_session.getEmployee()
							.getMid(), "");
					a_session.getState().onStart();
					a_session.getState().logout();
				}

				AppHandler.getInstance().onServiceReleased();
			}

		});

	}

	/**
	 * Zeigt nach fehlgeschlagenem Verwerfen einen Dialog zum erneuten Versuch
	 * oder Abbrechen.
	 */
	private void showDiscardFailedDialog() {
		this.loadingSplash.showFailure();

		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

		// The dialog cannot be cancelled, so it can only be left through retry or cancel.
		dialog.setCancelable(false);

		dialog.setTitle(R.string.drawer_dienst_verwerfen_titel);
		dialog
				.setMessage(getString(R.string.drawer_dienst_verwerfen_fehlgeschlagen));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.drawer_dienst_verwerfen_erneut),
				(dialogInterface, i) -> {
					DienstZurueckgebenFragment.this.onRetryClicked(dialogInterface, i);
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.allgemein_abbrechen),
				(dialogInterface, i) -> {
					DienstZurueckgebenFragment.this.onCancelClicked(dialogInterface, i);
				});

		dialog.show();

	}

	private void onRetryClicked(final DialogInterface dialogInterface, final int which) {
		// Dismissing first keeps the failed dialog from staying beneath a new one if the retry
		// fails again.
		dialogInterface.dismiss();
		discardDienst();
	}

}
