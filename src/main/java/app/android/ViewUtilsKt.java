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
  public static final ViewGroup.MarginLayoutParams getMarginLayoutParams(View paramView)
  {
    ViewGroup.LayoutParams localLayoutParams = paramView.getLayoutParams();
    ViewGroup.MarginLayoutParams localMarginLayoutParams;
    if ((localLayoutParams instanceof ViewGroup.MarginLayoutParams)) {
      localMarginLayoutParams = (ViewGroup.MarginLayoutParams)localLayoutParams;
    } else {
      localMarginLayoutParams = null;
    }
    return localMarginLayoutParams;
  }
  
  public static final boolean isVisible(View paramView)
  {
    int i = paramView.getVisibility();
    boolean bool = true;
    if (i != 0) {
      bool = false;
    }
    return bool;
  }
  
  // Runs the action once, on the next global layout pass
  public static final void runOnGlobalLayout(final View paramView, Function0<Unit> paramA)
  {
    paramView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      public void onGlobalLayout()
      {
        paramView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        paramA.invoke();
      }
    });
  }
  
  public static final void setBottomMargin(View paramView, Number paramNumber)
  {
    ViewGroup.MarginLayoutParams localMarginLayoutParams = getMarginLayoutParams(paramView);
    if (localMarginLayoutParams != null)
    {
      Integer localInteger;
      if (paramNumber == null) {
        localInteger = null;
      } else {
        localInteger = Integer.valueOf(paramNumber.intValue());
      }
      localMarginLayoutParams.bottomMargin = localInteger;
    }
  }
  
  public static final void setLeftMargin(View paramView, Number paramNumber)
  {
    ViewGroup.MarginLayoutParams localMarginLayoutParams = getMarginLayoutParams(paramView);
    if (localMarginLayoutParams != null)
    {
      Integer localInteger;
      if (paramNumber == null) {
        localInteger = null;
      } else {
        localInteger = Integer.valueOf(paramNumber.intValue());
      }
      localMarginLayoutParams.leftMargin = localInteger;
    }
  }
  
  public static final void setRightMargin(View paramView, Number paramNumber)
  {
    ViewGroup.MarginLayoutParams localMarginLayoutParams = getMarginLayoutParams(paramView);
    if (localMarginLayoutParams != null)
    {
      Integer localInteger;
      if (paramNumber == null) {
        localInteger = null;
      } else {
        localInteger = Integer.valueOf(paramNumber.intValue());
      }
      localMarginLayoutParams.rightMargin = localInteger;
    }
  }
  
  public static final void setSelectableBackground(View paramView, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      TypedValue localTypedValue = new TypedValue();
      paramView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, localTypedValue, true);
      paramView.setBackground(ContextCompat.getDrawable(paramView.getContext(), localTypedValue.resourceId));
    }
    else
    {
      paramView.setBackgroundResource(0);
    }
  }
  
  public static final void setTopMargin(View paramView, Number paramNumber)
  {
    ViewGroup.MarginLayoutParams localMarginLayoutParams = getMarginLayoutParams(paramView);
    if (localMarginLayoutParams != null)
    {
      Integer localInteger;
      if (paramNumber == null) {
        localInteger = null;
      } else {
        localInteger = Integer.valueOf(paramNumber.intValue());
      }
      localMarginLayoutParams.topMargin = localInteger;
    }
  }
  
  public static final void setVisible(View paramView, boolean paramBoolean)
  {
    paramView.setVisibility(paramBoolean ? 0 : 8);
  }
}
