/*
 * Lists license entries by title in a simple one-line row layout. getView either reuses a row
 * whose tag holds a ViewHolder or inflates a new one and tags it. It then sets the title from the
 * LicenseItem at that position.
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
import de.norlania.f3.fragments.SystemStatusUeberFragment.LicenseItem;

public class LizenzAdapter extends ArrayAdapter<LicenseItem> {
    private LayoutInflater inflater;

    public LizenzAdapter(final Context context) {
        super(context, R.layout.list_item_title, R.id.title_label);

        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A row is reused only when it carries a holder tag; anything else is inflated fresh, so
        // the cast below always meets a ViewHolder.
        if (null == convertView || null == convertView.getTag()) {
            convertView = inflater.inflate(R.layout.list_item_title, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LicenseItem item = getItem(position);

        // The text comes from getTitle on the item at this position.
        holder.titleLabel.setText(item.getTitle());

        return convertView;
    }

    protected static class ViewHolder {
        @BindView(R.id.title_label)
        protected TextView titleLabel;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
