/*
 * Shows Katalog objects as rows whose only text is their kurzbezeichner, for picking a catalog
 * from a list. getView reuses a row when it already carries a holder in its tag. Otherwise it
 * inflates a new row, and the holder's constructor stores itself as that row's tag.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalog;

public class KatalogWaehlenAdapter extends ArrayAdapter<Katalog> {
    public KatalogWaehlenAdapter(final Context context) {
        super(context, R.layout.list_item_add_task_category, R.id.title_label);
    }

    @Override
    public View getView(final int position, View rowview, final ViewGroup parent) {
        final Katalog item = getItem(position);

        ViewHolder holder;
        // Only rows tagged by ViewHolder's constructor take this branch, so the cast gets the
        // holder bound to that row.
        if (null != rowview && null != rowview.getTag()) {
            holder = (ViewHolder) rowview.getTag();

        } else {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            rowview = inflater.inflate(R.layout.list_item_add_task_category, parent, false);
            holder = new ViewHolder(rowview);
        }

        holder.title.setText(item.kurzbezeichner);

        return rowview;
    }

    protected static class ViewHolder {
        @BindView(R.id.title_label)
        protected TextView title;

        /**
         * Tagging here means every newly inflated row is already tagged when getView returns it,
         * which the reuse branch relies on.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }
    }
}
