/*
 * Implements a LinearLayout that rebuilds its children from a BaseAdapter on every measure. Each
 * time, it drops all children and asks the adapter for a fresh view per item, passing no recycled
 * view. It then measures and lays out each child against the stored parent specs. setAdapter
 * registers an observer so that a data change refreshes the item count and requests a new layout.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class AdaptableLinearLayout extends LinearLayout
{
    private BaseAdapter adapter;
    /**
     * Cached adapter count used by onMeasure; it stays 0 until an adapter is set, so no adapter
     * call happens before that.
     */
    private int itemCount = 0;

    /**
     * Saved in onMeasure so that addAndLayoutChild can derive the child specs from them.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    public AdaptableLinearLayout (final Context context, final AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // A first pass gives the height used to place the rebuilt children; the layout's own size
        // is measured again after the rebuild below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;

        // The InLayout variants change the children without triggering another layout request
        // during measure.
        removeAllViewsInLayout();
        for (int i = 0; i < itemCount; i++)
        {
            obtainChildView(i);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private View obtainChildView (final int position)
    {
        // Passing null as convertView makes the adapter create a new view for every item on every
        // measure.
        final View child = adapter.getView(position, null, this);
        addAndLayoutChild(child, position);
        return child;
    }

    private void addAndLayoutChild (final View child, final int position)
    {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null)
        {
            params = generateDefaultLayoutParams();
        }

        addViewInLayout(child, position, params);

        final int childHeightSpec = getChildMeasureSpec(
                heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);

        child.measure(
                getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), params.width),
                childHeightSpec);

        // Centres the child vertically within the padded height, e.g. measured height 100, padding
        // 10 and 10, and child height 40 give a top of 10 + (100-10-10-40)/2 = 30 and a bottom of
        // 70.
        final int childTop = getPaddingTop()
                + ((getMeasuredHeight() - getPaddingBottom() - getPaddingTop()
                - child.getMeasuredHeight()) / 2);
        final int childBottom = childTop + child.getMeasuredHeight();
        child.layout(0, childTop, child.getMeasuredWidth(), childBottom);
    }

    public BaseAdapter getAdapter ()
    {
        return adapter;
    }


    /**
     * The adapter must be non-null. Registering the observer and then updating the count right
     * away means the next measure builds the current items.
     */
    public void setAdapter (final BaseAdapter adapter)
    {
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged ()
            {
                updateItemCount();
                super.onChanged();
            }

            @Override
            public void onInvalidated ()
            {
                updateItemCount();
                super.onInvalidated();
            }
        });
        updateItemCount();
    }

    private void updateItemCount ()
    {
        // Requesting a layout is what triggers the rebuild in onMeasure.
        this.itemCount = adapter.getCount();
        requestLayout();
        invalidate();
    }
}
