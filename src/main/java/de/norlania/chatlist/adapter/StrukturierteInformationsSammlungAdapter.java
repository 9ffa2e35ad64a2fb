/*
 * Lists SIS entries together with headline rows. Items that carry a Sammlung render as entry rows,
 * and items without one render as the archive headline and cannot be selected. getItemViewType
 * splits rows into type 0 and type 1, and getView and getViewTypeCount follow that split.
 * ItemComparator orders items so that open entries come first, then headlines, then closed
 * entries, with entries in each group sorted newest first.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Comparator;

/**
 * ArrayAdapter für Strukturierte Informationssammlungen (SIS)
 */
public final class StrukturierteInformationsSammlungAdapter extends ArrayAdapter<StrukturierteInformationsSammlungAdapter.Item> {
    /**
     * The Companion holds no members; this static instance is only a handle to it.
     */
    public static final Companion Companion = new Companion(null);

    public StrukturierteInformationsSammlungAdapter(Context context) {
        // No text view id is given, because getView is overridden and binds every field itself.
        super(context, R.layout.list_item_sis);
    }

    @Override
    public int getItemViewType(int position) {
        Item item = this.getItem(position);
        // Type 0 for a row with a Sammlung, type 1 for a missing item or one without.
        return (item == null ? null : item.getSammlung()) == null ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int viewType = this.getItemViewType(position);
        // With two view types reported, ListView hands back only a recycled view of the same type,
        // so a reused view matches resourceId.
        int resourceId = viewType == 0 ? R.layout.list_item_sis : R.layout.list_item_sis_archivierte_sammlungen_headline;

        if (view == null) {
            view = View.inflate(this.getContext(), resourceId, null);
        }

        Item item = this.getItem(position);
        if (item != null) {
            if (viewType == 0) {
                TextView titleTextView;
                // Day-care entries insert the title into a format string; all other entries show
                // the title directly.
                if ((Intrinsics.areEqual((item.getSammlung() == null ? null : Boolean.valueOf(item.getSammlung().getTagespflege())), true))) {
                    titleTextView = view.findViewById(ViewIds.titel);
                    String format = this.getContext().getString(R.string.bildseite_sis_platzhalter_tagespflege);
                    Object[] args = {item.getSammlung().getTitel()};
                    String formatted = String.format(format, Arrays.copyOf(args, 1));
                    titleTextView.setText(formatted);
                } else {
                    titleTextView = view.findViewById(ViewIds.titel);
                    StrukturierteInformationsSammlung sammlung = item.getSammlung();
                    Intrinsics.checkNotNull(sammlung);
                    titleTextView.setText(sammlung.getTitel());
                }

                TextView erstelltTextView = view.findViewById(ViewIds.erstellt);
                String dateFormat = this.getContext().getString(R.string.allgemein_erstellt_platzhalter);
                // The "created" placeholder is filled with the text built by erstelltInfo for this
                // context.
                Object[] dateArgs = {item.getSammlung().erstelltInfo(this.getContext())};
                String dateFormatted = String.format(dateFormat, Arrays.copyOf(dateArgs, 1));
                erstelltTextView.setText(dateFormatted);

                ImageView editIcon = view.findViewById(ViewIds.editIcon);
                // The edit icon shows only for entries that are not closed, and only when the
                // context is a BildseiteActivity whose isPaused returns true. Any other context
                // hides it.
                boolean isEditable = !item.getSammlung().getAbgeschlossen()
                        && (Intrinsics.areEqual((this.getContext() instanceof BildseiteActivity ? ((BildseiteActivity) this.getContext()) : null) == null ? null : ((BildseiteActivity) this.getContext()).isPaused(), true));
                ViewUtilsKt.setVisible(editIcon, isEditable);
            } else {
                ((TextView) view.findViewById(ViewIds.headline)).setText(this.getContext().getString(R.string.bildseite_sis_archive_headline));
            }
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        Item item = this.getItem(position);
        // Headline rows and missing items cannot be clicked.
        return (item == null ? null : item.getSammlung()) != null;
    }

    // Datenklasse für die Items der ListView
    public static final class Item {
        /**
         * Null marks a headline row.
         */
        private final StrukturierteInformationsSammlung sammlung;
        /**
         * Read only by the comparator, to order headline rows among themselves.
         */
        private final String title;

        public Item(StrukturierteInformationsSammlung sammlung, String title) {
            this.sammlung = sammlung;
            this.title = title;
        }

        public final StrukturierteInformationsSammlung getSammlung() {
            return this.sammlung;
        }

        public final String getTitle() {
            return this.title;
        }

        @Override
        public boolean equals(Object o) {
            // Value equality on both fields, with two nulls counting as equal.
            if ((this == o)) return true;
            if ((o instanceof Item)) {
                Item item = (Item)o;
                return (Intrinsics.areEqual(this.sammlung, item.sammlung)) && (Intrinsics.areEqual(this.title, item.title));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines both fields with factor 31, with null as 0, so equal items hash alike.
            int result = (this.sammlung == null ? 0 : this.sammlung.hashCode());
            result = result * 31 + (this.title == null ? 0 : this.title.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "Item(sammlung=" + sammlung + ", title=" + title + ")";
        }
    }

    // Comparator für die Sortierung der Items (Archivierte Sammlungen als letztes, innerhalb der
    // beiden Gruppen absteigend nach Datum sortiert)
    public static final class ItemComparator implements Comparator<Item> {
        /**
         * Null items are treated like headlines. Two headlines compare by title, using
         * null-tolerant comparison.
         */
        @Override
        public int compare(Item leftItem, Item rightItem) {
            StrukturierteInformationsSammlung leftSammlung = leftItem == null ? null : leftItem.getSammlung();
            if (leftSammlung == null) {
                StrukturierteInformationsSammlung rightSammlung = rightItem == null ? null : rightItem.getSammlung();

                if (rightSammlung == null) {
                    String leftTitle = leftItem == null ? null : leftItem.getTitle();
                    String rightTitle = rightItem == null ? null : rightItem.getTitle();
                    return ComparisonsKt.compareValues(leftTitle, rightTitle);
                }

                // Headline against entry: the headline goes before a closed entry and after an
                // open one.
                return rightItem.getSammlung().getAbgeschlossen() ? -1 : 1;
            }

            StrukturierteInformationsSammlung rightSammlung = rightItem == null ? null : rightItem.getSammlung();
            if (rightSammlung != null) {
                if (leftItem.getSammlung().getAbgeschlossen() == rightItem.getSammlung().getAbgeschlossen()) {
                    // Same closed state sorts by seit with the arguments swapped, giving
                    // descending order. Example: left seit 5 and right seit 3 compares 3 with 5, a
                    // negative result, so the newer left item comes first.
                    return ComparisonsKt.compareValues(rightItem.getSammlung().getSeit(), leftItem.getSammlung().getSeit());
                }

                // Boolean false sorts before true, so open entries precede closed ones.
                return ComparisonsKt.compareValues(leftItem.getSammlung().getAbgeschlossen(), rightItem.getSammlung().getAbgeschlossen());
            }

            // Mirror of the headline case above: a closed entry goes after the headline and an
            // open one before it.
            return leftItem.getSammlung().getAbgeschlossen() ? 1 : -1;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker parameter is ignored; this only delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
