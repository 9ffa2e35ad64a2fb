/*
 * Shows catalogue entries as checkbox rows, optionally with a colored category tag, and keeps the
 * user's picks in a list of its own, separate from the displayed items. updateEntries sets that
 * list from outside. Each checkbox change adds or removes its row's entry and then calls the
 * change listener provided by the base adapter. getEntries hands back a snapshot of the list.
 * Membership is tested with contains, so it follows the entries' equals.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.view.KategorieTag;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MultiSelectAdapter extends KatalogeintragBaseAdapter {

    private final boolean showTags;
    /**
     * Holds the checked entries in the order they were added, without duplicates, and is read and
     * written only by this adapter.
     */
    private final List<Katalogeintrag> selectedItems;

    public MultiSelectAdapter(Context context, boolean showTags) {
        super(context, R.layout.list_item_with_checkbox);
        this.showTags = showTags;
        selectedItems = new ArrayList<>();
    }

    @Override
    public List<Katalogeintrag> getEntries() {
        // Returns a copy, so a caller changing the result cannot alter the selection.
        return CollectionsKt.toList(selectedItems);
    }

    @Override
    public void updateEntries(Collection<? extends Katalogeintrag> auswahl) {
        // This replaces the current selection and keeps a single copy per entry.
        selectedItems.clear();
        for (Katalogeintrag eintrag : auswahl) {
            if (!selectedItems.contains(eintrag)) {
                selectedItems.add(eintrag);
            }
        }
        // Rebinds the visible rows so their checkboxes match the new selection.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int layout = showTags ? R.layout.list_item_with_checkbox_and_tag : R.layout.list_item_with_checkbox;
        View view = convertView == null ? View.inflate(getContext(), layout, null) : convertView;
        ConstraintLayout container = view.findViewById(R.id.container);
        TextView text = view.findViewById(R.id.text);
        CheckBox checkbox = view.findViewById(R.id.checkbox);

        final Katalogeintrag entry = getItem(position);
        Intrinsics.checkNotNull(entry);

        text.setText(entry.kurzbezeichner);

        // The label and the surrounding container both flip the checkbox, which fires the listener
        // below, so a tap on either one updates the selection.
        text.setOnClickListener(v -> checkbox.setChecked(!checkbox.isChecked()));
        container.setOnClickListener(v -> checkbox.toggle());

        // A recycled row still carries the listener for its previous entry, and setChecked would
        // otherwise run it, adding or removing the wrong entry and notifying the change listener.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(selectedItems.contains(entry));

        MultiSelectAdapter adapter = this;
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            List<Katalogeintrag> selected = adapter.selectedItems;
            if (isChecked) {
                if (!selected.contains(entry)) {
                    adapter.selectedItems.add(entry);
                }
            } else {
                selected.remove(entry);
            }

            // Runs on every check change, for unchecking as well as checking.
            Function0<Unit> listener = adapter.getChangeListener();
            if (listener != null) {
                listener.invoke();
            }

        });

        if (showTags) {
            KategorieTag kategorieTag = view.findViewById(R.id.kategorieTag);
            kategorieTag.setColorsFromKategorie(entry);
        }

        return view;
    }
}
