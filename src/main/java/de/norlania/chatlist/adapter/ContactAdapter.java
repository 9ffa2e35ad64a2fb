/*
 * Binds Kontakt records into list rows that show each contact's name, description and multi-line
 * contact fields, reusing a recycled row view when the list supplies one.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Kontakt;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;

public final class ContactAdapter extends ArrayAdapter<Kontakt> {

    public ContactAdapter(Context context) {
        super(context, R.layout.list_item_arzt);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A new row is inflated only when the list has no view to recycle, so scrolling reuses
        // existing rows instead of inflating one per position.
        if (convertView == null) {
            view = View.inflate(getContext(), R.layout.list_item_arzt, null);
        } else {
            view = convertView;
        }

        Kontakt item = getItem(position);
        if (item != null) {
            ((TextView) view.findViewById(ViewIds.nameText)).setText(item.getName());
            ((TextView) view.findViewById(ViewIds.descriptionText)).setText(item.getBeschreibung());
            ((TextView) view.findViewById(ViewIds.contactFieldsText)).setText(item.kontaktFelderMultilineString());
            // With three entries, positions 0 and 1 show the divider and position 2 does not,
            // because 2 < 3 - 1 is false.
            View divider = view.findViewById(ViewIds.divider);
            // the divider is hidden below the last entry
            ViewUtilsKt.setVisible(divider, position < this.getCount() - 1);
        }

        return view;
    }

}
