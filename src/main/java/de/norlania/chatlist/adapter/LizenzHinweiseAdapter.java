/*
 * Shows license notice strings, one TextView per row. getView reuses a row when its tag holds a
 * ViewHolder and otherwise inflates and tags a new one. It then copies the string at that position
 * into the row's text.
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

public class LizenzHinweiseAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;

    public LizenzHinweiseAdapter(final Context context) {
        super(context, R.layout.list_item_lizenz_info_hinweis, R.id.lizenz_info_hinweis);

        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A missing or untagged row is inflated anew, so the holder is always valid before the
        // text is set.
        if (null == convertView || null == convertView.getTag()) {
            convertView = inflater.inflate(R.layout.list_item_lizenz_info_hinweis, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String item = getItem(position);
        // TextView treats a null string as empty, so a null entry gives a blank row.
        holder.hinweis.setText(item);

        return convertView;
    }

    protected static class ViewHolder {
        @BindView(R.id.lizenz_info_hinweis)
        protected TextView hinweis;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
