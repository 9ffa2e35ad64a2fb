package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import de.norlania.f3.de.full.R;

/**
 * {@link AppCompatImageView} which measures itself as a square. The side length is taken from the
 * width (if the orientation is {@link LinearLayout#VERTICAL}) or from the height (otherwise).
 */
public class SquaredImageView extends AppCompatImageView
{
	//MEMBER

	/** {@link LinearLayout} orientation according to {@link LinearLayout#HORIZONTAL} and
	 *  {@link LinearLayout#VERTICAL}. Defaults to {@link LinearLayout#VERTICAL}. */
	private int orientation = LinearLayout.VERTICAL;


	//CONSTRUCTOR

	public SquaredImageView(final Context context, final AttributeSet set)
	{
		super(context, set);
		readAttributes(set, 0);
	}


	//UI

	/**
	 * Reads optional {@link AppCompatImageView} attributes from the xml preset.
	 * @param set attributes to be read
	 * @param defStyleRes style resource id
	 */
	@SuppressLint("CustomViewStyleable")
	private void readAttributes(final AttributeSet set, final int defStyleRes)
	{
		final TypedArray attr = getContext().obtainStyledAttributes(set,
		                                                            R.styleable.SquaredImageView,
		                                                            defStyleRes, defStyleRes);
		// the orientation is the first attribute of the styleable
		orientation = attr.getInt(R.styleable.SquaredImageView_squaredOrientation, orientation);
		attr.recycle();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int desiredSize;
		final int mode;

		// The width drives the side in vertical orientation and the vertical padding is added:
		// width 300 with 10 + 10 padding gives 320.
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
		// The same spec is passed for both axes, and the driving axis keeps its mode, so an
		// AT_MOST width yields an AT_MOST square.
		super.onMeasure(measureSpec, measureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		final int length;

		// Padding is added here too: a measured width of 300 with 10 top and 10 bottom padding
		// reports a side of 320.
		if (orientation == LinearLayout.VERTICAL)
		{
			length = w + (getPaddingTop() + getPaddingBottom());
		}
		else
		{
			length = h + (getPaddingLeft() + getPaddingRight());
		}

		super.onSizeChanged(length, length, oldw, oldh);
	}
}
