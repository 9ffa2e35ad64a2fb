/*
 * Binds NumberPadFragment's grid and number text view and passes each grid item click to
 * onGridItemClicked with the clicked child view and its position. The grid is also kept in this
 * object's own field so that unbind can remove the item click listener after the fragment's fields
 * are set to null; a second unbind throws.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class NumberPadFragment_ViewBinding implements Unbinder {
    private NumberPadFragment target;

    private View gridView;

    public NumberPadFragment_ViewBinding(final NumberPadFragment target, View source) {
        this.target = target;

        View view;
        target.m_numberTextView = Utils.findRequiredViewAsType(source, R.id.loginNumber, "field 'm_numberTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.grid_view, "field 'm_gridView' and method 'onGridItemClicked'");
        target.m_gridView = Utils.castView(view, R.id.grid_view, "field 'm_gridView'", GridView.class);
        gridView = view;
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clicked, int position, long id) {
                // The row id is dropped; only the clicked view and its position reach the
                // fragment.
                target.onGridItemClicked(clicked, position);
            }
        });
    }

    @Override
    public void unbind() {
        NumberPadFragment target = this.target;
        // A null target means unbind has already run; failing here makes a second unbind show up
        // at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_numberTextView = null;
        target.m_gridView = null;

        ((AdapterView<?>)gridView).setOnItemClickListener(null);
        gridView = null;
    }
}
