/*
 * Binds the fragment's m_list to the ListView with id listview in the given view when constructed,
 * failing at once if it is missing or of the wrong type.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

/**
 * Bindung der Ansichten der Klasse <code>BildseiteBueroHinweiseFragment</code>.
 *
 */
public class BildseiteBueroHinweiseFragment_ViewBinding implements Unbinder {
    private BildseiteBueroHinweiseFragment target;

    public BildseiteBueroHinweiseFragment_ViewBinding(BildseiteBueroHinweiseFragment target, View source) {
        this.target = target;

        target.m_list = Utils.findRequiredViewAsType(source, R.id.listview, "field 'm_list'", ListView.class);
    }

    @Override
    public void unbind() {
        BildseiteBueroHinweiseFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any second unbind call throw instead of running twice.
        this.target = null;

        target.m_list = null;
    }
}
