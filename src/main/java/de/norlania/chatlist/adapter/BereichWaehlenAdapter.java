/*
 * Shows each Bereich as one row holding its bezeichnung. A row is inflated only when no tagged row
 * can be reused; otherwise the ViewHolder is taken from the row's tag.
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
import de.norlania.f3.models.cupboard.Bereich;

public class BereichWaehlenAdapter extends ArrayAdapter<Bereich> {
	protected static class ViewHolder {
		@BindView(R.id.title_label)
		protected TextView title;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
			view.setTag(this);
		}
	}

	public BereichWaehlenAdapter(Context context) {
		// getView inflates its own rows, so this layout and text id only serve ArrayAdapter's own
		// view creation, such as drop-down rows.
		super(context, R.layout.list_item_add_task_category, R.id.title_label);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final Bereich item = getItem(position);
		// A recycled view without a holder tag is replaced by a fresh row.
		if (convertView == null || convertView.getTag() == null) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.list_item_add_task_category, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(item.bezeichnung);
		return convertView;
	}
}
