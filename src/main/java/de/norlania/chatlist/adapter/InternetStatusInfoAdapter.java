/*
 * Lists the results of internet status checks, one row per StatusItem, each with a text and an
 * icon chosen by whether the check succeeded. getView recycles rows through a ViewHolder kept in
 * the view's tag and fills the row only when the item exists.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.SystemStatusInternetPruefenFragment.StatusItem;

public class InternetStatusInfoAdapter extends ArrayAdapter<StatusItem> {
    private LayoutInflater inflater;

    public InternetStatusInfoAdapter(final Context context) {
        super(context, R.layout.list_item_internet_status_info, R.id.internet_status_info);

        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row without a tag is inflated anew instead of cast, so the holder below is
        // never null.
        if (null == convertView || null == convertView.getTag()) {
            convertView = inflater.inflate(R.layout.list_item_internet_status_info, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StatusItem item = getItem(position);
        // A null item leaves the row untouched, so it keeps whatever text and icon it showed
        // before.
        if (null != item) {
            // Bilder:
            // bei erfolgreichem Check ok: icon_checkmark_green
            // bei nicht erfolgreichem Check: ic_error_outline_32px
            if (item.ok) {
                holder.icon.setImageResource(R.drawable.icon_checkmark_green);
            } else {
                holder.icon.setImageResource(R.drawable.ic_error_outline_32px);
            }

            holder.info.setText(item.text);
        }

        return convertView;
    }

    protected static class ViewHolder {
        @BindView(R.id.internet_status_info)
        protected TextView info;

        @BindView(R.id.internet_status_icon)
        protected ImageView icon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
