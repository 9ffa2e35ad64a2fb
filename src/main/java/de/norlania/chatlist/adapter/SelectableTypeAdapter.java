/*
 * Lists attachment types by title and highlights the one type the caller marks as selected. The
 * selection is only stored here: getView reads it while binding, so after changing it the caller
 * must refresh the list, for example with notifyDataSetChanged, for the highlight to move.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;

import app.resources.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class SelectableTypeAdapter extends ArrayAdapter<StrukturierteInformationsSammlungAnhang.Type> {
    /**
     * Null means no row is highlighted.
     */
    private StrukturierteInformationsSammlungAnhang.Type selectedType;

    public SelectableTypeAdapter(Context context) {
        super(context, R.layout.list_item_generic_text);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final StrukturierteInformationsSammlungAnhang.Type getSelectedType() {
        return this.selectedType;
    }

    public final void setSelectedType(StrukturierteInformationsSammlungAnhang.Type type) {
        this.selectedType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View view = convertView == null ? View.inflate(getContext(), R.layout.list_item_generic_text, null) : convertView;

        StrukturierteInformationsSammlungAnhang.Type type = getItem(position);
        if (type != null) {
            TextView textView = (TextView) view.findViewById(ViewIds.titleLabel);
            textView.setText(type.getTitle());

            // Compared by reference. The background is cleared for every other type because a
            // recycled row may still carry the highlight, and ContextCompat turns the colour
            // resource into a drawable.
            view.setBackground(type == getSelectedType() ? ContextCompat.getDrawable(getContext(), R.color.tint_black_2_10_percent) : null);
        }

        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }
}
