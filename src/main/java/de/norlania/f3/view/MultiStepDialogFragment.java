package de.norlania.f3.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.android.ViewUtilsKt;
import app.resources.ViewIds;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.WizardStepFragment;
import de.norlania.lib.view.ExtendedFloatingActionButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Dialog that shows its wizard steps one after the other, with the current step's title, a back
 * and a close button and a continue button. Continuing from the last step (or a step handing on
 * its data with goToNextStep when no step follows) ends the dialog as confirmed, with the data the
 * steps handed on; closing it (once its question, if a step set one, is answered "Ja") ends it as not confirmed.
 */
public class MultiStepDialogFragment extends DialogFragment {

    public interface ResultListener {
        /** cancelled: the dialog was closed rather than finished (its callers: "canceled", "wasCancel", "aborted"). */
        void onResult(boolean cancelled, Bundle attachedData);
    }

    private final List<WizardStepFragment> steps;
    private final int height;
    private final int bottomPadding;
    private final ResultListener resultListener;
    private final boolean onlyWhenStepsAvailable;
    private final boolean fullWidth;
    private final Bundle attachedData;
    private int currentIndex;
    private boolean nextEnabled = true;
    private boolean resultSent;
    private String abortDescription;
    private Function0<Unit> continueClickCallback;
    private View ownContinueButton;

    public MultiStepDialogFragment(List<WizardStepFragment> steps, int height, int bottomPadding,
                                   ResultListener resultListener, boolean onlyWhenStepsAvailable,
                                   boolean fullWidth, Bundle bundle) {
        this.steps = new ArrayList<>(steps);
        this.height = height;
        this.bottomPadding = bottomPadding;
        this.resultListener = resultListener;
        this.onlyWhenStepsAvailable = onlyWhenStepsAvailable;
        this.fullWidth = fullWidth;
        this.attachedData = bundle != null ? new Bundle(bundle) : new Bundle();
        for (WizardStepFragment step : this.steps) {
            step.setDialog(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (onlyWhenStepsAvailable && steps.isEmpty()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_multi_step, container, false);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() + bottomPadding);
        view.findViewById(R.id.backButton).setOnClickListener(v -> goToPreviousStep());
        view.findViewById(ViewIds.closeButton).setOnClickListener(v -> {
            if (abortDescription == null || abortDescription.isEmpty()) {
                finish(false);
            } else {
                new AlertDialog.Builder(requireContext()).setMessage(abortDescription)
                        .setPositiveButton(R.string.dialog_button_positive, (d, which) -> finish(false))
                        .setNegativeButton(R.string.dialog_button_negative, null).show();
            }
        });
        ownContinueButton = view.findViewById(ViewIds.continueButton);
        ownContinueButton.setOnClickListener(v -> goToNextStep(null));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!steps.isEmpty() && savedInstanceState == null) {
            showStep(currentIndex, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(fullWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(false);
    }

    private void showStep(int index, String tag) {
        currentIndex = index;
        // the dialog's data (its start bundle and what earlier steps entered) reaches each step; the step's own arguments win
        Bundle stepArgs = steps.get(index).getArguments() != null ? steps.get(index).getArguments() : new Bundle();
        Bundle merged = new Bundle(attachedData);
        merged.putAll(stepArgs);
        stepArgs.putAll(merged);
        if (steps.get(index).getArguments() == null) {
            steps.get(index).setArguments(stepArgs);
        }
        nextEnabled = true;
        continueClickCallback = null; // a step's continue callback holds while that step is shown
        getChildFragmentManager().beginTransaction()
                .replace(R.id.stepContainer, steps.get(index), tag)
                .commitAllowingStateLoss();
        updateHeader();
    }

    /** Hands the data on to the next step as its arguments, or ends the dialog after the last step. */
    public final void goToNextStep(Bundle args) {
        if (continueClickCallback != null) {
            continueClickCallback.invoke();
        }
        if (steps.get(currentIndex).getArguments() != null) {
            attachedData.putAll(steps.get(currentIndex).getArguments());
        }
        if (args != null) {
            attachedData.putAll(args);
        }
        if (currentIndex + 1 >= steps.size()) {
            finish(true);
            return;
        }
        if (args != null) {
            WizardStepFragment next = steps.get(currentIndex + 1);
            Bundle nextArgs = next.getArguments() != null ? next.getArguments() : new Bundle();
            nextArgs.putAll(args);
            if (next.getArguments() == null) {
                next.setArguments(nextArgs);
            }
        }
        showStep(currentIndex + 1, null);
    }

    public final void goToNextStepWithTag(String tag) {
        if (steps.get(currentIndex).getArguments() != null) {
            attachedData.putAll(steps.get(currentIndex).getArguments());
        }
        if (currentIndex + 1 >= steps.size()) {
            finish(true);
            return;
        }
        showStep(currentIndex + 1, tag);
    }

    private void goToPreviousStep() {
        if (currentIndex > 0) {
            showStep(currentIndex - 1, null);
        } else {
            finish(false);
        }
    }

    /** Drops what was entered in the steps after the current one (a changed choice starts them anew). */
    public final void cancelNextSteps() {
        for (int i = currentIndex + 1; i < steps.size(); i++) {
            steps.get(i).resetState();
        }
        updateHeader();
    }

    /** Starts the remaining steps anew, as cancelNextSteps does. */
    public final void cancelRemainingSteps() {
        cancelNextSteps();
    }

    /** Puts the given step right after the current one, in place of a step of the same type there. */
    public final void replaceNextStep(WizardStepFragment current, WizardStepFragment next) {
        int index = steps.indexOf(current);
        next.setDialog(this);
        if (index + 1 < steps.size() && steps.get(index + 1).getClass() == next.getClass()) {
            steps.set(index + 1, next);
        } else {
            steps.add(index + 1, next);
        }
        updateHeader();
    }

    public final void removeNextStepOfType(WizardStepFragment current, Class<?> type) {
        int index = steps.indexOf(current);
        if (index + 1 < steps.size() && type.isInstance(steps.get(index + 1))) {
            steps.remove(index + 1);
        }
        updateHeader();
    }

    /** The question asked before the close button discards the steps' entries. */
    public final void setAbortDescription(String text) {
        abortDescription = text;
    }

    public final void setNextEnabled(boolean enabled) {
        nextEnabled = enabled;
        View view = getView();
        if (view != null) {
            view.findViewById(ViewIds.continueButton).setEnabled(enabled);
        }
    }

    public final void setContinueClickCallback(Function0<Unit> callback) {
        continueClickCallback = callback;
    }

    /** Shows the current step's title, the back button from the second step on and the continue label. */
    public final void updateHeader() {
        View view = getView();
        if (view == null || steps.isEmpty()) {
            return;
        }
        WizardStepFragment step = steps.get(currentIndex);
        String title = step.getStepTitle();
        ((TextView) view.findViewById(ViewIds.STEP_HEADLINE)).setText(title == null || title.isEmpty() ? step.getDefaultTitle() : title);
        ViewUtilsKt.setVisible(view.findViewById(R.id.backButton), currentIndex > 0);
        ExtendedFloatingActionButton continueButton = view.findViewById(ViewIds.continueButton);
        continueButton.setText(getString(currentIndex + 1 < steps.size() ? R.string.multi_step_weiter : R.string.multi_step_fertig));
        continueButton.setEnabled(nextEnabled);
        // a step that brings its own continue button (same id, found first) or a keyboard bar (its round continue
        // button) replaces the dialog's
        ViewUtilsKt.setVisible(ownContinueButton, continueButton == ownContinueButton && !bringsKeyboardBar(step.getView()));
    }

    private static boolean bringsKeyboardBar(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (bringsKeyboardBar(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return view instanceof SoftKeyboardOverlayHost;
    }

    private void finish(boolean confirmed) {
        sendResult(confirmed);
        dismissAllowingStateLoss();
    }

    private void sendResult(boolean confirmed) {
        if (!resultSent) {
            resultSent = true;
            if (resultListener != null) {
                resultListener.onResult(!confirmed, confirmed ? attachedData : null);
            }
        }
    }
}
