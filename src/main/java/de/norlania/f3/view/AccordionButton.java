/*
 * Implements a header that switches between two inflated layouts, expanded and collapsed, each
 * with its own container, title and arrow. setExpanded shows one set and hides the other. Any
 * click on either container flips the state before the caller's listener runs, because
 * setOnClickListener wraps the listener it is given. The title is written to both title views, and
 * a separate badge view can be shown, hidden or given text.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.f3.de.full.R;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;

public final class AccordionButton extends FrameLayout {
    /**
     * Mirrors which layout is visible; only setExpanded writes it.
     */
    private boolean expanded;

    public AccordionButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AccordionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated first, because every findViewById below looks up its
        // children.
        View.inflate(context, R.layout.accordion_button, this);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AccordionButton, 0, 0);
        // Defaults to collapsed when the attribute is absent.
        setExpanded(a.getBoolean(R.styleable.AccordionButton_accordionExpanded, false));
        ((TextView) findViewById(ViewIds.expandedButtonTitel)).setText(a.getString(R.styleable.AccordionButton_accordionTitle));
        ((TextView) findViewById(ViewIds.collapsedButtonTitel)).setText(a.getString(R.styleable.AccordionButton_accordionTitle));
        // Recycled only after the last attribute read.
        a.recycle();
        // The overridden setOnClickListener wraps this so that a click toggles the expanded state
        setOnClickListener(view -> {
        });
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Reads only the expanded title; this works because setTitel and the constructor always write
     * both titles.
     */
    public final String getTitel() {
        return ((TextView) findViewById(ViewIds.expandedButtonTitel)).getText().toString();
    }

    public final void setBadgeVisibility(boolean visibility) {
        TextView accordionButtonBadge = (TextView) findViewById(ViewIds.accordionButtonBadge);
        ViewUtilsKt.setVisible(accordionButtonBadge, visibility);
    }

    public final void setBadgetText(String text) {
        ((TextView) findViewById(ViewIds.accordionButtonBadge)).setText(text);
    }

    /**
     * Updates the flag, then sets six views: the expanded container, arrow and title follow
     * expanded, and the collapsed ones follow its inverse. It does not call the click listener.
     */
    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        ConstraintLayout expandedButton = (ConstraintLayout) findViewById(ViewIds.expandedButton);
        ViewUtilsKt.setVisible(expandedButton, expanded);
        ImageView expandedArrow = (ImageView) findViewById(ViewIds.expandedButtonArrow);
        ViewUtilsKt.setVisible(expandedArrow, expanded);
        TextView expandedTitel = (TextView) findViewById(ViewIds.expandedButtonTitel);
        ViewUtilsKt.setVisible(expandedTitel, expanded);
        ConstraintLayout collapsedButton = (ConstraintLayout) findViewById(ViewIds.collapsedButton);
        ViewUtilsKt.setVisible(collapsedButton, !expanded);
        ImageView collapsedArrow = (ImageView) findViewById(ViewIds.collapsedButtonArrow);
        ViewUtilsKt.setVisible(collapsedArrow, !expanded);
        TextView collapsedTitel = (TextView) findViewById(ViewIds.collapsedButtonTitel);
        ViewUtilsKt.setVisible(collapsedTitel, !expanded);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The state is toggled before the caller's listener runs, so isExpanded already returns
        // the new state inside it. A null listener still toggles.
        OnClickListener onClickListener = view -> {
            setExpanded(!isExpanded());
            if (listener != null) {
                listener.onClick(view);
            }
        };
        ((ConstraintLayout) findViewById(ViewIds.expandedButton)).setOnClickListener(onClickListener);
        ((ConstraintLayout) findViewById(ViewIds.collapsedButton)).setOnClickListener(onClickListener);
    }

    /**
     * Writes both titles so the text stays the same in either state.
     */
    public final void setTitel(String value) {
        ((TextView) findViewById(ViewIds.expandedButtonTitel)).setText(value);
        ((TextView) findViewById(ViewIds.collapsedButtonTitel)).setText(value);
    }
}
