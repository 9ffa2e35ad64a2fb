/*
 * Frame for the desktop view of the Bildseite, run mainly from onResume: it puts a new
 * BildseiteInhaltDesktopFragment into the content container and adds a scroll listener that shows
 * a small header overlay once the content is scrolled far enough. It also controls the exit
 * warning of a BildseiteZeitFuerKundeActivity host: on resume it is on unless the task type is WG,
 * and on pause it is turned off. When the arguments carry ZFK_FORTSETZEN, onViewCreated shows an
 * OK dialog whose action resumes the stored interruption.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteZeitFuerKundeActivity;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.Unterbrechung;

/**
 * Rahmen-Fragment fuer die Desktopansicht der Bildseite, in welches das
 * Fragment mit den Inhalten eingebettet wird.
 */
public class BildseiteRahmenDesktopFragment extends BildseiteRahmenZeitenFragment {

	@BindView(R.id.content)
	protected FrameLayout m_content;

	/**
	 * Replaced on every onResume by setupContent.
	 */
	private BildseiteInhaltDesktopFragment contentFragment;

	private void setupContent() {
		// Runs from onResume, so each resume replaces whatever content sits in R.id.content.
		contentFragment = BildseiteInhaltDesktopFragment.newInstance();
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, contentFragment, "BildseiteInhaltDesktopFragment");
		ft.commit();

		// ScrollListener fuer Overlay
		m_content.getViewTreeObserver().addOnScrollChangedListener(
			new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					// Scroll changes are ignored unless the fragment is in the foreground and
					// visible, and the first child of the content must be a ScrollView.
					if (isInForeground() && isVisible()) {
						View contentRoot = m_content.getChildAt(0);
						if (contentRoot instanceof ScrollView) {
							ScrollView sv = (ScrollView) contentRoot;
	
							BildseiteActivity activity = getBildseiteActivity();
							if (activity == null) {
								return;
							}
	
							float mainHeaderSize = getResources().getDimension(
								R.dimen.desktop_header_height);
							// Distance left after the activity's header height; e.g. with a
							// dimension of 200 px and a header height of 56 the overlay shows once
							// scrollY reaches 144.
							float mainHeaderToFade = mainHeaderSize - activity.getHeaderHeight();
							if (m_smallHeaderContainerOverlay != null) {
								if (-sv.getScrollY() <= -mainHeaderToFade
									&& activity.isPaused()) {
									m_smallHeaderContainerOverlay.setVisibility(View.VISIBLE);
									final boolean hasTargetTime = hasTargetTime();
									// Without a target time the small target-time overlay is
									// hidden; this branch never shows it again.
									if (!hasTargetTime && m_targetTimeSmallOverlay != null) {
										m_targetTimeSmallOverlay.setVisibility(View.GONE);
									}
								}
								else {
									m_smallHeaderContainerOverlay.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			});
		// Sets the header offset to 0 through the base class.
		updateHeaderOffset(0.0F, this);
	}

	/**
	 * Erzeugt eine neue Instanz dieses Fragments.
	 *
	 * @return eine neue Instanz dieses Fragments
	 */
	public static BildseiteRahmenDesktopFragment newInstance() {
		return new BildseiteRahmenDesktopFragment();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bildseite_desktop, container, false);
		bindViews(view);

		return view;
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Warning on exit is off while paused.
		updateActivityTimer(false);
	}

	private void updateActivityTimer(boolean set) {
		BildseiteActivity activity = getBildseiteActivity();
		if (activity instanceof BildseiteZeitFuerKundeActivity) {
			((BildseiteZeitFuerKundeActivity) activity).setWarnOnExit(set);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		setupContent();

		NorlaniaSimpleStorage facStorage = new NorlaniaSimpleStorage(getContext());
		// The action bar saved flag is reset in storage on every resume.
		facStorage.setActionBarSaved(false);

		// Stays true for other hosts, but updateActivityTimer only acts on a
		// BildseiteZeitFuerKundeActivity, so it has no effect there.
		boolean zfkWarnen = true;
		BildseiteActivity activity = getBildseiteActivity();
		if (activity instanceof BildseiteZeitFuerKundeActivity) {
			// The warning is switched off here and then set by updateActivityTimer below, ending
			// up on unless the task type is WG.
			zfkWarnen = !TaetigkeitsTyp.WG.equals(((BildseiteZeitFuerKundeActivity) activity).getTaetigkeitsTyp());
			((BildseiteZeitFuerKundeActivity) activity).setWarnOnExit(false);
		}
		updateActivityTimer(zfkWarnen);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Bundle arguments = this.getArguments();
		// getBoolean yields false when the key is missing, so no dialog is shown then.
		if (arguments != null && arguments.getBoolean("ZFK_FORTSETZEN")) {
			InfoDialogs.createOkDialogWithAction(
				getContext(),
				null,
				getString(R.string.dialog_description_zfk_fortsetzen),
				new InfoDialogFragment.ButtonCallback() {
					@Override
					public void onClick(DialogFragment caller) {
						Activity activity = getBildseiteActivity();
						if (activity instanceof BadgeTaetigkeitSource) {
							// Clearing the flag in the same arguments bundle keeps the dialog from
							// showing again when the view is recreated.
							arguments.putBoolean("ZFK_FORTSETZEN", false);
							BadgeTaetigkeitSource tSrc = (BadgeTaetigkeitSource) activity;
							// The interruption is looked up by the tid of the host's Taetigkeit;
							// without one nothing is started.
							Unterbrechung unterbrechung = NorlaniaApp.getInstance().getCore().
										getMessageFactory().findUnterbrechungByTaetigkeit(
											tSrc.getTaetigkeit().tid);
							if (unterbrechung != null) {
								final Intent intent = BildseiteZeitFuerKundeActivity
									.createResumeIntent(activity, unterbrechung);
								// CLEAR_TOP with SINGLE_TOP reuses an existing instance in the
								// task and finishes the activities above it.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								BildseiteRahmenDesktopFragment.this.startActivity(
									intent);
								activity.overridePendingTransition(
									R.anim.zoom_strasse_zu_bilderseite,
									R.anim.dim);
							}
						}
					}
				}).show(getFragmentManager(), "dialog");
		}
	}
}
