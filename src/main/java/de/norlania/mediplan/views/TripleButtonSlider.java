/*
 * SlidingLayout subclass that inflates a slider with three text buttons, an icon, a single or
 * two-line label, an arrow and a touch area, and hands the inner slider to SlidingLayout as
 * content. Callers register Kotlin function callbacks; each is kept in a field, and the View
 * listeners read that field when an event arrives. setDraggable decides which child handles
 * touches: the touch area feeding the SlidingLayout touch handler, or the body taking touches and
 * clicks. Touch listeners are installed only by updateTouchListeners, which runs from
 * setDraggable.
 */
package de.norlania.mediplan.views;

import de.norlania.f3.de.full.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import de.norlania.lib.view.SlidingLayout;

import app.android.ViewUtilsKt;

import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TripleButtonSlider extends SlidingLayout {
    /**
     * Button callbacks; the installed View listeners read these fields at click time.
     */
    private Function0<Unit> leftClickListener;
    private Function0<Unit> middleClickListener;
    private Function0<Unit> rightClickListener;
    /**
     * Body tap callback; in static mode it also decides whether the body's touch listener consumes
     * events.
     */
    private Function0<Unit> clickCallback;
    /**
     * Observer handed every MotionEvent from the touch area or body before it is handled; its
     * result does not affect whether the event is consumed.
     */
    private Function1<? super MotionEvent, Unit> touchListener;
    /**
     * Starts true, but arrow, spacer and touch listeners follow this flag only after setDraggable
     * runs.
     */
    private boolean draggable = true;
    private boolean dualLabelMode;

    /**
     * Copies each button's text attribute, using "" when one is absent; the caller recycles the
     * array afterwards.
     */
    private final void setButtonTexts(TypedArray typedArray) {
        TextView leftButton = (TextView) findViewById(ViewIds.leftButton);
        String leftText = typedArray.getString(R.styleable.TripleButtonSlider_leftButtonText);
        leftButton.setText(leftText == null ? "" : leftText);

        TextView middleButton = (TextView) findViewById(ViewIds.middleButton);
        String middleText = typedArray.getString(R.styleable.TripleButtonSlider_middleButtonText);
        middleButton.setText(middleText == null ? "" : middleText);

        TextView rightButton = (TextView) findViewById(ViewIds.rightButton);
        String rightText = typedArray.getString(R.styleable.TripleButtonSlider_rightButtonText);
        rightButton.setText(rightText == null ? "" : rightText);
    }

    // When draggable, the touch area drives the sliding; otherwise the body receives the touches.
    private final void updateTouchListeners() {
        // The touch area notifies touchListener first, then returns the result of a new
        // SlidingLayout.TouchHandler; the body's touch listener is removed so it does not
        // intercept.
        if (this.draggable) {
            findViewById(ViewIds.touchArea).setOnTouchListener((v, ev) -> {
                Function1<? super MotionEvent, Unit> listener = this.touchListener;
                if (listener != null) {
                    listener.invoke(ev);
                }
                return new SlidingLayout.TouchHandler().onTouch(v, ev);
            });
            ((ConstraintLayout) findViewById(ViewIds.sliderBody)).setOnTouchListener(null);
            return;
        }
        ((ConstraintLayout) findViewById(ViewIds.sliderBody)).setOnTouchListener((v, ev) -> {
            Function1<? super MotionEvent, Unit> listener = this.touchListener;
            if (listener != null) {
                listener.invoke(ev);
            }
            return this.clickCallback == null;
        });
        // Always reports the event consumed and passes nothing to the slide handler, so the touch
        // area only notifies touchListener in static mode.
        findViewById(ViewIds.touchArea).setOnTouchListener((v, ev) -> {
            Function1<? super MotionEvent, Unit> listener = this.touchListener;
            if (listener != null) {
                listener.invoke(ev);
            }
            return true;
        });
    }

    public final boolean getDraggable() {
        return this.draggable;
    }

    public final boolean getDualLabelMode() {
        return this.dualLabelMode;
    }

    @Override
    protected View getContentView() {
        return (ConstraintLayout) findViewById(ViewIds.slider);
    }

    public final void setArrowColor(ColorStateList colorStateList) {
        ((ImageView) findViewById(ViewIds.arrow)).setImageTintList(colorStateList);
    }

    /**
     * The flag is stored before updateTouchListeners, which reads it to pick the listener set.
     */
    public final void setDraggable(boolean draggable) {
        this.draggable = draggable;
        setArrowDrawable(draggable ? R.drawable.slider_arrow_draggable : R.drawable.slider_arrow_static);
        updateTouchListeners();

        int spacerId = ViewIds.spacer;
        Space space = (Space) findViewById(spacerId);
        // The params are edited in place and then set again, because setLayoutParams is what
        // requests a new layout with the changed width.
        ViewGroup.LayoutParams layoutParams = ((Space) findViewById(spacerId)).getLayoutParams();
        layoutParams.width = getContext().getResources().getDimensionPixelSize(draggable ? R.dimen.spacer_width_draggable : R.dimen.spacer_width_static);
        Unit unit = Unit.INSTANCE;
        space.setLayoutParams(layoutParams);
    }

    /**
     * The single label and the two dual labels always get opposite visibility flags, so one mode
     * shows at a time.
     */
    public final void setDualLabelMode(boolean dualLabelMode) {
        this.dualLabelMode = dualLabelMode;
        TextView singleLabel = (TextView) findViewById(ViewIds.singleLabel);
        ViewUtilsKt.setVisible(singleLabel, !dualLabelMode);
        TextView dualLabelTop = (TextView) findViewById(ViewIds.dualLabelTop);
        ViewUtilsKt.setVisible(dualLabelTop, dualLabelMode);
        TextView dualLabelBottom = (TextView) findViewById(ViewIds.dualLabelBottom);
        ViewUtilsKt.setVisible(dualLabelBottom, dualLabelMode);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // View.setEnabled does not cascade to children, so each child is enabled or disabled
        // explicitly.
        super.setEnabled(enabled);
        ((TextView) findViewById(ViewIds.leftButton)).setEnabled(enabled);
        ((TextView) findViewById(ViewIds.middleButton)).setEnabled(enabled);
        ((TextView) findViewById(ViewIds.rightButton)).setEnabled(enabled);
        ((ImageView) findViewById(ViewIds.icon)).setEnabled(enabled);
        ((TextView) findViewById(ViewIds.singleLabel)).setEnabled(enabled);
        ((TextView) findViewById(ViewIds.dualLabelTop)).setEnabled(enabled);
        ((TextView) findViewById(ViewIds.dualLabelBottom)).setEnabled(enabled);
        ((ImageView) findViewById(ViewIds.arrow)).setEnabled(enabled);
        ((ConstraintLayout) findViewById(ViewIds.sliderBody)).setEnabled(enabled);
        findViewById(ViewIds.touchArea).setEnabled(enabled);
    }

    public final void setIcon(int iconRes) {
        ((ImageView) findViewById(ViewIds.icon)).setImageResource(iconRes);
    }

    public final void setIconVisible(boolean visible) {
        ImageView imageView = (ImageView) findViewById(ViewIds.icon);
        ViewUtilsKt.setVisible(imageView, visible);
    }

    /**
     * A null listener removes the View click listener; otherwise the lambda calls whatever
     * leftClickListener holds at click time. The middle and right setters work the same way.
     */
    public final void setLeftButtonOnClickListener(Function0<Unit> listener) {
        this.leftClickListener = listener;
        ((TextView) findViewById(ViewIds.leftButton)).setOnClickListener(
                listener != null ? (v) -> {
                    Function0<Unit> current = this.leftClickListener;
                    if (current != null) {
                        current.invoke();
                    }
                } : null
        );
    }

    /**
     * Writes the same text to the single label and the bottom dual label so it shows in either
     * mode; setSubLabelText fills only the top line.
     */
    public final void setMainLabelText(String text) {
        ((TextView) findViewById(ViewIds.singleLabel)).setText(text);
        ((TextView) findViewById(ViewIds.dualLabelBottom)).setText(text);
    }

    public final void setMiddleButtonOnClickListener(Function0<Unit> listener) {
        this.middleClickListener = listener;
        ((TextView) findViewById(ViewIds.middleButton)).setOnClickListener(
                listener != null ? (v) -> {
                    Function0<Unit> current = this.middleClickListener;
                    if (current != null) {
                        current.invoke();
                    }
                } : null
        );
    }

    /**
     * Overloads View.setOnClickListener with a Function0 form. Clearing it also makes the body
     * non-clickable, since setting a click listener had made it clickable and removing the
     * listener does not undo that; the value also changes what the static-mode body touch listener
     * returns.
     */
    public final void setOnClickListener(Function0<Unit> listener) {
        this.clickCallback = listener;
        if (listener != null) {
            ((ConstraintLayout) findViewById(ViewIds.sliderBody)).setOnClickListener((v) -> {
                Function0<Unit> current = this.clickCallback;
                if (current != null) {
                    current.invoke();
                }
            });
            return;
        }
        ((ConstraintLayout) findViewById(ViewIds.sliderBody)).setOnClickListener(null);
        ((ConstraintLayout) findViewById(ViewIds.sliderBody)).setClickable(false);
    }

    /**
     * Only stores the observer; the installed touch lambdas read this field per event, so nothing
     * has to be reinstalled.
     */
    public final void setOnTouchListener(Function1<? super MotionEvent, Unit> listener) {
        this.touchListener = listener;
    }

    public final void setRightButtonOnClickListener(Function0<Unit> listener) {
        this.rightClickListener = listener;
        ((TextView) findViewById(ViewIds.rightButton)).setOnClickListener(
                listener != null ? (v) -> {
                    Function0<Unit> current = this.rightClickListener;
                    if (current != null) {
                        current.invoke();
                    }
                } : null
        );
    }

    public final void setSubLabelText(String text) {
        ((TextView) findViewById(ViewIds.dualLabelTop)).setText(text);
    }

    public TripleButtonSlider(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public TripleButtonSlider(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // TripleButtonSlider supplies button tints and texts and Slider supplies label and icon
        // settings; both arrays stay open through the setters below and are recycled at the end.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.TripleButtonSlider, 0, 0);
        TypedArray obtainStyledAttributes2 = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.Slider, 0, 0);
        // Inflation has to precede the findViewById-based setters; an unset tint attribute yields
        // null from getColorStateList, which clears that button's tint.
        inflate(getContext(), R.layout.triple_button_slider, this);
        ((TextView) findViewById(ViewIds.leftButton)).setBackgroundTintList(obtainStyledAttributes.getColorStateList(R.styleable.TripleButtonSlider_leftButtonBackgroundTint));
        ((TextView) findViewById(ViewIds.middleButton)).setBackgroundTintList(obtainStyledAttributes.getColorStateList(R.styleable.TripleButtonSlider_middleButtonBackgroundTint));
        ((TextView) findViewById(ViewIds.rightButton)).setBackgroundTintList(obtainStyledAttributes.getColorStateList(R.styleable.TripleButtonSlider_rightButtonBackgroundTint));
        String string = obtainStyledAttributes2.getString(R.styleable.Slider_labelText);
        setMainLabelText(string == null ? "" : string);
        setButtonTexts(obtainStyledAttributes);
        // The icon id falls back to 0 and its visibility to false, so without attributes the icon
        // is hidden.
        setIcon(obtainStyledAttributes2.getResourceId(R.styleable.Slider_icon, 0));
        setIconVisible(obtainStyledAttributes2.getBoolean(R.styleable.Slider_iconVisible, false));
        // The arrow tint always comes from R.color.slider_arrow, never from an attribute.
        setArrowColor(ContextCompat.getColorStateList(context, R.color.slider_arrow));
        obtainStyledAttributes.recycle();
        obtainStyledAttributes2.recycle();
    }

    /**
     * Same mask decoding as elsewhere: bit 2 drops attrs and bit 4 zeroes defStyleAttr.
     */
    public /* synthetic */ TripleButtonSlider(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
