/*
 * Shows tags in a grid that has one span per unit of the view's measured width, so each tag's
 * measured width can serve as its span size, and sets its own height to rows times one item
 * height. setAdapter and setTags call layoutTags, which runs once per list and waits until a
 * positive width is known; onMeasure retries it until it succeeds. Single taps are caught by an
 * item-touch listener and passed on as the tap point.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.norlania.chatlist.adapter.CategoryTagAdapter;
import de.norlania.f3.models.Katalogeintrag;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * A view showing a set of tags. When tapping it, the tap position is passed as {@link PointF} to a click handler.
 * Heights are measured automatically after a new list is set, so that the view height is adjusted accordingly.
 */
public final class TagView extends RecyclerView
{
	/**
	 * Feeds each intercepted event to a gesture detector whose listener returns true only for a
	 * single tap-up, and calls the callback with that event.
	 */
	public class TouchListener implements RecyclerView.OnItemTouchListener
	{
		private final GestureDetector   gestureDetector;
		private final Function1<MotionEvent, Unit>      listener;

		public TouchListener(final Context context, final Function1<? super MotionEvent, Unit> listener)
		{
			this.listener        = (Function1<MotionEvent, Unit>) listener;
			this.gestureDetector = new GestureDetector(context, new SingleTapListener());
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event)
		{
			final boolean result = this.gestureDetector.onTouchEvent(event);
			if (result)
			{
				this.listener.invoke(event);
			}
			// Returning true on a tap makes the RecyclerView intercept the gesture, so the tap
			// goes to the callback instead of the children.
			return result;
		}

		@Override
		public void onTouchEvent(RecyclerView recyclerView, MotionEvent e)
		{
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
		{}
	}

	private CategoryTagAdapter      tagAdapter;
	private Function1<? super PointF, Unit> onItemClickListener;


	/**
	 * itemHeight comes from the first measured item with a nonzero height; spanCount holds the
	 * adapter's row count, not the grid's span count.
	 */
	private int itemHeight    = 0;
	private int spanCount     = 0;
	private boolean layoutDone = false;

	public TagView (final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TagView (final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

		this.setAdapter(new CategoryTagAdapter(context));

		// passes the position of single taps to the item click listener
		addOnItemTouchListener(new TouchListener(context, ev -> {
			final Function1<? super PointF, Unit> listener = TagView.this.onItemClickListener;
			if (listener != null)
			{
				listener.invoke(new PointF(ev.getX(), ev.getY()));
			}
			return Unit.INSTANCE;
		}));
	}


	/**
	 * Measures every item up front so itemHeight is known before the height is set, without
	 * waiting for the grid to ask for span sizes.
	 */
	private void computeItemHeight(final int columns)
	{
		final int count = tagAdapter.getItemCount();
		for(int position = 0; position < count; position++)
		{
			final Point dimensions = tagAdapter.measureItem(position, this, columns);

			if (this.itemHeight == 0)
			{
				this.itemHeight = dimensions.y;
			}
		}
	}

	private void setupLayoutManager(final Context ctx, final int columns)
	{
		GridLayoutManager layout = new GridLayoutManager(ctx, columns);
		layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
			@Override
			public int getSpanSize(final int position)
			{
				final Point dimensions = tagAdapter.measureItem(position, TagView.this, columns);

				if (TagView.this.itemHeight == 0)
				{
					TagView.this.itemHeight = dimensions.y;
				}

				// The measured width becomes the span size, which fits because the grid has one
				// span per unit of width.
				return dimensions.x;
			}
		});

		setLayoutManager(layout);
	}

	private void layoutTags(final int width)
	{
		if (this.layoutDone)
		{
			return;
		}

		// Before the first measure the width is 0, so layout waits until onMeasure supplies a
		// width.
		if (width < 1)
		{
			return;
		}

		setupLayoutManager(this.getContext(), width);
		computeItemHeight(width);
		this.spanCount = this.tagAdapter.countRows(width);
		this.layoutDone = true;

		measure(this.spanCount * this.itemHeight, this.getMeasuredHeight());
	}




	@Override
	public void onMeasure(int widthSpec, int heightSpec)
	{
		// Height is forced to rows times item height, e.g. 3 rows of 40 give 120; it stays 0 until
		// the first layout.
		super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(this.spanCount * this.itemHeight, MeasureSpec.EXACTLY));

		if (!this.layoutDone)
		{
			this.layoutTags(this.getMeasuredWidth());
		}
	}

	@Override
	public void setAdapter(final RecyclerView.Adapter adapter)
	{
		// The constructor installs a CategoryTagAdapter and a null adapter fails this check, so
		// tagAdapter is set for setTags.
		if (!(adapter instanceof CategoryTagAdapter))
		{
			throw new IllegalStateException("TagView can only be used with TagAdapter");
		}
		this.tagAdapter = (CategoryTagAdapter)adapter;
		super.setAdapter(adapter);
		this.layoutTags(this.getMeasuredWidth());
	}

	public final void setOnItemClickListener(final Function1<? super PointF, Unit> listener)
	{
		this.onItemClickListener = listener;
	}

	public final void setTags(final List<? extends Katalogeintrag> tags)
	{
		this.tagAdapter.setItems(tags);
		// Clearing the flag lets layoutTags rebuild the grid and the row count for the new list.
		this.layoutDone = false;
		this.layoutTags(this.getMeasuredWidth());
	}
}
