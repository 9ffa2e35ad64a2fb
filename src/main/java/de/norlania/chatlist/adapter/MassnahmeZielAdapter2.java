/*
 * Builds a sorted, sectioned RecyclerView list from MassnahmeZiel records and leaves view creation
 * and binding to subclasses, which must implement the remaining RecyclerView.Adapter methods and
 * decide whether a trailing empty row appears. setItems turns each record into one or two ListItem
 * rows and adds section title rows and the optional trailing row. It drops duplicates through
 * ListItem equality, sorts the rows with ListItemComparator via ListItem.compareTo and replaces
 * the adapter's list. getItemCount and getItemViewType then read that list, and each row's view
 * type comes from which of its identifiers are set. The nested holder classes only look up and
 * keep the views a row layout provides.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.MassnahmeZiel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

abstract public class MassnahmeZielAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared instance of the member-less Companion class; it carries no state.
     */
    public static final Companion Companion = new Companion();

    private final Context context;

    /**
     * Rows currently shown, in display order; setItems refills this list in place, and
     * getItemCount and getItemViewType read it by position.
     */
    private final @NonNull
    List<ListItem> items;

    private final @NonNull
    LayoutInflater inflater;

    public MassnahmeZielAdapter2(@NonNull Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Returns the live list rather than a copy, so subclasses binding a position see exactly the
     * order setItems produced.
     */
    protected final List<ListItem> getListItems() {
        return items;
    }

    /**
     * Liefert den LayoutInflater zum Kontext des Adapters.
     */
    protected final LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Yields 0 for section titles, 1 for Ziel rows without LID, 2 for rows with a LID and 3
        // for the trailing empty row, as computed by ListItem.getViewType.
        return items.get(position).getViewType();
    }

    /**
     * Asked once per setItems call; returning true appends a final row with section 3 and an empty
     * title, which sorts after every other row.
     */
    abstract protected boolean shouldShowEmptyItem();

    /**
     * Baut die Listeneinträge aus den Daten neu auf.
     *
     * @param dataItems Daten, aus denen die Einträge erzeugt und anschließend sortiert werden
     */
    public final void setItems(@NonNull List<MassnahmeZiel> dataItems) {

        // A LinkedHashSet drops rows equal in LID, BZID, title, parent title and section, so a
        // Ziel referenced by several records appears only once; this local shadows the items
        // field, which is why the final copy writes to this.items.
        final Set<ListItem> items = new LinkedHashSet<>();

        // hasZielOnly becomes true for any record with a BZID, hasMassnahmeOnly for any record
        // with a LID but no BZID; together they decide whether the second section title is added.
        boolean hasZielOnly = false;
        boolean hasMassnahmeOnly = false;

        for (@NonNull final MassnahmeZiel dataItem : dataItems) {
            int sectionIndex;

            // Section 0 holds records with both LID and BZID, section 2 those with a LID only, and
            // section 1 those without a LID, whether or not they have a BZID.
            if (dataItem.getLid() != null) {
                // Item referenziert ein LID
                if (dataItem.getBzid() == null) {
                    // kein BZID vorhanden
                    sectionIndex = 2;
                } else {
                    // LID und BZID vorhanden
                    sectionIndex = 0;
                }
            } else {
                // Item referenziert KEINEN LID
                sectionIndex = 1;
            }

            if (dataItem.getLid() != null) {
                // Item referenziert ein LID
                @Nullable final ListItem item;

                // A Maßnahme linked to a Ziel takes its own title as title and the Ziel title as
                // parent title, so the comparator groups it under the Ziel row of the same title;
                // missing titles become empty strings.
                if (dataItem.getBzid() != null) {
                    // Ziel vorhanden
                    hasZielOnly = true;
                    item = new ListItem(dataItem.getLid(),
                            dataItem.getBzid(),
                            dataItem.getMassnahmeTitel() != null ? dataItem.getMassnahmeTitel() : "",
                            dataItem.getZielTitel() != null ? dataItem.getZielTitel() : "",
                            sectionIndex);
                } else {
                    // Without a Ziel the Maßnahme title serves as both title and parent title, so
                    // these rows in section 2 sort by that title.
                    hasMassnahmeOnly = true;
                    item = new ListItem(dataItem.getLid(),
                            dataItem.getBzid(),
                            dataItem.getMassnahmeTitel() != null ? dataItem.getMassnahmeTitel() : "",
                            dataItem.getMassnahmeTitel() != null ? dataItem.getMassnahmeTitel() : "",
                            sectionIndex);
                }
                items.add(item);
            }

            // Every BZID also yields a Ziel row without LID that uses the Ziel title twice and the
            // record's section, 0 with a LID and 1 without. Example: records (L1, Z1, "x", "A")
            // and (L2, Z1, "y", "A") give two Maßnahme rows but one Ziel row, because the second
            // Ziel row equals the first.
            if (dataItem.getBzid() != null) {
                // Item referenziert ein BZID
                @Nullable final ListItem item = new ListItem(null,
                        dataItem.getBzid(),
                        dataItem.getZielTitel() != null ? dataItem.getZielTitel() : "",
                        dataItem.getZielTitel() != null ? dataItem.getZielTitel() : "",
                        sectionIndex);

                items.add(item);
                hasZielOnly = true;
            }
        }

        // This title row has no identifiers and section 0, so its view type is 0 and it sorts
        // before every other row; it is added whenever any record produced a row, even if all of
        // them fall in section 2.
        if (!items.isEmpty()) {
            // add title to list
            items.add(new ListItem(
                    null,
                    null,
                    context.getString(R.string.termin_anlegen_ziele_massnahmen),
                    null,
                    0
            ));
        }

        // Titel "Weitere Maßnahmen" nur, wenn es Einträge mit Ziel und Einträge ohne Ziel gibt
        if (hasZielOnly && hasMassnahmeOnly) {
            // Carrying section 2, this title sorts directly before the LID-only Maßnahme rows of
            // that section.
            items.add(new ListItem(
                    null,
                    null,
                    context.getString(R.string.termin_anlegen_weitere_massnahmen),
                    null,
                    2
            ));
        }

        // No identifiers together with section 3 is the only combination for which getViewType
        // returns 3.
        if (shouldShowEmptyItem()) {
            // fuege abschließendes leeres Item ein
            items.add(new ListItem(
                    null,
                    null,
                    "",
                    null,
                    3
            ));
        }

        // The field is final and handed out by getListItems, so it is cleared and refilled instead
        // of replaced; notifyDataSetChanged redraws all rows because no finer change set is
        // computed.
        this.items.clear();
        // CollectionsKt.sorted uses the natural order, ListItem.compareTo, which delegates to
        // ListItemComparator.
        this.items.addAll(CollectionsKt.sorted(items));
        notifyDataSetChanged();
    }

    /**
     * Orders rows by section first; within a section the title row comes first, and Ziel and
     * Maßnahme rows are grouped by parent title, with each Ziel row ahead of its Maßnahmen. The
     * trailing row comes last. Example for section 0: title, Ziel "A", Maßnahme "x" under A, Ziel
     * "B", Maßnahme "y" under B.
     */
    public static final class ListItemComparator implements Comparator<ListItem> {

        public static final ListItemComparator INSTANCE = new ListItemComparator();

        private ListItemComparator() {
        }

        @Override
        public int compare(ListItem first, ListItem second) {

            // Null sorts before any row, and two nulls are equal.
            if (first == null) {
                return second == null ? 0 : -1;
            }

            if (second == null) {
                return 1;
            }

            int result;

            // sorted by section first, then by parent title and title
            int sectionIndexComparsion = Integer.compare(first.getSectionIndex(), second.getSectionIndex());
            int parentTitleComparsion = (first.getParentTitle() != null ? first.getParentTitle() : "")
                    .compareTo(second.getParentTitle() != null ? second.getParentTitle() : "");

            switch (first.getViewType()) {
                // Two titles in the same section compare as equal; a title against any other row
                // of its section is smaller.
                case 0: //section title

                    result = sectionIndexComparsion;
                    switch (second.getViewType()) {
                        case 0:
                            break;
                        default:
                            if (sectionIndexComparsion == 0) {
                                result = -1; //title before the entries of its section
                            }
                            break;
                    }
                    return result;

                case 1: //item with BZID only

                    result = sectionIndexComparsion;
                    switch (second.getViewType()) {
                        case 0: //section title
                            if (result == 0) {
                                result = 1;
                            }
                            break;
                        case 1:
                            if (result == 0) {
                                // Ziel rows of one section sort by title, which for them equals
                                // the parent title.
                                result = first.getTitle().compareTo(second.getTitle());
                            }
                            break;
                        case 2: //item with LID
                            if (result == 0) {
                                // Against a Maßnahme the parent titles decide; if they match, the
                                // Ziel row goes first, which agrees with the 1 returned in the
                                // mirrored case below.
                                result = parentTitleComparsion != 0 ? parentTitleComparsion : -1;
                            }
                            break;
                        // Only view type 3 reaches this branch; that row has section 3, so the
                        // section comparison is already non-zero for rows of sections 0 to 2.
                        default:
                            if (result == 0) {
                                result = -1;
                            }
                            break;
                    }
                    return result;

                case 2: //item with LID

                    result = sectionIndexComparsion;
                    switch (second.getViewType()) {
                        case 0: //section title
                            if (result == 0) {
                                result = 1;
                            }
                            break;
                        case 1: //item with BZID only
                            if (result == 0) {
                                result = parentTitleComparsion != 0 ? parentTitleComparsion : 1;
                            }
                            break;
                        case 2:
                            if (result == 0) {
                                // Maßnahme rows compare by parent title and then by their own
                                // title, so the Maßnahmen of one Ziel appear alphabetically.
                                result = parentTitleComparsion;
                            }
                            if (result == 0) {
                                result = first.getTitle().compareTo(second.getTitle());
                            }
                            break;
                        default:
                            if (result == 0) {
                                result = -1;
                            }
                            break;
                    }
                    return result;

                // The trailing row reports itself greater than any row, itself included.
                case 3: //last
                default:
                    return 1;
            }
        }

    }

    /**
     * Immutable row value whose identifiers and section decide its view type, sort position and
     * equality; title rows and the trailing row have both identifiers null.
     */
    public static final class ListItem implements Comparable<ListItem> {

        /**
         * @return view type: 0 section title, 1 item with BZID only, 2 item with LID,
         * 3 trailing empty item
         */
        public int getViewType() {
            // Without identifiers the section index separates the trailing row (3) from title
            // rows; a LID gives 2 even when a BZID is set as well, so Maßnahme rows of section 0
            // are type 2.
            if (lid == null && bzid == null) {
                if (sectionIndex == 3) {
                    return 3;
                } else {
                    return 0;
                }
            }

            if (lid != null) {
                return 2;
            }
            return 1;
        }

        @Nullable
        private final BackendId lid;
        @Nullable
        private final BackendId bzid;
        @NonNull
        private final String title;
        @Nullable
        private final String parentTitle;
        private final int sectionIndex;

        public ListItem(@Nullable final BackendId lid, @Nullable final BackendId bzid, @NonNull final String title, @Nullable final String parentTitle, final int sectionIndex) {
            this.lid = lid;
            this.bzid = bzid;
            this.title = title;
            this.parentTitle = parentTitle;
            this.sectionIndex = sectionIndex;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getParentTitle() {
            return parentTitle;
        }

        public int getSectionIndex() {
            return sectionIndex;
        }

        @Override
        public int compareTo(final ListItem other) {
            // Ordering is defined only in ListItemComparator, so natural order and the comparator
            // always sort alike.
            return ListItemComparator.INSTANCE.compare(this, other);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ListItem)) return false;
            final ListItem item = (ListItem) o;
            // All five fields take part, so rows with equal identifiers but different titles or
            // sections stay separate in the set built by setItems.
            if (!Objects.equals(lid, item.lid)) {
                return false;
            }
            if (!Objects.equals(bzid, item.bzid)) {
                return false;
            }
            if (!Objects.equals(title, item.title)) {
                return false;
            }
            if (!Objects.equals(parentTitle, item.parentTitle)) {
                return false;
            }
            return sectionIndex == item.sectionIndex;
        }

        @Override
        public int hashCode() {
            int result;
            // Combines the same five fields as equals, which keeps the LinkedHashSet deduplication
            // consistent.
            result = lid != null ? lid.hashCode() : 0;
            result = 31 * result + (bzid != null ? bzid.hashCode() : 0);
            result = 31 * result + title.hashCode();
            result = 31 * result + (parentTitle != null ? parentTitle.hashCode() : 0);
            result = 31 * result + Integer.hashCode(sectionIndex);
            return result;
        }

        @Override
        public String toString() {
            return "Item(lid=" + lid + ", bzid=" + bzid + ", title=" + title + ", parentTitle=" + parentTitle + ", sectionIndex=" + sectionIndex + ")";
        }
    }

    public static final class TitleContainerViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout container;
        private final TextView text;

        /**
         * Erstelle einen ViewHolder, der auf der übergebenen View operiert.
         *
         * @param view Die View, von der sich der ViewHolder die Views speichert, die er
         *             bearbeiten will.
         */
        public TitleContainerViewHolder(@NonNull final View view) {
            super(view);
            // Views are looked up once per holder; findViewById gives null when the inflated
            // layout lacks the id.
            container = view.findViewById(R.id.container);
            text = view.findViewById(R.id.text);
        }

        public final ConstraintLayout getContainer() {
            return container;
        }

        public final TextView getText() {
            return text;
        }

    }

    public static final class ContainerViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout container;
        private final TextView text;

        /**
         * Erstelle einen ViewHolder, der auf der übergebenen View operiert.
         *
         * @param view Die View, von der sich der ViewHolder die Views speichert, die er
         *             bearbeiten will.
         */
        public ContainerViewHolder(@NonNull final View view) {
            super(view);
            container = view.findViewById(R.id.container);
            text = view.findViewById(R.id.text);
        }

        public final ConstraintLayout getContainer() {
            return container;
        }

        public final TextView getText() {
            return text;
        }

    }

    /**
     * ViewHolder, der lediglich ein {@link TextView} besitzt.
     */
    public static final class TextViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        /**
         * Erstelle einen {@link RecyclerView.ViewHolder}, der auf der übergebenen View operiert.
         *
         * @param view Die View, von der sich der {@link RecyclerView.ViewHolder} die Views speichert, die er
         *             bearbeiten will.
         */
        public TextViewHolder(@NonNull final View view) {
            super(view);
            // Looks up its single view by the ViewIds.text id instead of an R.id value.
            textView = view.findViewById(ViewIds.text);
        }

        public final TextView getTextView() {
            return textView;
        }

    }

    /**
     * Leerer ViewHolder ohne eigene Views.
     */
    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Erzeugt einen neuen {@link EmptyViewHolder} mit der übergebenen View.
         *
         * @param view Das Componenten-Element, das bei diesem ViewHolder mitgespeichert
         *             wird.
         */
        public EmptyViewHolder(@NonNull final View view) {
            super(view);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
