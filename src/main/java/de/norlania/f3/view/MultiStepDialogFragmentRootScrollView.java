/*
 * Scroll view for a multi-step dialog that can take over the scrolling done when a focused field
 * asks to be shown. While overrideCursorScroll is set, requestChildRectangleOnScreen ignores the
 * requested rectangle. Instead, for a focused EditText inside a FormEditText, it calls
 * ensureCursorVisible. That method scrolls only if the cursor line is above the visible area or
 * inside the bottom strip covered by the overlay bar and the navigation bar.
 */
package de.norlania.f3.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ScrollView;

import app.helpers.ExtensionsKt;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.FormEditText;

public final class MultiStepDialogFragmentRootScrollView extends ScrollView {
    private final int overlayBarHeight;
    private boolean overrideCursorScroll;

    public MultiStepDialogFragmentRootScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStepDialogFragmentRootScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The overlay bar height is read once here and reserved at the bottom in every visibility
        // check and bottom scroll.
        this.overlayBarHeight = this.getResources().getDimensionPixelSize(R.dimen.softkeyboard_overlay_bar_height);
    }

    private final void scrollCursorIntoViewBottom(FormEditText formEditText) {
        TextPaint paint = null;
        EditText editText = formEditText.getEditText();
        Paint.FontMetrics fontMetrics = null;
        if (editText != null) {
            paint = editText.getPaint();
        }

        if (paint != null) {
            fontMetrics = paint.getFontMetrics();
        }

        float editTextCursorBottom = (float) formEditText.getTop() + formEditText.getCursorY();
        int lineHeight = 0;
        if (fontMetrics != null) {
            // Line height is the font's full top-to-bottom extent, truncated to int, and is 0 when
            // the field has no EditText.
            lineHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        }

        Context context = this.getContext();
        int offscreenHeight = context instanceof Activity ? ExtensionsKt.getNavigationBarHeight((Activity) context) : 0;
        // Example: cursor top 1100, line height 40, view height 1000, overlay bar 48 and
        // navigation bar 96 give scrollY 284. That leaves the cursor line's bottom at 856 in the
        // view, right above the 144 reserved pixels.
        this.scrollTo(0, (int) (editTextCursorBottom - (float) this.getHeight() + (float) this.overlayBarHeight + (float) offscreenHeight + (float) lineHeight));
    }

    private final void scrollCursorIntoViewTop(FormEditText formEditText) {
        // Puts the cursor's top at the upper edge of the scroll viewport.
        this.scrollTo(0, (int) ((float) formEditText.getTop() + formEditText.getCursorY()));
    }

    public final void ensureCursorVisible(FormEditText formEditText) {
        TextPaint paint = null;
        EditText editText = formEditText.getEditText();
        Paint.FontMetrics fontMetrics = null;
        if (editText != null) {
            paint = editText.getPaint();
        }

        if (paint != null) {
            fontMetrics = paint.getFontMetrics();
        }

        float editTextCursorTop = (float) formEditText.getTop() + formEditText.getCursorY();
        int lineHeight = 0;
        if (fontMetrics != null) {
            lineHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        }

        float editTextCursorBottom = editTextCursorTop + (float) lineHeight;
        Context context = this.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // Without an Activity context, no navigation bar height is reserved.
        int offscreenHeight = activity == null ? 0 : ExtensionsKt.getNavigationBarHeight(activity);
        int offsetHeight = this.overlayBarHeight + offscreenHeight;
        // Example: top 0, bottom 1000, scrollY 200 and 144 reserved pixels count a cursor line
        // from 200 down to 1056 as visible. A cursor top of 150 scrolls to 150, and a cursor
        // bottom beyond 1056 scrolls from the bottom.
        boolean editTextVisible = editTextCursorTop >= (float) this.getTop() + (float) this.getScrollY() && editTextCursorBottom <= (float) this.getBottom() + (float) this.getScrollY() - (float) offsetHeight;
        if (!editTextVisible) {
            if (editTextCursorTop < (float) this.getTop() + (float) this.getScrollY()) {
                this.scrollCursorIntoViewTop(formEditText);
            } else {
                this.scrollCursorIntoViewBottom(formEditText);
            }
        }

    }

    public final boolean getOverrideCursorScroll() {
        return this.overrideCursorScroll;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Returning true reports the request as handled, so the base class scrolls to no rectangle
        // even when no FormEditText is found.
        if (this.overrideCursorScroll) {
            View focused = null;
            if (child != null) {
                focused = child.findFocus();
            }

            EditText editTextView = null;
            if (focused instanceof EditText) {
                editTextView = (EditText) focused;
            }

            if (editTextView != null) {
                ViewParent parent = editTextView.getParent();
                if (parent instanceof ViewGroup) {
                    // the FormEditText wraps the EditText's direct parent
                    ViewParent formParent = parent.getParent();
                    if (formParent instanceof FormEditText) {
                        this.ensureCursorVisible((FormEditText) formParent);
                    }
                }
            }
            return true;
        } else {
            return super.requestChildRectangleOnScreen(child, rectangle, immediate);
        }
    }

    public final void setOverrideCursorScroll(boolean overrideCursorScroll) {
        this.overrideCursorScroll = overrideCursorScroll;
    }
}
