/*
 * Base class for one step of a MultiStepDialogFragment: it keeps the step title and passes step
 * actions to the dialog given through setDialog. Subclasses use the final helpers to advance,
 * cancel later steps, toggle the next button or set the abort text, and these helpers forward
 * straight to the dialog. The title starts from the constructor and can be replaced by a
 * KEY_STEP_TITLE argument. onResume reads that argument before asking the dialog to redraw its
 * header.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.view.MultiStepDialogFragment;

import java.util.Objects;

/**
 * One step of a MultiStepDialogFragment. setDialog has to run before onResume and before any
 * method that uses the dialog.
 */
public abstract class WizardStepFragment extends Fragment {

    /**
     * Implementations clear the step state they keep.
     */
    public abstract void resetState();

    /**
     * Returns an empty title unless a subclass overrides it.
     */
    public String getDefaultTitle() {
        return "";
    }

    private static final String KEY_STEP_TITLE = "KEY_STEP_TITLE";

    private MultiStepDialogFragment dialog;
    private String stepTitle;

    public WizardStepFragment(Integer titleRes) {
        // A null resource gives an empty title; otherwise the string is resolved through the
        // application instance, which works before the fragment is attached.
        this(titleRes == null ? "" : NorlaniaApp.getInstance().getString(titleRes));
    }

    public WizardStepFragment(String stepTitle) {
        super();
        this.stepTitle = stepTitle;
    }

    protected final void setDialogTitleRes(int titleRes) {
        setDialogTitle(getString(titleRes));
    }

    protected final void setDialogTitle(String title) {
        // The title is handed to goToNextStepWithTag, so calling this also runs that dialog step
        // method.
        dialog.goToNextStepWithTag(title);
    }

    public final void updateDialogContent() {
        // Forwards to cancelNextSteps; EreignisTypAuswahlFragment calls it when the chosen type
        // changes.
        dialog.cancelNextSteps();
    }

    public final void updateDialogState() {
        // Forwards to cancelRemainingSteps rather than cancelNextSteps.
        dialog.cancelRemainingSteps();
    }

    public final void setStepTitleRes(int titleRes) {
        final String string = NorlaniaApp.getInstance().getApplicationContext().getString(titleRes);
        storeStepTitle(string);
    }

    public final void storeStepTitle(String title) {
        // The existing arguments are reused so their other keys survive; Fragment.setArguments
        // throws once the fragment's state has been saved.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putString(KEY_STEP_TITLE, title);
        setArguments(bundle);
    }

    public final void setDialogText(String text) {
        dialog.setAbortDescription(text);
    }

    public final void setDialogEnabled(boolean enabled) {
        dialog.setNextEnabled(enabled);
    }

    public final void setDialog(MultiStepDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ein in den Argumenten hinterlegter Titel ersetzt den bisherigen
        if (Objects.equals(getArguments() == null ? null : getArguments().containsKey(KEY_STEP_TITLE), true)) {
            // This runs on every resume, so a title stored through storeStepTitle overrides one
            // set by setStepTitle; a key holding null becomes an empty title.
            stepTitle = getArguments() == null ? null : getArguments().getString(KEY_STEP_TITLE);
            if (stepTitle == null) {
                stepTitle = "";
            }
        }
        dialog.updateHeader();
    }

    protected final MultiStepDialogFragment getDialog() {
        return dialog;
    }

    protected final void applyDialogArgs(Bundle bundle) {
        // Advances the dialog with the given bundle; EreignisTypAuswahlFragment passes the chosen
        // type this way.
        dialog.goToNextStep(bundle);
    }

    public final String getStepTitle() {
        return stepTitle;
    }

    public final void setStepTitle(String stepTitle) {
        this.stepTitle = stepTitle;
    }

    // Aufruf mit Standardargument: ist Bit 0 gesetzt, wird null übergeben
    public static void applyDialogArgs$default(WizardStepFragment wizardStepFragment, Bundle bundle, int i, Object obj) {
        // A non-null marker argument is rejected with UnsupportedOperationException before any
        // call is made.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stepForward");
        }
        if ((i & 1) != 0) {
            bundle = null;
        }
        wizardStepFragment.applyDialogArgs(bundle);
    }
}
