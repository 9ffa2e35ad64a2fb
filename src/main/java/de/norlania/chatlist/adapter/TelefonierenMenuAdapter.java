/*
 * Renders menu entries as rows with a checked text label and an icon, using the entry's priority
 * as the icon background when the entry is a PrioritizedMenuItem.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.MenuEntry;
import de.norlania.f3.models.PrioritizedMenuItem;

public class TelefonierenMenuAdapter extends ArrayAdapter<MenuEntry> {
	public TelefonierenMenuAdapter(Context context) {
		super(context, R.layout.list_item_telefonieren_menu, R.id.title_label);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuEntry me = getItem(position);

		View v = convertView;

		// Recycled rows are rebound completely, label and icon both, so no previous entry's icon
		// remains.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_item_telefonieren_menu, parent, false);
		}

		CheckedTextView label = v.findViewById(R.id.title_label);
		label.setText(me.getLabel());

		ImageView icon = v.findViewById(R.id.icon);
		if (me instanceof PrioritizedMenuItem ) {
			PrioritizedMenuItem pmi = (PrioritizedMenuItem) me;
			// The priority value is used directly as a drawable resource id. Plain
			// entries get an empty icon.
			icon.setBackgroundResource(pmi.getPriority());
		} else {
			// Resource id 0 removes any background left on a recycled view.
			icon.setBackgroundResource(0);
		}

		return v;
	}
}
