/*
 * A GridView whose height is set to hold all of its rows. adjustHeight measures the adapter's
 * first item without constraints and multiplies that height by the number of rows. setAdapter
 * moves a DataSetObserver from the old adapter to the new one, and the observer repeats the
 * adjustment on every data change. The column count comes from the desktop_num_columns integer
 * resource.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import de.norlania.f3.de.full.R;

public class ExpandableHeightGridView extends GridView {


    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }


    public static void adjustHeight(GridView gv, int columnCount) {
        ListAdapter adapter = gv.getAdapter();

        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        int items = adapter.getCount();

        if (items > 0) {
            View listItem = adapter.getView(0, null, gv);
            // measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural height;
            // every row is assumed to be as tall as the first item.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        if (items > columnCount) {
            // Example: 7 items in 3 columns give ceil(7/3) = 3 rows; with at most columnCount
            // items, the single row's height is kept.
            int rows = (int) Math.ceil((float) items / (float) columnCount);
            totalHeight *= rows;
        }

        ViewGroup.LayoutParams params = gv.getLayoutParams();
        params.height = totalHeight + gv.getPaddingTop() + gv.getPaddingBottom();
        gv.setLayoutParams(params);
    }


    @Override
    public void setAdapter(ListAdapter adapter) {

        final ListAdapter oldAdapter = getAdapter();
        // Unregistering first stops a replaced adapter from resizing this grid afterwards.
        if (oldAdapter != null){
            oldAdapter.unregisterDataSetObserver(observer);
        }
        super.setAdapter(adapter);
        final ListAdapter newAdapter = getAdapter();

        if (newAdapter != null){
            newAdapter.registerDataSetObserver(observer);
            adjustHeight(this, getContext().getResources().getInteger(R.integer.desktop_num_columns));
        }
    }

    protected DataSetObserver observer = new DataSetObserver() {

        @Override
        public void onChanged() {

            adjustHeight(ExpandableHeightGridView.this, getContext().getResources().getInteger(R.integer.desktop_num_columns));
        }
    };

}
