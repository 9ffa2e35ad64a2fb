/*
 * Renders each Kachel as a grid cell with background, icon, title and a badge taken from the
 * tile's subtitle, reusing cells through a ViewHolder stored as the cell's tag.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.tiles.Kachel;

public class DesktopGridAdapter extends ArrayAdapter<Kachel> {
	static final class ViewHolder {
		@BindView(R.id.desktop_button_background)
		FrameLayout m_background;
		@BindView(R.id.desktop_button_icon)
		ImageView m_icon;
		@BindView(R.id.desktop_button_badge)
		TextView m_badge;
		@BindView(R.id.desktop_button_title)
		TextView m_title;

		private ViewHolder(View view) {
			// The tag is set at construction, so getView can later read the holder back from any
			// cell this adapter inflated.
			view.setTag(this);
			ButterKnife.bind(this, view);
		}
	}

	public DesktopGridAdapter(Context context) {
		super(context, R.layout.grid_item_desktop, R.id.title_label);
	}

	@Override
	public View getView(int position, View cellView, ViewGroup parent) {
		final ViewHolder holder;
		// Only null is checked, so every recycled cell handed back must carry this adapter's
		// holder.
		if (cellView == null) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			cellView = inflater.inflate(R.layout.grid_item_desktop, parent, false);
			holder = new ViewHolder(cellView);
		} else {
			holder = (ViewHolder) cellView.getTag();
		}
		final Kachel kachel = getItem(position);
		if (kachel != null) {
			holder.m_background.setBackground(ContextCompat.getDrawable(holder.m_background.getContext(),
					kachel.backgroundRes));
			kachel.applyIcon(holder.m_icon);
			holder.m_title.setText(kachel.getTitle(getContext()));

			final String badgeStr = kachel.getSubtitle();
			holder.m_badge.setText(badgeStr);
			// The badge is hidden for null, for "0", and for an empty string unless the tile wants
			// an empty badge. An empty string with showsEmptyBadge true shows an empty badge, and
			// "3" shows as well.
			boolean badgeInvisible = badgeStr == null || (badgeStr.isEmpty() && !kachel.showsEmptyBadge())
					|| "0".equals(badgeStr);
			holder.m_badge.setVisibility(badgeInvisible ? View.GONE : View.VISIBLE);
		}
		return cellView;
	}
}
