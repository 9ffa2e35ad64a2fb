/*
 * ViewPager that sizes its height to its tallest child instead of filling the height it is
 * offered.
 */
package de.norlania.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager so definieren, dass er sich auf die Größe
 * seiner Inhalte einstellt
 */
@SuppressWarnings("unused")
public final class WrapContentViewPager extends ViewPager {

	public WrapContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		var height = 0;
		// Measures each child with the pager's width spec and no height limit to get its natural
		// height, keeping the largest. For example, children of 120 and 300 pixels give 300.
		for (var i = 0; i < getChildCount(); i++) {
			var childView = getChildAt(i);
			childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			var childHeight = childView.getMeasuredHeight();
			height = childHeight > height ? childHeight : height;
		}
		// The tallest height becomes an EXACTLY spec. When it stays 0 (no children, or all of
		// height zero), the original height spec is passed on unchanged.
		super.onMeasure(widthMeasureSpec, height != 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec);
	}

}
