/*
 * A ViewPager whose swiping and page-change animation come from the layout attributes swipeEnabled
 * and smoothScroll, both false when absent. With swiping off, touch events are neither intercepted
 * nor handled, so pages change only through setCurrentItem.
 */
package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import de.norlania.f3.de.full.R;

public class NorlaniaViewPager extends ViewPager {

  private boolean swipeEnabled;
  private boolean smoothScroll;

  public NorlaniaViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NorlaniaViewPager);
    try {
      swipeEnabled = ta.getBoolean(R.styleable.NorlaniaViewPager_swipeEnabled, false);
      smoothScroll = ta.getBoolean(R.styleable.NorlaniaViewPager_smoothScroll, false);
    } finally {
      // Recycling in finally releases the TypedArray even if reading an attribute throws.
      ta.recycle();
    }
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    return swipeEnabled && super.onInterceptTouchEvent(event);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    return swipeEnabled && super.onTouchEvent(event);
  }

  @Override
  public final void setCurrentItem(int item) {
    // Routes the one-argument call through the two-argument form, so the smoothScroll attribute
    // decides whether the page change animates.
    super.setCurrentItem(item, smoothScroll);
  }

  public void setSwipeable(boolean swipeable) {
    this.swipeEnabled = swipeable;
  }
}
