/*
 * Shows TokenString rows with checkboxes, keeping a selection of checked tokens and a set of
 * recent tokens that show a hint line. One itemsEnabled flag switches the text, checkbox and
 * background of every row on or off together, and also drives the list's enabled checks.
 * setSelectedItems and setRecentItems replace their sets and redraw. A user toggle updates the
 * selection and then calls the optional change listener.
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
import de.norlania.f3.models.cupboard.wunddoku.TokenString;

import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TokenStringCheckBoxAdapter extends ArrayAdapter<TokenString> {

    @NotNull
    private final List<TokenString> selectedItems = new ArrayList<>();

    /**
     * Tokens whose row shows the hint text; this set does not affect the selection.
     */
    @NotNull private final List<TokenString> recentItems = new ArrayList<>();

    /**
     * Applies to all rows at once; setItemsEnabled changes it and redraws.
     */
    private boolean itemsEnabled = true;

    @Nullable
    private Function0<Unit> onChangeListener;

    public TokenStringCheckBoxAdapter(@NotNull Context context) {
        super(context, R.layout.list_item_with_checkbox);
    }

    @NotNull
    public final List<TokenString> getSelectedItems() {
        return CollectionsKt.toList(selectedItems);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Agrees with isEnabled, which gives the same answer for every position.
        return itemsEnabled;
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

        ConstraintLayout container = view.findViewById(R.id.container);
        TextView tbText = view.findViewById(R.id.text);
        CheckBox checkbox = view.findViewById(R.id.checkbox);
        TextView hintText = view.findViewById(R.id.hintText);

        TokenString item = getItem(position);
        assert item != null;

        // getTitle yields a string resource id, which is resolved here.
        tbText.setText(getContext().getString(item.getTitle()));
        tbText.setOnClickListener(v -> checkbox.setChecked(!checkbox.isChecked()));
        tbText.setEnabled(itemsEnabled);

        // Cleared before setChecked so the recycled checkbox's old listener does not change the
        // previous row's selection.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(selectedItems.contains(item));

        // Only tokens in recentItems show the hint; other rows collapse it with GONE.
        hintText.setVisibility(recentItems.contains(item) ? View.VISIBLE : View.GONE);
        hintText.setText(getContext().getString(R.string.wunddoku_zuletzt_ja));

        container.setEnabled(itemsEnabled);
        // The background follows the same flag as the row's enabled state.
        ViewUtilsKt.setSelectableBackground(container, itemsEnabled);

        container.setOnClickListener(v -> checkbox.toggle());

        // The listener is set whatever the flag says; while items are disabled, the disabled views
        // take no user taps.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            } else {
                selectedItems.remove(item);
            }

            Function0<Unit> listener = getOnChangeListener();
            if (listener != null) {
                listener.invoke();
            }
        });
        checkbox.setEnabled(itemsEnabled);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return itemsEnabled;
    }

    public final void setItemsEnabled(boolean itemsEnabled) {
        this.itemsEnabled = itemsEnabled;
        notifyDataSetChanged();
    }

    public final void setOnChangeListener(@Nullable Function0<Unit> listener) {
        onChangeListener = listener;
    }

    /**
     * Replaces the selection and redraws without calling the change listener.
     */
    public final void setSelectedItems(@NotNull Collection<? extends TokenString> auswahl) {
        selectedItems.clear();
        selectedItems.addAll(auswahl);
        notifyDataSetChanged();
    }

    /**
     * Replaces the set of hinted tokens and redraws; the selection is left unchanged.
     */
    public final void setRecentItems(@NotNull Collection<? extends TokenString> auswahl) {
        recentItems.clear();
        recentItems.addAll(auswahl);
        notifyDataSetChanged();
    }
}
