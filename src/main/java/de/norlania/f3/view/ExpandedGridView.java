/*
 * Lets a GridView report the full height of all its rows instead of a scrollable viewport height,
 * by replacing the height constraint during measurement.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that grows as tall as its children
 */
public class ExpandedGridView
extends GridView
{
  public ExpandedGridView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public ExpandedGridView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a MeasureSpec,
    // giving an effectively unbounded AT_MOST limit.
    final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
