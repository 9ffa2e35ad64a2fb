/*
 * Shows a shift's planned activities as badge rows framed by a start row and an end row. The first
 * position always shows the shift-start label and the last shows the shift-end label; positions in
 * between are bound from their VorschauTaetigkeit. Example with 5 entries: 0 is start, 1 to 3 are
 * activities, 4 is end.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.TaetigkeitsHolder;
import de.norlania.f3.models.VorschauTaetigkeit;

import app.util.Assertions;

public class TaetigkeitAdapter extends ArrayAdapter<VorschauTaetigkeit> {
    protected LayoutInflater inflater;
    /**
     * Texts for the start and end rows; they stay null until set.
     */
    private String startLabel, endLabel;

    public TaetigkeitAdapter(Context ctx) {
        super(ctx, 0);
        inflater = LayoutInflater.from(getContext());
    }

    public void setStartLabel(String label) {
        startLabel = label;
        // A null label is stored without triggering a refresh.
        if (label != null) notifyDataSetChanged();
    }

    public void setEndLabel(String label) {
        endLabel = label;
        if (label != null) notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        View layout;
        TaetigkeitsHolder holder;

        // Any tagged recycled view is cast to TaetigkeitsHolder, so every view passed back here
        // must carry that holder.
        if (cachedView != null && cachedView.getTag() != null) {
            layout = cachedView;
            holder = (TaetigkeitsHolder) layout.getTag();
        } else {
            layout = inflater.inflate(R.layout.list_item_mini_taetigkeit_badge, parent, false);
            holder = new TaetigkeitsHolder(layout);
            layout.setTag(holder);
        }
        VorschauTaetigkeit item = getItem(position);
        // Row 0 is always the start row, even when the list has only one entry.
        if (position == 0) {
            holder.bindInterruption(parent.getContext(), startLabel, layout.getContext().getString(R.string.allgemein_dienstbeginn), false);
        } else if (position <= 0 || position + 1 >= getCount()) {
            holder.bindInterruption(parent.getContext(), endLabel, layout.getContext().getString(R.string.allgemein_dienstende), false);
        } else {
            // Only middle rows need a real item; the items at the first and last positions are
            // never shown.
            Assertions.assertFalse(item == null, "PlannedJobAdapter.getView getItem() return non-null value");
            // The badge is built with the row position passed to toTätigkeitBadge.
            holder.bindOpen(parent.getContext(), item.toTätigkeitBadge(position));
        }
        return layout;
    }
}
