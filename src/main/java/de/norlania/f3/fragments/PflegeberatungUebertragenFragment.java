/*
 * Wizard step that transfers a Pflegeberatung and shows the progress with an indicator, a status
 * text, a retry button and a floating action button. Each time the view state is restored, the
 * object stored under "ARG_PFLEGEBERATUNG" is sent through EntryService.transferCarePlan. On
 * success the button opens PflegeberatungSignatureFragment in an AppInAppActivity. On error the
 * retry button is shown and the action button is bound to applyDialogArgs(null). onResume runs
 * after that restore and uses the stored record for the activity's TaetigkeitsId to decide the
 * dialog arguments and whether the dialog is enabled.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.Pflegeberatung.Uebertragungsstatus;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.lib.view.CircularProgressIndicator;
import de.norlania.lib.view.ExtendedFloatingActionButton;

import app.android.ViewUtilsKt;
import app.resources.ViewIds;
import app.core.EntryService;
import app.core.SessionService;

import kotlin.Unit;

/**
 * Fragment, das den Übertragungsdialog für eine Pflegeberatung anzeigt. Zeigt, je nach Status der
 * Übertragung, den passenden Text + Einstellungen an.
 *
 */
public final class PflegeberatungUebertragenFragment extends WizardStepFragment {
    /**
     * Instances should come from this factory; the constructor is public only so the fragment
     * can be re-instantiated.
     */
    public static final Factory FACTORY = new Factory();

    public PflegeberatungUebertragenFragment() {
        // The title string resource is handed to WizardStepFragment.
        super(de.norlania.f3.de.full.R.string.pflegeberatung_speichern_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(de.norlania.f3.de.full.R.layout.fragment_pflegeberatung_uebertragen, container, false);
    }

    @Override
    public void resetState() {
    }

    /**
     * Ermittelt den aktuellen Übertragungsstatus der Pflegeberatung und öffnet ggf. den passenden
     * Fragment-Dialog neu.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Only an activity that implements TaetigkeitsIdProvider supplies an id. Otherwise the id
        // is null and onResume stops here.
        final TaetigkeitsIdProvider taetigkeitsIdProvider = getActivity() instanceof TaetigkeitsIdProvider ? (TaetigkeitsIdProvider) getActivity() : null;
        TaetigkeitsId taetigkeitsId = taetigkeitsIdProvider != null ? taetigkeitsIdProvider.getTaetigkeitsId() : null;

        if (taetigkeitsId == null) {
            return;
        }

        // Each lookup step can yield null: core not ready, no DAO, or no stored record. A null
        // status is not MIT_UNTERSCHRIFT, so it falls through to the argument-based branch.
        final SessionService session = NorlaniaApp.getCoreIfReady();
        final CupboardDao cupboardDao = session != null ? session.getMessageFactory() : null;
        final Pflegeberatung dbPflegeberatung = cupboardDao != null ? cupboardDao.findPflegeberatung(taetigkeitsId) : null;
        final Uebertragungsstatus übertragungsstatus = dbPflegeberatung != null ? dbPflegeberatung.getübertragungsstatus() : null;

        // Bereits mit Unterschrift übertragen: gespeicherte Pflegeberatung an den Dialog übergeben.
        if (übertragungsstatus == Uebertragungsstatus.MIT_UNTERSCHRIFT) {
            final Bundle args = new Bundle();
            // The stored record goes under the same key that the else branch and
            // onViewStateRestored read from the arguments.
            args.putParcelable("ARG_PFLEGEBERATUNG", dbPflegeberatung);
            applyDialogArgs(args);
        }
        else {
            final Bundle arguments = getArguments();
            if (arguments == null) {
                return;
            }
            final Pflegeberatung pflegeberatung = arguments.getParcelable("ARG_PFLEGEBERATUNG");
            if (pflegeberatung == null) {
                return;
            }

            // The dialog ends up enabled only when the argument's status is OHNE_UNTERSCHRIFT. For
            // example, a null status in the argument leads to setDialogEnabled(false) right after
            // the true.
            setDialogEnabled(true);
            if(pflegeberatung.getübertragungsstatus() == Uebertragungsstatus.OHNE_UNTERSCHRIFT) {
                applyDialogArgs(null);
            } else {
                setDialogEnabled(false);
            }
        }
    }

    /**
     * Startet das speichern
     *
     * @param pflegeberatung Pflegeberatung
     */
    private void startSave(final Pflegeberatung pflegeberatung) {
        ((CircularProgressIndicator) getView().findViewById(ViewIds.circularProgressIndicator)).showLoading();
        ((TextView) getView().findViewById(ViewIds.textViewState)).setText(de.norlania.f3.de.full.R.string.pflegeberatung_speichern_hint);
        // Retry stays hidden while a transfer is running.
        ViewUtilsKt.setVisible(getView().findViewById(ViewIds.retryButton), false);
        final ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) getView().findViewById(ViewIds.extendedFloatingActionButton);
        if (button != null) {
            // The button is disabled so it cannot be pressed during the transfer. Either callback
            // enables it again.
            button.setEnabled(false);
        }
        // If no EntryService is returned, the loading state stays as it is and the button remains
        // disabled.
        final EntryService core = NorlaniaApp.getFragmentHelper(this);
        if (core != null) {
            // The first lambda handles success and receives the transferred object. The second
            // handles failure. Both return Unit.INSTANCE, as the Kotlin function types require.
            core.transferCarePlan(pflegeberatung, pflegeberatung1 -> {
                final View successView = getView();
                // The callback can arrive after the view has been destroyed. In that case nothing
                // is updated.
                if (successView == null) {
                    return Unit.INSTANCE;
                }
                final CircularProgressIndicator indicator = (CircularProgressIndicator) (successView == null ? null
                        : successView.findViewById(ViewIds.circularProgressIndicator));
                if (indicator != null) {
                    indicator.showSuccess();
                }
                ((TextView) getView().findViewById(ViewIds.textViewState)).setText(de.norlania.f3.de.full.R.string.pflegeberatung_speichern_success_hint);
                final ExtendedFloatingActionButton successButton = (ExtendedFloatingActionButton) getView().findViewById(ViewIds.extendedFloatingActionButton);
                if (successButton != null) {
                    successButton.setEnabled(true);
                }
                // After success the dialog is enabled and the button is rebound to open the
                // signing screen.
                setDialogEnabled(true);
                ((ExtendedFloatingActionButton) getView().findViewById(ViewIds.extendedFloatingActionButton)).setOnClickListener(view -> {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        final String name = PflegeberatungSignatureFragment.class.getName();
                        final Bundle bundle = new Bundle();
                        // This passes the argument object captured by startSave, not the callback
                        // value pflegeberatung1. "AR_" is the key PflegeberatungSignatureFragment reads.
                        bundle.putParcelable("AR_PFLEGEBERATUNG", pflegeberatung);
                        // Signing is always allowed when this screen is opened from a successful
                        // transfer.
                        bundle.putBoolean("ARG_UNTERSCHREIBEN_ERLAUBT", true);
                        // AppInAppActivity hosts the fragment given by its class name, with the
                        // bundle as its arguments.
                        activity.startActivity(AppInAppActivity.launcher.createIntent(activity, name, bundle));
                        // A custom transition replaces the default activity animation.
                        activity.overridePendingTransition(de.norlania.f3.de.full.R.anim.app_in_app, de.norlania.f3.de.full.R.anim.pop_into_background);
                    }
                });
                return Unit.INSTANCE;
            }, () -> {
                // Same guard as on success: a destroyed view is left untouched.
                if (getView() == null) {
                    return Unit.INSTANCE;
                }
                ((CircularProgressIndicator) getView().findViewById(ViewIds.circularProgressIndicator)).showError();
                ((TextView) getView().findViewById(ViewIds.textViewState)).setText(de.norlania.f3.de.full.R.string.pflegeberatung_speichern_error_hint);
                ViewUtilsKt.setVisible(getView().findViewById(ViewIds.retryButton), true);
                final ExtendedFloatingActionButton errorButton = (ExtendedFloatingActionButton) getView().findViewById(ViewIds.extendedFloatingActionButton);
                if (errorButton != null) {
                    errorButton.setEnabled(true);
                }
                // After an error the action button no longer opens the signing screen. It only
                // calls applyDialogArgs(null).
                setDialogEnabled(true);
                ((ExtendedFloatingActionButton) getView().findViewById(ViewIds.extendedFloatingActionButton)).setOnClickListener(view ->
                        applyDialogArgs(null));
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Startet erneut das speichervorgang
     *
     * @param view View
     * @param pflegeberatung Pflegeberatung
     */
    private void onRetryClick(View view, final Pflegeberatung pflegeberatung) {
        // The view parameter is not used. Retrying repeats the whole save, including the loading
        // state.
        startSave(pflegeberatung);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The dialog stays disabled until a save callback or onResume enables it.
        setDialogEnabled(false);
        // Without arguments or without a Pflegeberatung, no transfer starts and the dialog stays
        // disabled until onResume acts.
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        final Pflegeberatung pflegeberatung = arguments.getParcelable("ARG_PFLEGEBERATUNG");
        if (pflegeberatung == null) {
            return;
        }

        // onViewStateRestored runs on every view creation, including the first, so each new or
        // recreated view starts a fresh transfer.
        startSave(pflegeberatung);
        ((TextView) getView().findViewById(ViewIds.retryButton)).setOnClickListener(view ->
                onRetryClick(view, pflegeberatung));
    }

    /**
     * Factory zum Erstellen von Instanzen dieses Fragments
     */
    public static final class Factory {
        /**
         * The private constructor leaves FACTORY as the only Factory instance.
         */
        private Factory() {}

        /**
         * Erzeugt ein neues Objekt.
         *
         * @return ein neues PflegeberatungUebertragenFragment
         */
        public final PflegeberatungUebertragenFragment create() {
            // The new fragment has no arguments. The caller must set "ARG_PFLEGEBERATUNG",
            // otherwise onViewStateRestored starts nothing.
            return new PflegeberatungUebertragenFragment();
        }
    }
}
