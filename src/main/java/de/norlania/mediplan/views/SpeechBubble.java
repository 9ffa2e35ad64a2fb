/*
 * Custom FrameLayout that inflates a speech-bubble layout into itself and exposes its headline,
 * body text, date, colour and corner side as plain properties. The constructor reads the
 * SpeechBubble attributes and passes each one through the same public setters callers use later,
 * so XML and code configuration take one path. Every accessor looks its child up with findViewById
 * on each call, so each one works only after inflation.
 */
package de.norlania.mediplan.views;

import de.norlania.f3.de.full.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.android.ExtensionsKt;
import app.android.ViewUtilsKt;

import app.resources.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SpeechBubble extends FrameLayout {
    private final int dateAltAppearanceRes;
    private final int dateAppearanceRes;

    /**
     * Layout-inflation constructor; mask 4 keeps attributeSet and replaces defStyleAttr with 0.
     */
    public SpeechBubble(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * Falls back to "" so callers never get null; getHeadline and getText do the same for their
     * own views.
     */
    public final String getDateText() {
        CharSequence text = ((TextView) findViewById(ViewIds.date)).getText();
        String value = text != null ? text.toString() : null;
        return value == null ? "" : value;
    }

    public final String getHeadline() {
        CharSequence text = ((TextView) findViewById(ViewIds.headline)).getText();
        String value = text != null ? text.toString() : null;
        return value == null ? "" : value;
    }

    public final String getText() {
        CharSequence text = ((TextView) findViewById(ViewIds.content_text)).getText();
        String value = text != null ? text.toString() : null;
        return value == null ? "" : value;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Tints the body and both corner views instead of painting this frame's background, so the
        // corner matches the body on whichever side is shown.
        ColorStateList tint = ColorStateList.valueOf(color);
        ((ConstraintLayout) findViewById(ViewIds.bubble_body)).setBackgroundTintList(tint);
        findViewById(ViewIds.bubble_corner_left).setBackgroundTintList(tint);
        findViewById(ViewIds.bubble_corner_right).setBackgroundTintList(tint);
    }

    public final void setDateText(String text) {
        ((TextView) findViewById(ViewIds.date)).setText(text);
    }

    public final void setDateVisible(boolean visible) {
        TextView textView = (TextView) findViewById(ViewIds.date);
        ViewUtilsKt.setVisible(textView, visible);
    }

    public final void setHeadline(String headline) {
        ((TextView) findViewById(ViewIds.headline)).setText(headline);
    }

    /**
     * Passes opposite flags, so true requests the left corner and hides the right one, and false
     * does the reverse.
     */
    public final void setOrientLeft(boolean orientLeft) {
        {
            View view = findViewById(ViewIds.bubble_corner_left);
            ViewUtilsKt.setVisible(view, orientLeft);
        }

        View view = findViewById(ViewIds.bubble_corner_right);
        ViewUtilsKt.setVisible(view, !orientLeft);
    }

    public final void setText(String text) {
        ((TextView) findViewById(ViewIds.content_text)).setText(text);
    }

    public SpeechBubble(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // Inflation has to come first, because every setter below finds its child by id and would
        // get null before the layout exists.
        inflate(getContext(), R.layout.speech_bubble, this);
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.SpeechBubble, 0, 0);
        setText(obtainStyledAttributes.getString(R.styleable.SpeechBubble_text));
        setHeadline(obtainStyledAttributes.getString(R.styleable.SpeechBubble_headline));
        // Falls back to R.color.speech_bubble_background, so setBackgroundColor always receives
        // some colour.
        setBackgroundColor(obtainStyledAttributes.getColor(R.styleable.SpeechBubble_backgroundColor, ContextCompat.getColor(context, R.color.speech_bubble_background)));
        // getResourceId returns 0 when the attribute is unset, and 0 is never a valid resource id,
        // so these checks skip views with no configured appearance.
        int resourceId = obtainStyledAttributes.getResourceId(R.styleable.SpeechBubble_textAppearance, 0);
        if (resourceId != 0) {
            TextView contentText = (TextView) findViewById(ViewIds.content_text);
            ExtensionsKt.setTextAppearanceCompat(contentText, resourceId);
        }
        int headlineAppearanceRes = obtainStyledAttributes.getResourceId(R.styleable.SpeechBubble_headlineTextAppearance, 0);
        if (headlineAppearanceRes != 0) {
            TextView headlineView = (TextView) findViewById(ViewIds.headline);
            ExtensionsKt.setTextAppearanceCompat(headlineView, headlineAppearanceRes);
        }
        this.dateAppearanceRes = obtainStyledAttributes.getResourceId(R.styleable.SpeechBubble_dateTextAppearance, 0);
        if (this.dateAppearanceRes != 0) {
            TextView dateView = (TextView) findViewById(ViewIds.date);
            ExtensionsKt.setTextAppearanceCompat(dateView, this.dateAppearanceRes);
        }
        // When both date appearances are set, the alternate one is applied after the primary one
        // to the same date view.
        this.dateAltAppearanceRes = obtainStyledAttributes.getResourceId(R.styleable.SpeechBubble_dateTextAppearanceAlt, 0);
        if (this.dateAltAppearanceRes != 0) {
            TextView dateView = (TextView) findViewById(ViewIds.date);
            ExtensionsKt.setTextAppearanceCompat(dateView, this.dateAltAppearanceRes);
        }
        setOrientLeft(obtainStyledAttributes.getBoolean(R.styleable.SpeechBubble_orientLeft, true));
        // Recycling returns the TypedArray for reuse, so it has to follow the last read above.
        obtainStyledAttributes.recycle();
    }

    /**
     * Mask bit 2 replaces attrs with null and bit 4 replaces defStyleAttr with 0; for example,
     * mask 4 keeps attrs and passes 0. The marker is not used.
     */
    public /* synthetic */ SpeechBubble(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
