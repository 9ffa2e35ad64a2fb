/*
 * Shows catalogue entries as radio-button rows and tracks at most one chosen entry. updateEntries
 * sets the choice from outside, and checking a row's radio button replaces it. That change
 * refreshes the list so only the chosen row stays checked, then calls the change listener provided
 * by the base adapter. getEntries reports the choice as an empty or one-element list.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.List;

public final class SingleSelectAdapter extends KatalogeintragBaseAdapter {

    private Katalogeintrag selectedEntry;

    public SingleSelectAdapter(Context context) {
        super(context, R.layout.list_item_with_radiobutton);
    }

    @Override
    public List<Katalogeintrag> getEntries() {
        Katalogeintrag selectedEntry = this.selectedEntry;
        return selectedEntry == null ? CollectionsKt.emptyList() : CollectionsKt.listOf(selectedEntry);
    }

    @Override
    public void updateEntries(Collection<? extends Katalogeintrag> auswahl) {
        // An empty collection keeps the current choice rather than clearing it. A collection with
        // several entries keeps only its first.
        if (!auswahl.isEmpty()) {
            selectedEntry = CollectionsKt.first(auswahl);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? View.inflate(getContext(), R.layout.list_item_with_radiobutton, null) : convertView;
        TextView text = view.findViewById(R.id.text);
        // needed to the below listener, to also flip the chosen radio after an attached text view was pressed
        RadioButton radioButton = view.findViewById(R.id.radiobutton);

        final Katalogeintrag entry = getItem(position);
        Intrinsics.checkNotNull(entry);

        text.setText(entry.kurzbezeichner);
        // RadioButton.toggle only ever checks, so tapping the label of the row already chosen
        // changes nothing.
        text.setOnClickListener(v -> radioButton.toggle());

        // The recycled row still carries the listener for its previous entry, and setChecked would
        // otherwise run it and select that stale entry.
        radioButton.setOnCheckedChangeListener(null);
        radioButton.setChecked(Intrinsics.areEqual(selectedEntry, entry));

        SingleSelectAdapter adapter = this;
        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                adapter.selectedEntry = entry;
                // Rebinding every row unchecks the previously chosen one, since each radio's state
                // is set from selectedEntry.
                adapter.notifyDataSetChanged();
            }

            Function0<Unit> listener = adapter.getChangeListener();
            if (listener != null) {
                listener.invoke();
            }

        });

        return view;
    }

}
