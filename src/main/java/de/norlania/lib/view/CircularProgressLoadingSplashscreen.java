/*
 * Shows a progress indicator with a caption below it and switches both between the loading,
 * success and failure states. The loading flag records whether the loading state is current. A
 * loading caption set later therefore replaces the visible text only while loading and never
 * overwrites a success or failure message.
 */
package de.norlania.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norlania.f3.de.full.R;

/**
 * Loading splash: a CircularProgressIndicator above a description text. While loading the text
 * set with setDescriptionTextLoading shows; success and failure show their own texts.
 */
public class CircularProgressLoadingSplashscreen extends LinearLayout {

    private final CircularProgressIndicator progressIndicator;
    private final TextView descriptionLabel;
    private String descriptionTextLoading;
    private boolean loading;

    public CircularProgressLoadingSplashscreen(Context context) {
        this(context, null);
    }

    public CircularProgressLoadingSplashscreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        progressIndicator = new CircularProgressIndicator(context);
        addView(progressIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        descriptionLabel = new TextView(context);
        descriptionLabel.setGravity(Gravity.CENTER);
        // The caption stays hidden until a state shows non-empty text.
        descriptionLabel.setVisibility(View.GONE);
        addView(descriptionLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * May be called before showLoading; the text is stored and shown once loading starts.
     */
    public void setDescriptionTextLoading(String text) {
        descriptionTextLoading = text;
        if (loading) {
            showDescription(text);
        }
    }

    public void showLoading() {
        loading = true;
        progressIndicator.showLoading();
        showDescription(descriptionTextLoading);
    }

    /**
     * Clears the loading flag first, so later setDescriptionTextLoading calls leave the success
     * text in place.
     */
    public void showSuccess() {
        loading = false;
        progressIndicator.showSuccess();
        showDescription(getContext().getString(R.string.lade_daten_laden_erfolreich));
    }

    public void showFailure() {
        loading = false;
        progressIndicator.showError();
        showDescription(getContext().getString(R.string.lade_daten_laden_fehlgeschlagen));
    }

    /**
     * Null or empty text hides the label entirely, with GONE, instead of leaving an empty line of
     * space.
     */
    private void showDescription(String text) {
        descriptionLabel.setText(text);
        descriptionLabel.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
