/*
 * Shows a list of strings, each row with a checkbox, and keeps the set of checked strings separate
 * from the rows shown. getView sets each row's checkbox from whether its string is in that
 * selection. A checkbox change updates the selection and then calls the optional change listener.
 * addItems marks strings as checked, and getItems returns a copy of the current selection.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import de.norlania.f3.de.full.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class StringCheckBoxAdapter extends ArrayAdapter<String> {

    /**
     * The checked strings, not the rows shown; the ArrayAdapter's own contents supply the rows.
     */
    @NotNull
    private final List<String> items = new ArrayList<>();

    @Nullable
    private Function0<Unit> onChangeListener;

    public StringCheckBoxAdapter(@NotNull Context context) {
        super(context, R.layout.list_item_with_checkbox, R.id.title_label);
    }

    @NotNull
    public final List<String> getItems() {
        // Returns a copy, so callers cannot change the selection through it.
        return CollectionsKt.toList(items);
    }

    @Nullable
    public final Function0<Unit> getOnChangeListener() {
        return onChangeListener;
    }

    @NotNull
    @Override
    public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {

        View view = convertView;

        if (convertView == null) {
            view = View.inflate(getContext(), R.layout.list_item_with_checkbox, null);
        }

        TextView tbText = view.findViewById(R.id.text);
        CheckBox checkbox = view.findViewById(R.id.checkbox);
        ConstraintLayout container = view.findViewById(R.id.container);

        String item = getItem(position);
        tbText.setText(item);
        tbText.setOnClickListener(v -> checkbox.setChecked(!checkbox.isChecked()));
        container.setOnClickListener(v -> checkbox.toggle());

        // Removes the old listener first, because a recycled checkbox still carries the previous
        // row's listener. Without this, setChecked would add or remove that earlier row's string.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(items.contains(item));

        // A null row gets no listener, so toggling its checkbox leaves the selection unchanged.
        if (item != null) {
            checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                } else {
                    items.remove(item);
                }

                Function0<Unit> listener = getOnChangeListener();
                if (listener != null) {
                    listener.invoke();
                }
            });
        }
        return view;
    }

    public final void setOnChangeListener(@Nullable Function0<Unit> listener) {
        onChangeListener = listener;
    }

    /**
     * Marks the given strings as checked and redraws. It adds no rows and appends to the selection
     * without checking for duplicates.
     */
    public final void addItems(@NotNull Collection<String> auswahl) {
        items.addAll(auswahl);
        notifyDataSetChanged();
    }
}
