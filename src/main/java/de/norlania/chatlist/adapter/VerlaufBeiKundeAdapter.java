/*
 * Turns an array of log entry groups into one adapter row per individual entry: the constructor
 * adds each group once for each of its entries and records that entry's index within the group in
 * itemPositions. getView takes the group for the row, picks the entry through itemPositions and
 * lets a VerlaufBeiKundeHolder bind the group title and entry, reusing the holder stored in a
 * recycled view's tag.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.VerlaufBeiKundeHolder;
import de.norlania.f3.models.ui.LogEntries;

public class VerlaufBeiKundeAdapter extends ArrayAdapter<LogEntries> {
	private final int[] itemPositions;

	public VerlaufBeiKundeAdapter(Context context, LogEntries[] logEntries) {
		super(context, 0);

		int entryCount = 0;
		for (LogEntries logEntries1 : logEntries) {
			entryCount += logEntries1.getEntryCount();
		}
		itemPositions = new int[entryCount];

		// one adapter row per entry; the group is added once per entry and the entry index is remembered
		entryCount = 0;
		// Example: groups with 2 and 1 entries give rows [g0, g0, g1] and itemPositions [0, 1, 0].
		for (int i = 0; i < logEntries.length; i++) {
			for (int j = 0; j < logEntries[i].getEntryCount(); j++) {
				add(logEntries[i]);
				itemPositions[entryCount++] = j;
			}
		}
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		VerlaufBeiKundeHolder holder;

		boolean isRepeatedDateHeader = convertView != null && convertView.getTag() instanceof VerlaufBeiKundeHolder;
		if (isRepeatedDateHeader) {
			holder = (VerlaufBeiKundeHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_verlauf_bei_kunde, parent, false);
			holder = new VerlaufBeiKundeHolder(convertView);
			convertView.setTag(holder);
			// The duration container is hidden once when the row is created; recycled rows keep
			// whatever state bind left them in.
			holder.dauerContainer.setVisibility(View.GONE);
		}

		LogEntries group = getItem(position);

		if (group != null) {
			LogEntries.LogEntry item = group.entries[itemPositions[position]];
			holder.bind(parent.getContext(), group.title, item);
		}

		return convertView;
	}
}
