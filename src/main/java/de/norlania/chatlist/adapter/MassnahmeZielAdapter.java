/*
 * Shows MassnahmeZiel targets as a RecyclerView list of checkbox rows and reports which ones the
 * user checked. setItems turns each target into Item rows (a ziel title plus a nested checkbox per
 * massnahme, plain checkboxes for massnahmen without a ziel, optional section rows), adds a
 * headline and a trailing space row, removes duplicates and sorts everything through SortKey. The
 * rows list of (Item, target) pairs is the shared state: getItemViewType derives each row's type
 * from its Item, onCreateViewHolder picks layout and holder for that type, and onBindViewHolder
 * fills the holder and wires listeners that write Item.selected and call onChange. selectTargets
 * and getSelectedTargets work on the same flags, so they depend on setItems having run; each
 * setItems call builds new Items with every selection cleared.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter zum Auswählen von Maßnahmen bzw. deren Zielen.
 */
public final class MassnahmeZielAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One row of the list. lid and bzid decide the view type, sectionIndex and parentTitle decide
     * where the row sorts, and selected is the only field that changes after construction, written
     * by the checkbox listeners and selectTargets.
     */
    public static final class Item implements Comparable<Item> {
        private final BackendId bzid;
        private final BackendId lid;

        private final String parentTitle;
        private final int sectionIndex;
        private boolean selected;
        private final String title;

        public Item(BackendId lid, BackendId bzid, String title, boolean selected, String parentTitle, int sectionIndex) {
            Intrinsics.checkNotNullParameter(title, "title");
            this.lid = lid;
            this.bzid = bzid;
            this.title = title;
            this.selected = selected;
            this.parentTitle = parentTitle;
            this.sectionIndex = sectionIndex;
        }

        /**
         * Ordering goes through SortKey and ignores bzid and selected, so two Items can compare as
         * 0 while equals returns false.
         */
        @Override
        public int compareTo(Item other) {
            Intrinsics.checkNotNullParameter(other, "other");
            return ItemSortComparator.instance.compare(this, other);
        }

        /**
         * All six fields count, selected included; setItems deduplicates while every flag is still
         * false, so its HashSet effectively compares content only.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Item)) {
                return false;
            }
            Item item = (Item) other;
            if (!Intrinsics.areEqual(this.lid, item.lid)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.bzid, item.bzid)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.title, item.title)) {
                return false;
            }
            if (this.selected != item.selected) {
                return false;
            }
            if (!Intrinsics.areEqual(this.parentTitle, item.parentTitle)) {
                return false;
            }
            return this.sectionIndex == item.sectionIndex;
        }

        public final BackendId getBzid() {
            return this.bzid;
        }

        public final BackendId getLid() {
            return this.lid;
        }

        public final String getParentTitle() {
            return this.parentTitle;
        }

        /**
         * Folds the same six fields as equals with factor 31, a null id or parentTitle counting as
         * 0, so equal Items get equal hashes.
         */
        public int hashCode() {
            BackendId lidValue = this.lid;
            int parentTitleHash = 0;
            int lidHash = (lidValue == null ? 0 : lidValue.hashCode()) * 31;
            BackendId bzidValue = this.bzid;
            int titleHash = (((lidHash + (bzidValue == null ? 0 : bzidValue.hashCode())) * 31) + this.title.hashCode()) * 31;
            int selectedHash = this.selected ? 1 : 0;
            int selectedPart = (titleHash + selectedHash) * 31;
            String parentTitleValue = this.parentTitle;
            if (parentTitleValue != null) {
                parentTitleHash = parentTitleValue.hashCode();
            }
            return ((selectedPart + parentTitleHash) * 31) + Integer.hashCode(this.sectionIndex);
        }

        public final int getSectionIndex() {
            return this.sectionIndex;
        }

        public final boolean isSelected() {
            return this.selected;
        }

        public final String getTitle() {
            return this.title;
        }

        /**
         * Derives the view type used by onCreateViewHolder: no ids gives 3 for sectionIndex 3
         * (space) and 0 otherwise (subheadline); only bzid gives 4 in section 0 (ziel title) and 1
         * elsewhere; lid with bzid gives 2 (nested checkbox); lid alone gives 1. Example: a
         * section row from setItems with a bzid (null, bzid, section 1) yields 1, so it is shown
         * as a checkbox.
         */
        public final int getViewType() {
            BackendId lidValue = this.lid;
            if (lidValue == null) {
                if (this.bzid == null) {
                    return this.sectionIndex == 3 ? 3 : 0;
                }
                return this.sectionIndex == 0 ? 4 : 1;
            } else if (this.bzid != null) {
                return 2;
            } else {
                return 1;
            }
        }

        public final void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String toString() {
            return "Item(lid=" + this.lid + ", bzid=" + this.bzid + ", title=" + this.title + ", selected=" + this.selected + ", parentTitle=" + this.parentTitle + ", sectionIndex=" + this.sectionIndex + ')';
        }
    }

    /**
     * Stateless, so one shared instance serves Item.compareTo.
     */
    public static final class ItemSortComparator implements Comparator<Item> {
        public static final ItemSortComparator instance = new ItemSortComparator();

        private ItemSortComparator() {
        }

        /**
         * Null-tolerant: a null Item sorts before any Item and two nulls are equal; otherwise both
         * Items are copied into SortKeys and compared.
         */
        @Override
        public int compare(Item item, Item item2) {
            return item != null ? item2 != null ? new MassnahmeZielAdapter.SortKey(item.getLid(), item.getBzid(), item.getTitle(), item.getParentTitle(), item.getSectionIndex()).compareTo(new MassnahmeZielAdapter.SortKey(item2.getLid(), item2.getBzid(), item2.getTitle(), item2.getParentTitle(), item2.getSectionIndex())) : 1 : item2 != null ? -1 : 0;
        }
    }

    /**
     * Row order: by section; in a section the rows without parent title (the headline) first, then
     * grouped by parent title (the ziel), the ziel header (no lid) before its massnahmen, then by
     * title.
     */
    public static final class SortKey implements Comparable<SortKey> {
        private final BackendId lid;
        private final BackendId bzid;
        private final String title;
        private final String parentTitle;
        private final int sectionIndex;

        public SortKey(BackendId lid, BackendId bzid, String title, String parentTitle, int sectionIndex) {
            this.lid = lid;
            this.bzid = bzid;
            this.title = title;
            this.parentTitle = parentTitle;
            this.sectionIndex = sectionIndex;
        }

        /**
         * compareValues sorts a null parentTitle or title before any string and compares strings
         * by their natural, case-sensitive order. Example: headline (0, null), ziel title (0, "Z",
         * no lid), its massnahme "M1" (0, "Z", lid), standalone massnahme "M2" (2, "M2", lid) and
         * the space row (3) come out in exactly this order.
         */
        @Override
        public int compareTo(SortKey other) {
            int result = Integer.compare(this.sectionIndex, other.sectionIndex);
            if (result == 0) {
                result = kotlin.comparisons.ComparisonsKt.compareValues(this.parentTitle, other.parentTitle);
            }
            if (result == 0) {
                result = Boolean.compare(this.lid != null, other.lid != null);
            }
            if (result == 0) {
                result = kotlin.comparisons.ComparisonsKt.compareValues(this.title, other.title);
            }
            return result;
        }
    }

    /**
     * Holder for type 1 rows; looks up container, label and checkbox once so binding does not
     * search the view tree again.
     */
    public static final class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkbox;
        private final ConstraintLayout container;
        private final TextView text;

        public CheckBoxViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.container = (ConstraintLayout) view.findViewById(R.id.container);
            this.text = (TextView) view.findViewById(R.id.text);
            this.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        }

        public final CheckBox getCheckBox() {
            return this.checkbox;
        }

        public final ConstraintLayout getContainer() {
            return this.container;
        }

        public final TextView getText() {
            return this.text;
        }
    }

    /**
     * Inflated from the same layout as CheckBoxViewHolder, but onBindViewHolder casts type 2
     * holders to this class, so the two cannot be swapped.
     */
    public static final class NestedCheckBoxViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkbox;
        private final ConstraintLayout container;
        private final TextView text;

        public NestedCheckBoxViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.container = (ConstraintLayout) view.findViewById(R.id.container);
            this.text = (TextView) view.findViewById(R.id.text);
            this.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        }

        public final CheckBox getCheckBox() {
            return this.checkbox;
        }

        public final ConstraintLayout getContainer() {
            return this.container;
        }

        public final TextView getText() {
            return this.text;
        }
    }

    public static final class SubheadlineViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;

        public SubheadlineViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.text = (TextView) view.findViewById(ViewIds.subheadlineText);
        }

        public final TextView getText() {
            return this.text;
        }
    }

    /**
     * Type 3 rows are never bound; the holder only carries the inflated spacer.
     */
    public static final class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }

    /**
     * Holder for type 4 ziel title rows; it has no checkbox, so these rows cannot be checked in
     * the list.
     */
    public static final class TitleViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;
        private final TextView text;

        public TitleViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.container = (ConstraintLayout) view.findViewById(R.id.container);
            this.text = (TextView) view.findViewById(R.id.text);
        }

        public final ConstraintLayout getContainer() {
            return this.container;
        }

        public final TextView getText() {
            return this.text;
        }
    }

    public static final Companion companion = new Companion(null);
    /**
     * Source of strings and dimensions in setItems and binding.
     */
    private final Context context;
    /**
     * Called after each checkbox change made through the list; null means no one is told.
     * selectTargets does not call it.
     */
    private Function0<Unit> onChange;
    /**
     * Rows in display order, each pairing its Item with the MassnahmeZiel it came from, or null
     * for the headline and space rows; count, view types, binding and selection all read this
     * list.
     */
    private final List<Pair<Item, MassnahmeZiel>> rows;
    private final LayoutInflater inflater;
    /**
     * When false, setItems skips targets without a lid instead of making section rows from them.
     */
    private final boolean includeSections;

    public MassnahmeZielAdapter(Context context, boolean includeSections) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.includeSections = includeSections;

        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "from(context)");
        this.inflater = layoutInflater;
        // Starts empty, so getItemCount is 0 until setItems runs.
        this.rows = new ArrayList<>();
    }

    /**
     * Label click: setting the opposite state fires the checkbox listener like a direct tap does.
     */
    private static final void flipCheckedOnClick(CheckBoxViewHolder holder, View view) {
        Intrinsics.checkNotNullParameter(holder, "$this_apply");
        holder.getCheckBox().setChecked(!holder.getCheckBox().isChecked());
    }

    /**
     * Container click; toggle() ends in the same listener as the label's flip.
     */
    private static final void toggleCheckedOnClick(CheckBoxViewHolder holder, View view) {
        Intrinsics.checkNotNullParameter(holder, "$this_apply");
        holder.getCheckBox().toggle();
    }

    /**
     * Listener for type 1 rows: stores the new state, refreshes every row with the same non-null
     * lid (this row included) and then calls onChange.
     */
    private static final void onMassnahmeChecked(Item item, MassnahmeZielAdapter adapter, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        item.setSelected(isChecked);
        // Rows sharing the same lid follow the state; unchecking also clears them
        for (Pair<Item, MassnahmeZiel> row : adapter.rows) {
            // The null check stops rows without a lid, such as section rows, from matching each
            // other through areEqual(null, null).
            if (Intrinsics.areEqual(row.getFirst().getLid(), item.getLid()) && item.getLid() != null) {
                // Checking leaves the other rows' flags as they are and only rebinds them.
                if (!isChecked) {
                    row.getFirst().setSelected(false);
                }
                // indexOf finds the row by Pair equality; the rebind calls setChecked with the
                // listener detached, so it does not re-enter this method.
                adapter.notifyItemChanged(adapter.rows.indexOf(row));
            }
        }
        Function0<Unit> onChange = adapter.getOnChange();
        if (onChange != null) {
            onChange.invoke();
        }
    }

    private static final void flipNestedCheckbox(NestedCheckBoxViewHolder holder, View view) {
        Intrinsics.checkNotNullParameter(holder, "$this_apply");
        holder.getCheckBox().setChecked(!holder.getCheckBox().isChecked());
    }

    private static final void toggleNestedCheckbox(NestedCheckBoxViewHolder holder, View view) {
        Intrinsics.checkNotNullParameter(holder, "$this_apply");
        holder.getCheckBox().toggle();
    }

    /**
     * Nested rows change only their own flag; no other row is refreshed before onChange runs.
     */
    private static final void onNestedChecked(Item item, MassnahmeZielAdapter adapter, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        item.setSelected(isChecked);
        Function0<Unit> onChange = adapter.getOnChange();
        if (onChange != null) {
            onChange.invoke();
        }
    }

    public final Function0<Unit> getOnChange() {
        return this.onChange;
    }

    /**
     * Markiert die Einträge zu den übergebenen {@code massnahmenZiele} als ausgewählt.
     */
    public final void selectTargets(List<MassnahmeZiel> massnahmenZiele) {
        Pair<Item, MassnahmeZiel> found;
        Intrinsics.checkNotNullParameter(massnahmenZiele, "massnahmenZiele");
        // Adds to the current selection: no flag is cleared and onChange is not called.
        Iterator<MassnahmeZiel> it = massnahmenZiele.iterator();
        while (it.hasNext()) {
            MassnahmeZiel target = it.next();
            Iterator<Pair<Item, MassnahmeZiel>> iterator = this.rows.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
                // Only checkbox rows (types 1 and 2) qualify: a ziel title row carries the same
                // MassnahmeZiel as the massnahme that created it and sorts before it, so without
                // this filter the title row would be found first.
                if (Intrinsics.areEqual(found.getSecond(), target) && CollectionsKt.listOf(new Integer[]{1, 2}).contains(found.getFirst().getViewType())) {
                    break;
                }
            }
            Item item = found == null ? null : found.getFirst();
            if (item != null) {
                item.setSelected(true);
            }

            // Rebinds the row so its checkbox shows the new flag; binding detaches the listener
            // first, so no change is reported.
            notifyItemChanged(CollectionsKt.indexOf(this.rows, found));
        }
    }

    /**
     * Collects the targets of selected rows in display order, leaving out rows without one.
     * Example: rows [headline, Z title, M1 checked, M2 unchecked, space] give [target of M1].
     */
    public final List<MassnahmeZiel> getSelectedTargets() {
        Iterable<Pair<Item, MassnahmeZiel>> allRows = this.rows;
        ArrayList<Pair<Item, MassnahmeZiel>> selectedRows = new ArrayList<>();
        for (Pair<Item, MassnahmeZiel> row : allRows) {
            if (row.getFirst().isSelected()) {
                selectedRows.add(row);
            }
        }
        ArrayList<MassnahmeZiel> targets = new ArrayList<>();
        Iterator<Pair<Item, MassnahmeZiel>> it = selectedRows.iterator();
        while (it.hasNext()) {
            MassnahmeZiel target = it.next().getSecond();
            if (target != null) {
                targets.add(target);
            }
        }
        return targets;
    }

    public final void setOnChange(Function0<Unit> onChange) {
        this.onChange = onChange;
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Computed from the Item on each call, so it matches the rows built by setItems.
        return this.rows.get(position).getFirst().getViewType();
    }

    /**
     * Branches on the holder's view type: 0 sets the subheadline text, 1 and 2 bind checkboxes, 4
     * binds a ziel title, and 3 or any other value binds nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Intrinsics.checkNotNullParameter(holder, "holder");
        Item item = this.rows.get(position).getFirst();

        int viewType = holder.getItemViewType();
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType == 2) {

                    NestedCheckBoxViewHolder nestedHolder = (NestedCheckBoxViewHolder) holder;
                    nestedHolder.getText().setText(item.getTitle());
                    nestedHolder.getText().setMaxLines(2);
                    nestedHolder.getText().setEllipsize(TextUtils.TruncateAt.END);
                    nestedHolder.getText().setOnClickListener(view -> flipNestedCheckbox(nestedHolder, view));
                    // Detach first: on a recycled holder, setChecked would otherwise, whenever the
                    // state changes, call the listener of the Item the holder showed before and
                    // overwrite that Item's flag.
                    nestedHolder.getCheckBox().setOnCheckedChangeListener(null);
                    nestedHolder.getCheckBox().setChecked(item.isSelected());
                    nestedHolder.getContainer().setOnClickListener(view -> toggleNestedCheckbox(nestedHolder, view));
                    // Nested rows are indented: the extra inset becomes both the checkbox's left
                    // margin and the container's left padding.
                    int inset = this.context.getResources().getDimensionPixelSize(R.dimen.content_inset_extra);
                    CheckBox checkBox = nestedHolder.getCheckBox();
                    Intrinsics.checkNotNullExpressionValue(checkBox, "checkBox");
                    ViewUtilsKt.setLeftMargin(checkBox, inset);
                    nestedHolder.getContainer().setPadding(inset, 0, 0, 0);
                    CheckBox nestedCheckBox = nestedHolder.getCheckBox();

                    // Attached last so none of the setup calls above trigger it.
                    CompoundButton.OnCheckedChangeListener listener = (button, isChecked) -> onNestedChecked(item, this, button, isChecked);
                    nestedCheckBox.setOnCheckedChangeListener(listener);

                    return;
                } else if (viewType != 4) {
                    return;
                } else {
                    TitleViewHolder titleHolder = (TitleViewHolder) holder;
                    titleHolder.getText().setText(item.getTitle());
                    titleHolder.getText().setMaxLines(2);
                    titleHolder.getText().setEllipsize(TextUtils.TruncateAt.END);
                    TextView text = titleHolder.getText();
                    // Only the label's bottom padding is dropped; top and sides keep their
                    // inflated values.
                    text.setPadding(text.getPaddingLeft(), text.getPaddingTop(), text.getPaddingRight(), 0);
                    ConstraintLayout container = titleHolder.getContainer();
                    Intrinsics.checkNotNullExpressionValue(container, "container");
                    ViewUtilsKt.setSelectableBackground(container, false);
                    // getOrNull gives null at position 0, so the first row never gets the extra
                    // gap.
                    Pair<Item, MassnahmeZiel> previous = CollectionsKt.getOrNull(this.rows, position - 1);
                    Integer previousType;
                    Item previousItem;
                    if (previous != null && (previousItem = previous.getFirst()) != null) {
                        previousType = previousItem.getViewType();
                    } else {
                        previousType = null;
                    }
                    // After sorting, a title follows a nested row only when an earlier ziel group
                    // ends right above it, so only the second and later ziel groups get the gap on
                    // the container's parent.
                    if (previousType == null || previousType.intValue() != 2) {
                        return;
                    }
                    int inset = this.context.getResources().getDimensionPixelSize(R.dimen.content_inset_double);
                    ViewParent parent = titleHolder.getContainer().getParent();
                    ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                    if (parentGroup == null) {
                        return;
                    }
                    parentGroup.setPadding(parentGroup.getPaddingLeft(), inset, parentGroup.getPaddingRight(), parentGroup.getPaddingBottom());
                    return;
                }
            } else {

                CheckBoxViewHolder checkBoxHolder = (CheckBoxViewHolder) holder;
                Pair<Item, MassnahmeZiel> previous = CollectionsKt.getOrNull(this.rows, position - 1);
                Integer previousType;
                Item previousItem;
                if (previous != null && (previousItem = previous.getFirst()) != null) {
                    previousType = previousItem.getViewType();
                } else {
                    previousType = null;
                }
                // First checkbox after a nested block gets extra spacing on top
                if (previousType != null && previousType.intValue() == 2) {
                    // Example: rows [headline, Z title, M1 nested, M2 standalone] put M2 right
                    // after a nested row, so M2 gets the padding on its parent and the extra top
                    // margin on its checkbox.
                    int inset = this.context.getResources().getDimensionPixelSize(R.dimen.content_inset_double);
                    ViewParent parent = checkBoxHolder.getContainer().getParent();
                    ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                    if (parentGroup != null) {
                        parentGroup.setPadding(parentGroup.getPaddingLeft(), inset, parentGroup.getPaddingRight(), parentGroup.getPaddingBottom());
                    }
                    CheckBox marginCheckBox = checkBoxHolder.getCheckBox();
                    Intrinsics.checkNotNullExpressionValue(marginCheckBox, "checkBox");
                    ViewUtilsKt.setTopMargin(marginCheckBox, this.context.getResources().getDimensionPixelSize(R.dimen.massnahmen_ziele_section_divider_checkbox_margin_top));
                    CheckBox alignedCheckBox = checkBoxHolder.getCheckBox();
                    ViewGroup.LayoutParams layoutParams = checkBoxHolder.getCheckBox().getLayoutParams();

                    RelativeLayout.LayoutParams params = layoutParams instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) layoutParams : null;

                    if (params != null) {
                        params.removeRule(15);
                    }

                    alignedCheckBox.setLayoutParams(params);
                }
                checkBoxHolder.getText().setText(item.getTitle());
                checkBoxHolder.getText().setMaxLines(2);
                checkBoxHolder.getText().setEllipsize(TextUtils.TruncateAt.END);
                checkBoxHolder.getText().setOnClickListener(view -> flipCheckedOnClick(checkBoxHolder, view));
                // Same detach-before-setChecked rule as for nested rows.
                checkBoxHolder.getCheckBox().setOnCheckedChangeListener(null);
                checkBoxHolder.getCheckBox().setChecked(item.isSelected());
                checkBoxHolder.getContainer().setOnClickListener(view -> toggleCheckedOnClick(checkBoxHolder, view));
                // Type 1 rows report through onMassnahmeChecked, which also refreshes other rows
                // sharing the lid.
                checkBoxHolder.getCheckBox().setOnCheckedChangeListener((button, isChecked) -> onMassnahmeChecked(item, this, button, isChecked));

                return;
            }
        } else {
            ((SubheadlineViewHolder) holder).getText().setText(item.getTitle());

            return;
        }
    }

    /**
     * Maps view types to layouts: 0 subheadline, 1 and 2 the same checkbox layout with different
     * holders, 3 the spacer, 4 the plain list item; any other value throws. Inflating with parent
     * but attachToRoot false gives the row the parent's layout params while leaving attachment to
     * RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate;
        Intrinsics.checkNotNullParameter(parent, "parent");
        if (viewType != 0) {
            if (viewType == 1) {
                inflate = this.inflater.inflate(R.layout.list_item_with_checkbox, parent, false);
                Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.list_item_with_checkbox, parent, false)");
                return new CheckBoxViewHolder(inflate);
            } else if (viewType == 2) {
                inflate = this.inflater.inflate(R.layout.list_item_with_checkbox, parent, false);
                Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.list_item_with_checkbox, parent, false)");
                return new NestedCheckBoxViewHolder(inflate);
            } else if (viewType == 3) {
                inflate = this.inflater.inflate(R.layout.list_item_fab_space, parent, false);
                Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.list_item_fab_space, parent, false)");
                return new SpaceViewHolder(inflate);
            } else if (viewType == 4) {
                inflate = this.inflater.inflate(R.layout.list_item, parent, false);
                Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.list_item, parent, false)");
                return new TitleViewHolder(inflate);
            } else {
                throw new IllegalArgumentException("ViewType must be HEADLINE, CHECKBOX, NESTED_CHECKBOX, TITLE or SPACE");
            }
        } else {
            inflate = this.inflater.inflate(R.layout.list_item_subheadline, parent, false);
            Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.list_item_subheadline, parent, false)");
            return new SubheadlineViewHolder(inflate);
        }
    }

    /**
     * Replaces all rows with new ones built from items and resets every selection. A target with
     * lid and bzid adds a ziel title row and a nested row in section 0; one with only a lid adds a
     * checkbox row in section 2; one without a lid adds a section-1 row only when includeSections
     * is set. An empty list still yields the single space row.
     */
    public final void setItems(List<MassnahmeZiel> items) {
        Item item;
        Intrinsics.checkNotNullParameter(items, "items");
        ArrayList<Pair<Item, MassnahmeZiel>> newRows = new ArrayList<>();
        Iterator<MassnahmeZiel> it = items.iterator();
        boolean hasMassnahmen = false;
        boolean hasSections = false;
        while (it.hasNext()) {
            MassnahmeZiel next = it.next();
            if (next.getLid() != null) {
                if (next.getBzid() != null) {
                    // Title row for the ziel, added only once
                    Item header = new Item(null, next.getBzid(), next.getZielTitel() == null ? "" : next.getZielTitel(), false, next.getZielTitel() == null ? "" : next.getZielTitel(), 0);
                    boolean headerPresent = false;
                    Iterator<Pair<Item, MassnahmeZiel>> iterator = newRows.iterator();
                    while (iterator.hasNext()) {
                        // Equality includes bzid, so two ziele with the same title but different
                        // bzid each get their own title row.
                        if (Intrinsics.areEqual(iterator.next().getFirst(), header)) {
                            headerPresent = true;
                            break;
                        }
                    }
                    if (!headerPresent) {
                        newRows.add(new Pair<>(header, next));
                    }
                    BackendId lid = next.getLid();
                    BackendId bzid = next.getBzid();
                    // Both ids give type 2; parentTitle is the ziel title so SortKey puts the row
                    // directly under the matching title row.
                    item = new Item(lid, bzid, next.getMassnahmeTitel() == null ? "" : next.getMassnahmeTitel(), false, next.getZielTitel() == null ? "" : next.getZielTitel(), 0);
                } else {
                    // Massnahme without ziel: type 1, section 2 places it after all ziel groups
                    // and section rows, and its own title serves as parentTitle.
                    item = new Item(next.getLid(), null,
                            next.getMassnahmeTitel() == null ? "" : next.getMassnahmeTitel(),
                            false,
                            next.getMassnahmeTitel() == null ? "" : next.getMassnahmeTitel(),
                            2);
                }
                newRows.add(new Pair<>(item, next));
                hasMassnahmen = true;
            } else if (this.includeSections) {
                // Section row with null parentTitle, sorted by title within section 1; with a bzid
                // it becomes a type 1 checkbox, without one getViewType gives 0.
                Item section = new Item(null, next.getBzid(), next.getZielTitel() == null ? "" : next.getZielTitel(), false, null, 1);
                newRows.add(new Pair<>(section, next));
                hasSections = true;
            }
        }
        // The headline has section 0 and null parentTitle, so sorting always puts it first.
        if (hasMassnahmen || hasSections) {
            String titel = this.context.getString(R.string.termin_anlegen_ziele_massnahmen);
            Intrinsics.checkNotNullExpressionValue(titel, "context.getString(R.string.termin_anlegen_ziele_massnahmen)");
            Item headline = new Item(null, null, titel, false, null, 0);
            newRows.add(new Pair<>(headline, null));
        }
        // Section 3 sorts last, so the space row always ends the list.
        Item space = new Item(null, null, "", false, null, 3);
        newRows.add(new Pair<>(space, null));
        this.rows.clear();
        // Drops repeated Items, keeping the first pair and its target; every selected flag is
        // still false here.
        HashSet<Item> seen = new HashSet<>();
        ArrayList<Pair<Item, MassnahmeZiel>> distinctRows = new ArrayList<>();
        Iterator<Pair<Item, MassnahmeZiel>> rowIterator = newRows.iterator();
        while (rowIterator.hasNext()) {
            Pair<Item, MassnahmeZiel> row = rowIterator.next();
            if (seen.add(row.getFirst())) {
                distinctRows.add(row);
            }
        }
        // sortedWith is stable, so rows that compare as 0 keep their input order. Example: targets
        // [M1 under ziel Z, M2 with only a lid] give headline, Z title, M1, M2, space.
        this.rows.addAll(CollectionsKt.sortedWith(CollectionsKt.toMutableList(distinctRows), new ItemComparator<>()));
        // A full refresh, since count, order and content may all have changed.
        notifyDataSetChanged();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Orders rows by their Items; the unchecked casts mean it only works on Pair elements whose
     * first value is an Item.
     */
    public static final class ItemComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t2) {
            return kotlin.comparisons.ComparisonsKt.compareValues((Item) ((Pair) t).getFirst(), (Item) ((Pair) t2).getFirst());
        }
    }
}
