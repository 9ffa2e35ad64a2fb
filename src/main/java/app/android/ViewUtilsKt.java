/*
 * Static helpers for Android views cover visibility, margins, a themed selectable background and
 * work deferred until layout. Each margin setter goes through getMarginLayoutParams and does
 * nothing when the view's params lack margins. The setters change the existing params object in
 * place and never request a new layout themselves.
 */
package app.android;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewUtilsKt
{
  /**
   * Gives null both when the view has no layout params and when its params have no margins,
   * because instanceof is false for null.
   */
  public static final ViewGroup.MarginLayoutParams getMarginLayoutParams(View view)
  {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    ViewGroup.MarginLayoutParams marginLayoutParams;
    if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
      marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
    } else {
      marginLayoutParams = null;
    }
    return marginLayoutParams;
  }
  
  /**
   * Only VISIBLE counts; INVISIBLE and GONE both give false.
   */
  public static final boolean isVisible(View view)
  {
    int visibility = view.getVisibility();
    boolean bool = true;
    if (visibility != View.VISIBLE) {
      bool = false;
    }
    return bool;
  }
  
  // Runs the action once, on the next global layout pass
  public static final void runOnGlobalLayout(final View view, Function0<Unit> action)
  {
    // The listener is registered on the tree observer current at call time and fires on the next
    // global layout pass.
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      public void onGlobalLayout()
      {
        // Removing the listener before running the action keeps it to a single run, since global
        // layout fires again on every later pass. The observer is fetched from the view afresh
        // rather than reused from registration.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        action.invoke();
      }
    });
  }
  
  public static final void setBottomMargin(View view, Number margin)
  {
    ViewGroup.MarginLayoutParams marginLayoutParams = getMarginLayoutParams(view);
    if (marginLayoutParams != null)
    {
      Integer value;
      if (margin == null) {
        value = null;
      } else {
        // intValue truncates toward zero, so a margin of 2.9 becomes 2 and -2.9 becomes -2.
        value = Integer.valueOf(margin.intValue());
      }
      marginLayoutParams.bottomMargin = value;
    }
  }
  
  public static final void setLeftMargin(View view, Number margin)
  {
    ViewGroup.MarginLayoutParams marginLayoutParams = getMarginLayoutParams(view);
    if (marginLayoutParams != null)
    {
      Integer value;
      if (margin == null) {
        value = null;
      } else {
        value = Integer.valueOf(margin.intValue());
      }
      marginLayoutParams.leftMargin = value;
    }
  }
  
  public static final void setRightMargin(View view, Number margin)
  {
    ViewGroup.MarginLayoutParams marginLayoutParams = getMarginLayoutParams(view);
    if (marginLayoutParams != null)
    {
      Integer value;
      if (margin == null) {
        value = null;
      } else {
        value = Integer.valueOf(margin.intValue());
      }
      marginLayoutParams.rightMargin = value;
    }
  }
  
  public static final void setSelectableBackground(View view, boolean selectable)
  {
    if (selectable)
    {
      TypedValue typedValue = new TypedValue();
      // Resolves the theme attribute to a resource id, following references because resolveRefs is
      // true, then loads that drawable from the view's context.
      view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
      view.setBackground(ContextCompat.getDrawable(view.getContext(), typedValue.resourceId));
    }
    else
    {
      // Resource id 0 removes the background entirely rather than restoring a default.
      view.setBackgroundResource(0);
    }
  }
  
  public static final void setTopMargin(View view, Number margin)
  {
    ViewGroup.MarginLayoutParams marginLayoutParams = getMarginLayoutParams(view);
    if (marginLayoutParams != null)
    {
      Integer value;
      if (margin == null) {
        value = null;
      } else {
        value = Integer.valueOf(margin.intValue());
      }
      marginLayoutParams.topMargin = value;
    }
  }
  
  public static final void setVisible(View view, boolean visible)
  {
    // Hiding uses GONE, so the view also gives up its layout space, and isVisible then reports
    // false.
    view.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
