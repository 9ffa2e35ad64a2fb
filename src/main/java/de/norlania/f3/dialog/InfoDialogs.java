/*
 * Static factories that fill an InfoDialogFragment.Builder with a title, a description and buttons
 * or a countdown, and return the built fragment. None of them shows the fragment; the caller does
 * that. Where a button is given a null callback, no caller action is attached to it. In
 * createCallDialog (abort) and createOkDialog (OK), a button ends the app through
 * AppHandler.quitApp.
 */
package de.norlania.f3.dialog;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import de.norlania.state.app.AppHandler;
import de.norlania.f3.de.full.R;

/**
 * Holds no state; each method builds an independent fragment.
 */
public final class InfoDialogs {

    /**
     * The title shows desc and the description shows the number. Only the call button reaches the
     * caller's callback. Abort calls AppHandler.quitApp instead.
     */
    public static InfoDialogFragment createCallDialog(final Context context, final String desc, final String number, final InfoDialogFragment.ButtonCallback callback) {
        return new InfoDialogFragment.Builder()
                .title(desc).description(number)
                .positiveButton(context.getString(R.string.dialog_button_anrufen), callback)
                .negativeButton(context.getString(R.string.dialog_button_abort), new InfoDialogFragment.ButtonCallback() {

                    @Override
                    public void onClick(DialogFragment dialog) {
                        AppHandler.getInstance().quitApp();
                    }
                })
                .build();
    }

    /**
     * The single OK button calls AppHandler.quitApp and gets no caller callback.
     */
    public static InfoDialogFragment createOkDialog(final Context context, final String title, String description) {
        return new InfoDialogFragment.Builder().title(title).description(description)
                .positiveButton(context.getString(R.string.allgemein_ok), new InfoDialogFragment.ButtonCallback() {

                    @Override
                    public void onClick(DialogFragment dialog) {
                        AppHandler.getInstance().quitApp();
                    }
                }).build();
    }

    /**
     * Adds no buttons. Both icon and callback go to the builder's withCountdown, which
     * delayedRetryDialog fills with a number of seconds.
     */
    public static InfoDialogFragment createDialogWithIconButton(String title, String text, int icon, InfoDialogFragment.ButtonCallback callback) {
        return new InfoDialogFragment.Builder()
                .title(title)
                .description(text)
                .withCountdown(icon, callback)
                .build();
    }

    /**
     * Like createOkDialog, but OK runs the caller's callback instead of quitApp.
     */
    public static InfoDialogFragment createOkDialogWithAction(final Context context, final String title, final String description, final InfoDialogFragment.ButtonCallback callback) {
        return new InfoDialogFragment.Builder().title(title).description(description).positiveButton(context.getString(R.string.allgemein_ok), callback).build();
    }

    public static InfoDialogFragment createTitleAndButtonsDialog(final String title, final String description, final String negativeButtonText, final String positiveButtonText, final InfoDialogFragment.ButtonCallback negativeCallback, final InfoDialogFragment.ButtonCallback positiveCallback) {
        // Two caller-labelled buttons, each wired to its own caller callback.
        return new InfoDialogFragment.Builder()
                .title(title)
                .description(description)
                .positiveButton(positiveButtonText, positiveCallback)
                .negativeButton(negativeButtonText, negativeCallback)
                .build();
    }

    public static InfoDialogFragment createCompactDialog(final String title, final String negativeButtonText, final String postitiveButtonText, final InfoDialogFragment.ButtonCallback negative, final InfoDialogFragment.ButtonCallback positive) {

        // Omits the description, leaving only a title over two buttons.
        return new InfoDialogFragment.Builder()
                .title(title)
                .positiveButton(postitiveButtonText, positive)
                .negativeButton(negativeButtonText, negative)
                .build();
    }

    public static InfoDialogFragment createDialogWithNeutralButton(String title, String okText, String neutralText, String description, InfoDialogFragment.ButtonCallback neutralCallback, InfoDialogFragment.ButtonCallback okCallback) {
        // Parameter order differs between texts and callbacks: okText comes before neutralText,
        // but neutralCallback comes before okCallback.
        return new InfoDialogFragment.Builder()
                .title(title)
                .description(description)
                .positiveButton(okText, okCallback)
                .neutralButton(neutralText,neutralCallback)
                .build();
    }

    /**
     * Offers to try again at once: the retry button runs the callback, abort only closes.
     */
    public static InfoDialogFragment retryDialog(final Context context, final String title, final String description, final InfoDialogFragment.ButtonCallback callback) {
        return new InfoDialogFragment.Builder()
                .title(title)
                .description(description)
                .positiveButton(context.getString(R.string.drawer_dienst_verwerfen_erneut), callback)
                .negativeButton(context.getString(R.string.dialog_button_abort), null)
                .build();
    }

    /**
     * Retries only after a countdown of the given seconds; its end runs the callback.
     */
    public static InfoDialogFragment delayedRetryDialog(final String title, final String description, final int seconds, final InfoDialogFragment.ButtonCallback callback) {
        return new InfoDialogFragment.Builder()
                .title(title)
                .description(description)
                .withCountdown(seconds, callback)
                .build();
    }

    /**
     * Just informs: its OK button only closes the dialog.
     */
    public static InfoDialogFragment plainDialog(final Context context, final String title, final String description) {
        return new InfoDialogFragment.Builder().title(title).description(description)
                .positiveButton(context.getString(R.string.allgemein_ok), null).build();
    }
}
