package de.norlania.f3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.norlania.f3.de.full.R;

/**
 * {@link FrameLayout} which measures itself as a square. The side length is taken from the width
 * (if the orientation is {@link LinearLayout#VERTICAL}) or from the height (otherwise).
 */
public class SquaredFrameLayout extends FrameLayout
{
	//MEMBER

	private int orientation = LinearLayout.VERTICAL;


	//CONSTRUCTOR

	public SquaredFrameLayout(final Context context, final AttributeSet set)
	{
		super(context, set);
		readAttributes(set, 0);
	}


	//UI

	/**
	 * Reads optional FrameLayout attributes from the xml preset.
	 * @param set attributes to be read
	 * @param defStyleRes style resource id
	 */
	private void readAttributes(AttributeSet set, int defStyleRes)
	{
		final TypedArray attr = getContext().obtainStyledAttributes(set,
		                                                            R.styleable.SquaredFrameLayout,
		                                                            defStyleRes, defStyleRes);
		// the orientation is the first attribute of the styleable
		orientation = attr.getInt(R.styleable.SquaredFrameLayout_squaredOrientation, orientation);
		attr.recycle();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int desiredSize;
		final int mode;

		// The side comes from the width and the vertical padding is added to it: a width of 300
		// with 10 top and 10 bottom padding gives a 320 square.
		if (orientation == LinearLayout.VERTICAL)
		{
			final int w = MeasureSpec.getSize(widthMeasureSpec);
			mode = MeasureSpec.getMode(widthMeasureSpec);
			desiredSize = w + (getPaddingTop() + getPaddingBottom());
		}
		else
		{
			final int h = MeasureSpec.getSize(heightMeasureSpec);
			mode = MeasureSpec.getMode(heightMeasureSpec);
			desiredSize = h + (getPaddingLeft() + getPaddingRight());
		}

		final int measureSpec = MeasureSpec.makeMeasureSpec(desiredSize, mode);
		setMeasuredDimension(measureSpec, measureSpec);

		// The same spec is passed for both axes, so children are measured inside the square.
		super.onMeasure(measureSpec, measureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Both sizes are replaced by the driving axis, so the superclass always sees a square.
		final int length = (orientation == LinearLayout.VERTICAL) ? w : h;
		super.onSizeChanged(length, length, oldw, oldh);
	}
}
