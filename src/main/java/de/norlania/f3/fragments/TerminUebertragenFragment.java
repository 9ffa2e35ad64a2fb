/*
 * A wizard step that books the appointment passed in the KEY_TERMIN argument and shows the
 * progress. On view restore it attaches a customer approval built from the kid and the selected
 * goals, starts the booking once, and wires the retry and finish buttons. saveTermin shows
 * loading, hides retry and disables finish, then calls the session helper's bookAppointment. On
 * success the step shows success and enables finish. On error it shows the error text, shows retry
 * and enables finish. The terminGebucht flag is saved with the instance state so that restoring
 * the view does not start a second booking.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.lib.view.CircularProgressIndicator;
import de.norlania.lib.view.ExtendedFloatingActionButton;

import app.core.ResultCallback;
import app.core.StateService;
import app.android.ViewUtilsKt;
import app.resources.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

public final class TerminUebertragenFragment extends WizardStepFragment {
    public static final Factory Companion = new Factory(null);

    /**
     * Key under which terminGebucht is saved with the instance state.
     */
    private static final String KEY_TERMIN_GEBUCHT = "KEY_TERMIN_GEBUCHT";

    /**
     * Set to true just before the first booking starts and reset only when booking fails, so a
     * later view restore books again only after an error.
     */
    private boolean terminGebucht;

    public TerminUebertragenFragment() {
        super(Integer.valueOf(R.string.termin_speichern_title));
    }

    public TerminUebertragenFragment(DefaultConstructorMarker constructorMarker) {
        this();
    }

    /**
     * Returns null unless both the kid and the selected goal list are in the arguments.
     */
    private final TerminKundenBewilligung buildKundenBewilligung() {
        ArrayList ausgewahlteZiele;
        Bundle bundle = getArguments();
        BackendId kid = bundle == null ? null : (BackendId) bundle.getParcelable("KEY_KID");
        if (kid != null) {
            Bundle bundle2 = getArguments();
            if (!(bundle2 == null || (ausgewahlteZiele = bundle2.getParcelableArrayList("KEY_AUSGEW\u00c4HLTE_MASSNAHMEN_ZIELE")) == null)) {
                return TerminKundenBewilligung.Companion.neuerTermin(kid, ausgewahlteZiele);
            }
        }
        return null;
    }

    /**
     * Retry sends the same appointment again through saveTermin without touching terminGebucht.
     */
    private static final void onRetryClick(TerminUebertragenFragment fragment, Termin termin, View view) {
        fragment.saveTermin(termin);
    }

    /**
     * Finishing ends the step with no result bundle.
     */
    private static final void onFinishClick(TerminUebertragenFragment fragment, View view) {
        fragment.applyDialogArgs(null);
    }

    private final void saveTermin(final Termin termin) {
        View view = getView();
        ((CircularProgressIndicator) (view == null ? null : view.findViewById(ViewIds.progressIndicator))).showLoading();
        View view2 = getView();
        ((TextView) (view2 == null ? null : view2.findViewById(ViewIds.feedbackText))).setText(R.string.termin_speichern_hint);
        View view3 = getView();
        View retryButton = view3 == null ? null : view3.findViewById(ViewIds.retryButton);
        ViewUtilsKt.setVisible(retryButton, false);
        View view4 = getView();
        ExtendedFloatingActionButton finishButton = (ExtendedFloatingActionButton) (view4 == null ? null : view4.findViewById(ViewIds.finishButton));
        if (finishButton != null) {
            finishButton.setEnabled(false);
        }
        Context context = getContext();
        BaseActivity sessionActivity = context instanceof BaseActivity ? (BaseActivity) context : null;
        // Without a BaseActivity or a session helper nothing is booked, and the screen stays in
        // loading with finish disabled.
        if (sessionActivity != null) {
            StateService sessionHelper = sessionActivity.getSessionHelper();
            if (sessionHelper != null) {
                sessionHelper.bookAppointment(termin, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Success updates the views only while the context is a BaseActivity that
                        // is not unavailable; terminGebucht stays true.
                        Context context = getContext();
                        BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
                        if (activity != null && !activity.isUnavailable()) {
                            View view = getView();
                            CircularProgressIndicator indicator = (CircularProgressIndicator) (view == null ? null : view.findViewById(ViewIds.progressIndicator));
                            if (indicator != null) {
                                indicator.showSuccess();
                            }
                            View view2 = getView();
                            ((TextView) (view2 == null ? null : view2.findViewById(ViewIds.feedbackText)))
                                    .setText(R.string.termin_speichern_success_hint);
                            View view3 = getView();
                            ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) (view3 == null ? null : view3.findViewById(ViewIds.finishButton));
                            if (button != null) {
                                button.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void fehler() {
                        // The flag is reset before the view check, so even without a view a later
                        // restore will start a new booking.
                        terminGebucht = false;
                        if (getView() == null) {
                            return;
                        }
                        View view = getView();
                        ((CircularProgressIndicator) (view == null ? null : view.findViewById(ViewIds.progressIndicator))).showError();
                        View view2 = getView();
                        ((TextView) (view2 == null ? null : view2.findViewById(ViewIds.feedbackText)))
                                .setText(R.string.termin_speichern_error_hint);
                        View view3 = getView();
                        View retryButton = view3 == null ? null : view3.findViewById(ViewIds.retryButton);
                        ViewUtilsKt.setVisible(retryButton, true);
                        View view4 = getView();
                        ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) (view4 == null ? null : view4.findViewById(ViewIds.finishButton));
                        if (button != null) {
                            button.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_termin_uebertragen, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the flag so a recreated fragment knows a booking was already started.
        outState.putBoolean(KEY_TERMIN_GEBUCHT, terminGebucht);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a saved true is applied; a saved false or no saved state leaves the current field
        // value unchanged.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_TERMIN_GEBUCHT)) {
            terminGebucht = true;
        }
        setDialogEnabled(false);
        Bundle bundle = getArguments();
        Termin termin = bundle != null ? (Termin) bundle.getParcelable("KEY_TERMIN") : null;
        if (termin != null) {
            // When the approval cannot be built, the approvals already on the appointment are left
            // unchanged.
            TerminKundenBewilligung buildKundenBewilligung = buildKundenBewilligung();
            if (buildKundenBewilligung != null) {
                termin.setKundenBewilligungen(new TerminKundenBewilligung[]{buildKundenBewilligung});
            }
            // Books only once per fragment state. For example, after a rotation while booking is
            // in progress the restored flag is true, so saveTermin is not called again.
            if (!terminGebucht) {
                terminGebucht = true;
                saveTermin(termin);
            }
            // The retry button is wired only when an appointment is present; without one, only
            // finish is wired.
            View view = getView();
            View retryButton = view == null ? null : view.findViewById(ViewIds.retryButton);
            ((TextView) retryButton).setOnClickListener(clicked -> onRetryClick(this, termin, clicked));
        }
        View view2 = getView();
        View finishButton = view2 == null ? null : view2.findViewById(ViewIds.finishButton);
        ((ExtendedFloatingActionButton) finishButton).setOnClickListener(clicked -> onFinishClick(this, clicked));
    }

    @Override
    public void resetState() {
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Creates the step with no arguments set, so it books nothing until KEY_TERMIN is present
         * in its arguments.
         */
        public final TerminUebertragenFragment create() {
            return new TerminUebertragenFragment((DefaultConstructorMarker) null);
        }
    }
}
