/*
 * Lists customers as single text rows, each showing the long customer label built by
 * TaetigkeitHelper from the Kunde.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitHelper;

import app.resources.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class KundeAdapter extends ArrayAdapter<Kunde> {

    public KundeAdapter(Context context) {
        // The layout and text view id given here are still used by ArrayAdapter's own
        // getDropDownView, which is not overridden and shows the item's toString.
        super(context, R.layout.list_item_generic_text, R.id.title_label);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View view = convertView == null
                ? View.inflate(getContext(), R.layout.list_item_generic_text, null)
                : convertView;

        Kunde kunde = getItem(position);
        // A null item leaves a recycled row showing its previous text.
        if (kunde != null) {
            TextView textView = (TextView) view.findViewById(ViewIds.titleLabel);
            textView.setText(TaetigkeitHelper.bezeichnerKundeLang(kunde));
        }

        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }
}
