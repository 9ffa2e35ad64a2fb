/*
 * Provides the shared expand and collapse behaviour for a section whose subclasses supply the
 * views: an expanded header button with its arrow, a collapsed header button with its arrow, and a
 * content area. setExpanded swaps which header is visible and shows or hides the content through
 * setContentVisible. It then refreshes the collapsed arrow and informs the expansion listener.
 * Clicks on either header, wired by setOnClickListener, toggle the state when canExpand allows it.
 * setColor tints both header buttons from one base colour and picks a readable text colour.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import de.norlania.f3.de.full.R;

import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Stellt eine ausklappbare Sektion dar. */
public abstract class ExpandableSectionView extends FrameLayout {

    public static final Companion Companion = new Companion();

    /**
     * Base colour of the header buttons, starting as the blue_1 resource. The constructor only
     * stores it, so the buttons are tinted only once setColor runs.
     */
    private int color;
    /**
     * Starts false, so calling setExpanded(false) on a new section does nothing, because the value
     * is unchanged.
     */
    private boolean expanded;
    private boolean editierbar;

    private Function1<? super ExpandableSectionView, Unit> onExpansionChangeListener;

    public ExpandableSectionView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ExpandableSectionView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.color = ContextCompat.getColor(context, R.color.blue_1);
        this.editierbar = true;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    /**
     * The collapsed arrow shows only while the section is collapsed and canExpand returns true.
     * When canExpand is false it stays hidden in both states.
     */
    protected void updateArrowVisibility() {
        ViewUtilsKt.setVisible(getCollapsedButtonArrow(), this.canExpand() && !this.expanded);
    }


    protected final int getColor() {
        return this.color;
    }

    public abstract int getContentHeight();

    public final boolean getEditierbar() {
        return this.editierbar;
    }

    public abstract TextView getExpandedButton();

    public abstract ImageView getExpandedButtonArrow();

    public abstract TextView getCollapsedButton();

    public abstract ImageView getCollapsedButtonArrow();

    public abstract boolean canExpand();

    public final Function1<ExpandableSectionView, Unit> getOnExpansionChangeListener() {
        return (Function1<ExpandableSectionView, Unit>) this.onExpansionChangeListener;
    }

    protected final void setColor(int value) {
        this.color = value;

        float[] hsv = new float[3];
        Color.colorToHSV(value, hsv);
        // Scales only the HSV value (brightness) and keeps hue and saturation, so a value of 1.0
        // becomes 0.737 and 0.5 becomes about 0.37.
        hsv[2] = hsv[2] * 0.737f;
        final int darkerColor = Color.HSVToColor(hsv);

        // The pressed entry must come first. ColorStateList uses the first spec that matches, and
        // the empty spec matches every state, so swapping them would make the darker pressed
        // colour unreachable.
        int[][] states = {
            ArraysKt.toIntArray(new Integer[]{android.R.attr.state_pressed}),
            ArraysKt.toIntArray(new Integer[0])
        };
        int[] colors = ArraysKt.toIntArray(new Integer[]{darkerColor, this.color});
        ColorStateList colorStateList = new ColorStateList(states, colors);
        this.getExpandedButton().setBackgroundTintList(colorStateList);
        this.getCollapsedButton().setBackgroundTintList(colorStateList);

        // Helle oder transparente Farben bekommen schwarzen Text, sonst weissen
        boolean light = (ColorUtils.calculateLuminance(value) > 0.5) || Color.alpha(value) < 128;
        int textColor = light ? Color.BLACK : Color.WHITE;
        this.getExpandedButton().setTextColor(textColor);
        this.getCollapsedButton().setTextColor(textColor);
    }

    public abstract void setContentVisible(boolean visibile);

    /**
     * Stores the flag and then refreshes the collapsed arrow.
     */
    public final void setEditierbar(boolean value) {
        this.editierbar = value;
        this.updateArrowVisibility();
    }

    public final void setExpanded(boolean value) {

        // Returning on an unchanged value leaves the views untouched, so the listener fires only
        // on a real change.
        if(this.expanded == value)
            return;

        this.expanded = value;
        ViewUtilsKt.setVisible(this.getExpandedButton(), this.expanded);
        ViewUtilsKt.setVisible(this.getExpandedButtonArrow(), this.expanded);
        ViewUtilsKt.setVisible(this.getCollapsedButton(), !this.expanded);
        this.setContentVisible(this.expanded);

        // Runs after the field is stored because updateArrowVisibility reads the new expanded
        // value.
        updateArrowVisibility();
        if(this.onExpansionChangeListener != null) {
          onExpansionChangeListener.invoke(this);
        }
    }

    public abstract ExpandableSectionView getStickyHeader(boolean useUi);

    /**
     * Registers nothing on the section itself. Both header buttons instead get a handler that
     * toggles the section and then forwards the click; l may be null, in which case the buttons
     * only toggle.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.getExpandedButton().setOnClickListener((v) -> {
          onHeaderClick(this, l, v);
        });
        this.getCollapsedButton().setOnClickListener((v) -> {
          onHeaderClick(this, l, v);});
    }

    public final void setOnExpansionChangeListener(
            Function1<? super ExpandableSectionView, Unit> listener) {
        this.onExpansionChangeListener = listener;
    }

  /**
   * Toggles before the outer listener runs, so that listener already sees the new isExpanded
   * value. When canExpand is false, only the listener is called.
   */
  private static final void onHeaderClick(ExpandableSectionView section,
      View.OnClickListener listener, View it) {
    Intrinsics.checkNotNullParameter(section, "this$0");
    if (section.canExpand()) {
      section.setExpanded(!section.isExpanded());
    }
    if (listener != null) {
      listener.onClick(it);
    }
  }

  public static final class Companion {

    private Companion() {}
  }
}
