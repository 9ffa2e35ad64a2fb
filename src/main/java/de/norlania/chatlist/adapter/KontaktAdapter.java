/*
 * Shows each contact as one text line made of its name, its description and every non-empty field
 * value joined by commas, with an optional icon and with a divider above every row except the
 * first. The list passed in also backs the ArrayAdapter superclass, and removeItem and replaceItem
 * edit that list directly before refreshing.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.Kontaktfeld;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class KontaktAdapter extends ArrayAdapter<Kontakt> {
    private final List<Kontakt> kontakte;
    private final boolean showIcons;

    public KontaktAdapter(Context context, List<Kontakt> list, boolean showIcons) {
        super(context, R.layout.list_item_kontaktperson, list);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(list, "list");

        this.kontakte = list;
        this.showIcons = showIcons;
    }

    /**
     * The position must be in range, or the list throws IndexOutOfBoundsException.
     */
    public final void removeItem(int position) {
        this.kontakte.remove(position);
        notifyDataSetChanged();
    }

    public final void replaceItem(int position, Kontakt kontakt) {
        Intrinsics.checkNotNullParameter(kontakt, "kontakt");

        this.kontakte.set(position, kontakt);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        // Inflated with no parent, so the parent's layout params are not applied to a new row.
        View view = convertView == null ? View.inflate(getContext(), R.layout.list_item_kontaktperson, null) : convertView;

        Kontakt kontakt = getItem(position);
        if (kontakt != null) {
            List<String> nameList = new ArrayList();
            // Empty parts are skipped so the joined text has no blank gaps; name "Nord", an empty
            // description and one field "123" give "Nord, 123".
            if (kontakt.getName().length() > 0) {
                nameList.add(kontakt.getName());
            }
            if (kontakt.getBeschreibung().length() > 0) {
                nameList.add(kontakt.getBeschreibung());
            }

            Iterator<Kontaktfeld> iterator = kontakt.getKontaktfelder().iterator();
            while (iterator.hasNext()) {
                Kontaktfeld field = iterator.next();

                if (field.getWert().length() > 0) {
                    nameList.add(field.getWert());
                }
            }

            ImageView icon = view.findViewById(ViewIds.icon);
            Intrinsics.checkNotNullExpressionValue(icon, "view.icon");
            ViewUtilsKt.setVisible(icon, this.showIcons);

            TextView nameView = view.findViewById(ViewIds.kontaktLabel);
            // A limit of -1 means no truncation, so the "..." marker is never added.
            nameView.setText(CollectionsKt.joinToString(nameList, ", ", "", "", -1, "...", null));

            View divider = view.findViewById(ViewIds.divider);
            Intrinsics.checkNotNullExpressionValue(divider, "view.divider");
            // Only position 0 hides the divider, so the first row has no separator above it.
            ViewUtilsKt.setVisible(divider, position <= 0 ? false : true);
        }

        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }
}
