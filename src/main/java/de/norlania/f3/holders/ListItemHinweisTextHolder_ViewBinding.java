/*
 * Binding counterpart of the empty hint-text holder. Its constructor requires a TextView with id
 * text in the source view, and findRequiredViewAsType throws IllegalStateException if that view is
 * missing or has another type.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class ListItemHinweisTextHolder_ViewBinding implements Unbinder {
    private ListItemHinweisTextHolder target;

    public ListItemHinweisTextHolder_ViewBinding(ListItemHinweisTextHolder target, View source) {
        // The holder has no field to receive the bound text view.
        TextView text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
        throw null;
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        throw null;
    }
}
