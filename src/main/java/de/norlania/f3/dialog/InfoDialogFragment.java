/*
 * Displays a modal message dialog whose content, buttons and optional countdown are described by
 * an arguments Bundle that the nested Builder assembles. build() writes every option into the
 * arguments, onCreate reads them back into fields, onCreateView picks and inflates the layout, and
 * onViewCreated fills or hides each label and starts the countdown. Each button click runs that
 * button's callback and then dismisses; when the countdown ends its callback runs and the dialog
 * dismisses unless the fragment is paused. Open and close events and the seconds shown are
 * reported through EventLogger from onStart and onDismiss.
 */
package de.norlania.f3.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.dorraro.Services;
import app.helpers.EventLogger;
import app.helpers.GestureHelper;

import de.norlania.f3.de.full.R;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Lightweight dialog with a title, a description, up to four buttons and an optional countdown.
 */
public class InfoDialogFragment extends DialogFragment {
    @BindView(R.id.title_label)
    protected TextView mTitleLabel;
    @BindView(R.id.title_separator)
    protected View mTitleSeparator;
    @BindView(R.id.description_label)
    protected TextView mDescriptionLabel;
    @BindView(R.id.danger_button)
    protected TextView mDangerButton;
    @BindView(R.id.positive_button)
    protected TextView mPositiveButton;
    @BindView(R.id.negative_button)
    protected TextView mNegativeButton;
    @BindView(R.id.neutral_button)
    protected TextView mNeutralButton;
    @BindView(R.id.countdown_timer)
    protected TextView mCountdownTimerText;
    private String description;
    private String title;
    /**
     * Set only through Builder.withCountdown; its label is the first text of the countdown view
     * until a tick replaces it with the plural string.
     */
    private ButtonConfig countdownButton;
    private CountDownTimer countdownTimer;
    private ButtonConfig dangerButton;
    private int customLayout;
    private ButtonConfig negativeButton;
    private ButtonConfig positiveButton;
    private ButtonConfig neutralButton;
    /**
     * While this is true, a countdown that ends does not reach dismiss(); see onCountdownFinished.
     */
    private boolean paused;
    private int titleIcon;
    private boolean verticalList;
    private boolean scrollable;
    /**
     * Wall time from the network status service taken when withCountdown was called; 0 means no
     * countdown, and onViewCreated then hides the countdown view.
     */
    private long countdownStartTimestamp = 0;
    private int countdownStartSeconds = 0;
    /**
     * Time of the latest onStart, used by onDismiss to report how long the dialog was visible.
     */
    private long shownAt;

    /**
     * is called when the danger button is clicked
     */
    @OnClick
    protected final void onDangerButtonClicked() {
        // The callback runs before dismiss(), while the dialog is still showing; it can be null
        // when the ButtonConfig came back from serialized form, because its callback field is
        // transient.
        if (dangerButton != null && dangerButton.callback != null) {
            dangerButton.callback.onClick(this);
        }
        dismiss();

    }

    /**
     * is called when the neutral button is clicked
     */
    @OnClick
    protected final void onNeutralButtonClicked() {
        if (neutralButton != null && neutralButton.callback != null) {
            neutralButton.callback.onClick(this);
        }
        dismiss();

    }

    /**
     * is called when the negative button is clicked; same callback-then-dismiss order as the other
     * buttons.
     */
    @OnClick
    protected final void onNegativeButtonClicked() {
        if (negativeButton != null && negativeButton.callback != null) {
            negativeButton.callback.onClick(this);
        }
        dismiss();

    }

    /**
     * is called when the ok button is clicked
     */
    @OnClick
    protected final void onPositiveButtonClicked() {
        if (positiveButton != null && positiveButton.callback != null) {
            positiveButton.callback.onClick(this);
        }
        dismiss();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Stops the timer so neither onTick nor onFinish runs for a dialog that is going away.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the platform dialog title; the title is shown by mTitleLabel instead.
        setStyle(STYLE_NO_TITLE, 0);

        if (getArguments() != null) {
            titleIcon = getArguments().getInt("title_icon");
            verticalList = getArguments().getBoolean(
                    "ARG_VERTICALLIST");
            scrollable = getArguments().getBoolean("ARG_SCROLLABLE");
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            customLayout = getArguments().getInt("ARG_CUSTOM_LAYOUT");
            // Seconds is the total countdown length and the timestamp is when it began, so the
            // remaining time can be recomputed at any later point instead of being kept in the
            // timer.
            countdownStartSeconds = getArguments().getInt("countdown_start_seconds");
            countdownStartTimestamp = getArguments().getLong("countdown_start_timestamp");

            positiveButton = (ButtonConfig) getArguments()
                    .getSerializable("positive_button");
            dangerButton = (ButtonConfig) getArguments()
                    .getSerializable("danger_button");
            negativeButton = (ButtonConfig) getArguments()
                    .getSerializable("negative_button");
            neutralButton = (ButtonConfig) getArguments().getSerializable("neutral_button");
            countdownButton = (ButtonConfig) getArguments().getSerializable("countdown_timer");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-zero custom layout wins, otherwise scrollable beats verticalList, e.g. scrollable
        // and verticalList both true gives dialog_info_scrollable. Whatever layout is used must
        // contain every id bound by the fields above.
        int layoutRes = customLayout;
        if (layoutRes == 0) {
            if (scrollable) {
                layoutRes = R.layout.dialog_info_scrollable;
            } else if (verticalList) {
                layoutRes = R.layout.dialog_info_verticallist;
            } else {
                layoutRes = R.layout.dialog_info;
            }
        }
        View view = inflater.inflate(layoutRes, container, false);
        ButterKnife.bind(this, view);

        GestureOverlayView gestureOverlayView = (GestureOverlayView) view.findViewById(R.id.gesture_overlay);
        GestureHelper gestureHelper = new GestureHelper();
        gestureHelper.startStandardGestures(getActivity(), gestureOverlayView);

        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // If the countdown ended while paused, onCountdownFinished skipped dismiss(); the
        // remaining seconds are recomputed from the start timestamp the same way as in
        // onViewCreated and the dialog closes here when none are left.
        paused = false;
        if (countdownTimer != null) {
            final long now = Services.getNetworkStatus().getTime();
            // Example: 30 seconds started 31,200 ms ago gives 30 - 31 = -1, which is below 1, so
            // the dialog is dismissed.
            final int ticks = countdownStartSeconds
                    - (int) Math.floor((float) (now - countdownStartTimestamp) * 0.001f);

            // Close the dialog when the counter already terminated during
            // activity stop.
            if (ticks < 1) {
                dismiss();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Together with setCanceledOnTouchOutside(false) in onCreateDialog this keeps the back key
        // and outside taps from closing the dialog.
        setCancelable(false);

        // Dims the background; a scrollable dialog fills the whole screen.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The integer resource is scaled by 0.01, e.g. 60 gives a dimAmount of 0.6.
            params.dimAmount = (float) getResources().getInteger(R.integer.dim_amount) * 0.01f;
            if (scrollable) {
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        EventLogger.logEventWithText(EventLogger.EventSource.DIALOG, EventLogger.EventType.GEÖFFNET, title);
        // Reset on every onStart, so after the app comes back to the foreground both the open
        // event and the dwell time start again from then.
        shownAt = Services.getNetworkStatus().getTime();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a title the label is hidden; the separator stays visible only when both title
        // and description are present.
        if (title != null) {
            mTitleLabel.setCompoundDrawablesWithIntrinsicBounds(titleIcon, 0, 0, 0);
            mTitleLabel.setText(title);
        } else {
            mTitleLabel.setVisibility(View.GONE);
        }

        if (title == null || description == null) {
            mTitleSeparator.setVisibility(View.GONE);
        }

        if (description != null) {
            mDescriptionLabel.setText(description);
        } else {
            mDescriptionLabel.setVisibility(View.GONE);
        }

        // Each button is shown only if the Builder configured it, with the label taken from its
        // ButtonConfig.
        if (positiveButton != null) {
            mPositiveButton.setText(positiveButton.label);
        } else {
            mPositiveButton.setVisibility(View.GONE);
        }

        if (dangerButton != null) {
            mDangerButton.setText(dangerButton.label);
        } else {
            mDangerButton.setVisibility(View.GONE);
        }

        if (negativeButton != null) {
            mNegativeButton.setText(negativeButton.label);
        } else {
            mNegativeButton.setVisibility(View.GONE);
        }

        if (neutralButton != null) {
            mNeutralButton.setText(neutralButton.label);
        } else {
            mNeutralButton.setVisibility(View.GONE);
        }

        /**
         * Countdown timer.
         */
        if (countdownButton == null || countdownStartTimestamp == 0) {
            // Hidden when no countdown was configured; a zero start timestamp counts as none.
            mCountdownTimerText.setVisibility(View.GONE);
        } else {
            mCountdownTimerText.setText(countdownButton.label);

            // determine how much time passed since timer started in real life
            final long now = Services.getNetworkStatus().getTime();
            // Remaining seconds are the start seconds minus whole seconds elapsed since
            // withCountdown, e.g. 30 seconds with 12,400 ms elapsed gives 30 - 12 = 18, so the
            // timer runs 18,000 ms with one tick per second.
            final long dt = now - countdownStartTimestamp;
            final int ticks = countdownStartSeconds
                    - (int) Math.floor((float) dt * 0.001f);

            countdownTimer = new CountDownTimer(
                    TimeUnit.SECONDS.toMillis(ticks), // millis until finished
                    TimeUnit.SECONDS.toMillis(1)) // tick every 1s
            {

                @Override
                public void onFinish() {
                    onCountdownFinished();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds the remaining time down to whole seconds for the plural text, e.g.
                    // 17,600 ms shows 17.
                    int ticks = (int) Math.floor((float) millisUntilFinished * 0.001f);
                    if (mCountdownTimerText != null) {
                        mCountdownTimerText.setText(String.format(
                                getResources().getQuantityString(R.plurals.dialog_button_countdown, ticks),
                                ticks));
                    }
                }
            };
            countdownTimer.start();

        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling here covers every dismissal path: button clicks, onResume and the countdown's
        // own dismiss(), not only cancel.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        EventLogger.logEventWithText(EventLogger.EventSource.DIALOG, EventLogger.EventType.GESCHLOSSEN, title);
        // Dwell time is rounded to whole seconds, e.g. 2,600 ms since the last onStart is logged
        // as 3.
        EventLogger.logEventWithValue(EventLogger.EventSource.DIALOG, EventLogger.EventType.SEKUNDEN_VERWEILT, title,
                Math.round((Services.getNetworkStatus().getTime() - shownAt) * 0.001));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Called when the countdown timer has finished. Notifies the countdown callback
     * and closes the dialog unless it is paused.
     */
    private void onCountdownFinished() {
        // The callback runs even while paused. Only the dismiss() call depends on paused; on resume the
        // remaining-ticks check covers it.
        if (countdownButton != null && countdownButton.callback != null) {
            countdownButton.callback.onClick(this);
        }

        if (!paused) {
            dismiss();
        }
    }

    /**
     * Receives the fragment so the handler can act on it before the dialog is dismissed.
     */
    public interface ButtonCallback {
        void onClick(DialogFragment fragment);
    }

    /**
     * A ButtonCallback whose click confirms the dialog.
     */
    public interface DialogCallback extends ButtonCallback {
        /**
         * Implementers supply only onConfirm; the default onClick forwards each click to it.
         */
        void onConfirm(DialogFragment fragment);

        @Override
        default void onClick(DialogFragment fragment) {
            onConfirm(fragment);
        }
    }

    /**
     * Serializable so it can travel in the arguments Bundle; the label survives serialization
     * while the transient callback does not, which is why every caller null-checks callback.
     */
    protected static class ButtonConfig implements Serializable {
        String label;
        transient ButtonCallback callback;

        ButtonConfig(String label, ButtonCallback callback) {
            this.label = label;
            this.callback = callback;
        }
    }

    /**
     * Collects options and writes them into the fragment's arguments in build(); options never set
     * stay null, 0 or false, which the fragment treats as hidden, absent or the default layout.
     */
    public static final class Builder {
        private String title;
        private String description;
        private ButtonConfig dangerButton;
        private ButtonConfig negativeButton;
        private ButtonConfig positiveButton;
        private ButtonConfig neutralButton;
        private ButtonConfig countdownButton;
        private int titleIcon;
        private int customLayout;
        private boolean verticalList;
        private boolean scrollable;
        private long countdownStartTimestamp;
        private int countdownStartSeconds;

        public Builder() {
        }

        public InfoDialogFragment build() {
            InfoDialogFragment fragment = new InfoDialogFragment();

            Bundle args = new Bundle();
            args.putInt("title_icon", titleIcon);
            args.putBoolean("ARG_VERTICALLIST", verticalList);
            args.putBoolean("ARG_SCROLLABLE", scrollable);
            args.putString("title", title);
            args.putString("description", description);
            args.putInt("ARG_CUSTOM_LAYOUT", customLayout);
            args.putSerializable("positive_button", positiveButton);
            args.putSerializable("danger_button", dangerButton);
            args.putSerializable("negative_button", negativeButton);
            args.putSerializable("neutral_button", neutralButton);
            args.putSerializable("countdown_timer", countdownButton);
            // Both countdown values are stored even without withCountdown; the zero timestamp then
            // keeps the countdown off in onViewCreated.
            args.putSerializable("countdown_start_seconds", countdownStartSeconds);
            args.putSerializable("countdown_start_timestamp", countdownStartTimestamp);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Show a countdown for the callback.
         *
         * @param seconds  The number of seconds until the countdown ends.
         * @param callback The callback invoked when the countdown ends.
         */
        Builder withCountdown(int seconds, ButtonCallback callback) {
            // The label is the plain number of seconds, e.g. "30", shown until a tick replaces it.
            this.countdownButton = new ButtonConfig(String.valueOf(seconds), callback);
            this.countdownStartSeconds = seconds;
            // The countdown starts counting here, not when the dialog appears, so time spent
            // between building and showing is deducted from it.
            this.countdownStartTimestamp = Services.getNetworkStatus().getTime();
            return this;
        }

        public Builder customLayout(int customLayout) {
            this.customLayout = customLayout;
            return this;
        }

        public Builder dangerButton(String title, ButtonCallback callback) {
            this.dangerButton = new ButtonConfig(title, callback);
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder negativeButton(String title, ButtonCallback callback) {
            this.negativeButton = new ButtonConfig(title, callback);
            return this;
        }

        public Builder neutralButton(String title, ButtonCallback callback) {
            this.neutralButton = new ButtonConfig(title, callback);
            return this;
        }

        public Builder positiveButton(String title, ButtonCallback callback) {
            this.positiveButton = new ButtonConfig(title, callback);
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleIcon(int buttonIcon) {
            this.titleIcon = buttonIcon;
            return this;
        }

        public Builder verticalList(boolean verticalList) {
            this.verticalList = verticalList;
            return this;
        }
    }
}
