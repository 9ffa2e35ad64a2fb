/*
 * Binds Auslage entries to list rows: each row shows the entry's Bezeichnung, its euro value
 * formatted through a string resource, and an edit icon. getView reuses a recycled row or inflates
 * a new one, and asks canEdit once per call to decide whether the icon is visible.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Auslage;
import kotlin.jvm.internal.Intrinsics;

public final class AuslageAdapter extends ArrayAdapter<Auslage> {

    public AuslageAdapter(Context context) {
        super(context, R.layout.list_item_auslage);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * True only when the adapter's context is itself a BildseiteActivity whose isPaused() returns
     * true; any other context gives false.
     */
    private final boolean canEdit() {
        Context context = AuslageAdapter.this.getContext();
        BildseiteActivity activity;
        if (context instanceof BildseiteActivity) {
            activity = (BildseiteActivity) context;
        } else {
            activity = null;
        }
        return Intrinsics.areEqual(activity != null ? Boolean.valueOf(activity.isPaused()) : null, Boolean.TRUE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated without a parent, so the root's layout params from the XML are not resolved
        // here.
        View view = convertView == null ? View.inflate(getContext(), R.layout.list_item_auslage, null) : convertView;
        Auslage item = getItem(position);

        if (item != null) {
            ((TextView) view.findViewById(ViewIds.auslageBezeichnung)).setText(item.getBezeichnung());
            ((TextView) view.findViewById(ViewIds.auslageEuro)).setText(getContext().getString(R.string.allgemein_platzhalter_euro, item.getEuro()));
        }
        // Visibility is set on every call, also when getItem returns null.
        ImageView imageView = ((ImageView) view.findViewById(ViewIds.auslageEditIcon));
        Intrinsics.checkNotNullExpressionValue(imageView, "view.auslageEditIcon");
        ViewUtilsKt.setVisible(imageView, canEdit());

        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }
}
