/*
 * A RecyclerView with overscroll effects turned off, which measures itself against a very large
 * height bound so that its height follows its items rather than the parent's limit.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FullHeightRecyclerView extends RecyclerView {
  public FullHeightRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FullHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOverScrollMode(OVER_SCROLL_NEVER);
  }

  /**
   * Shifting Integer.MAX_VALUE right by two keeps the size within the bits a MeasureSpec reserves
   * for size, and AT_MOST lets the list grow to fit.
   */
  @Override
  public void onMeasure(int widthSpec, int heightSpec) {
    // measure with (almost) unlimited height so that all items are laid out
    super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
  }
}
