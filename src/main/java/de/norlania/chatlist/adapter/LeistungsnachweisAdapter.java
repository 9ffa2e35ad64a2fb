/*
 * Lists performance records as a flat list of headline rows and service rows: one headline per
 * activity, followed by its services with counts. setLeistungsUebersicht turns each
 * ServiceOverview into rows that share the activity's id and start. It then sorts the whole list
 * with RowComparator, so rows with the same start and id sit together with the headline first.
 * getItemViewType tells the two row kinds apart by which field is set, and getView inflates and
 * fills the matching layout.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;



import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.ServiceOverview;

import app.resources.ViewIds;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;

public final class LeistungsnachweisAdapter extends ArrayAdapter<LeistungsnachweisAdapter.ListRow> {

    /**
     * A row is either a service with its count (leistungMitAnzahl set, headline null) or an
     * activity headline (the reverse); both carry the activity's id and start, which the
     * comparator groups on.
     */
    public static final class ListRow {

        private @Nullable
        String headline;

        private final @Nullable
        androidx.core.util.Pair<String, Integer> leistungMitAnzahl;

        private final @NonNull
        Pair<BackendId,String> tätigkeitMitBeginn;

        public ListRow(@Nullable androidx.core.util.Pair<String, Integer> leistungMitAnzahl, @Nullable String headline, @NonNull Pair<BackendId, String> tätigkeitMitBeginn) {
            this.leistungMitAnzahl = leistungMitAnzahl;
            this.headline = headline;
            this.tätigkeitMitBeginn = tätigkeitMitBeginn;
        }

        public @Nullable String getHeadline() {
            return headline;
        }

        public @Nullable androidx.core.util.Pair<String, Integer> getLeistungMitAnzahl() {
            return leistungMitAnzahl;
        }

        public @NonNull Pair<BackendId,String> getTaetigkeitMitBeginn() {
            return tätigkeitMitBeginn;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof ListRow)) return false;

            ListRow listRow = (ListRow) o;

            if (!Objects.equals(leistungMitAnzahl, listRow.leistungMitAnzahl))
                return false;
            if (!Objects.equals(headline, listRow.headline)) return false;
            return tätigkeitMitBeginn.equals(listRow.tätigkeitMitBeginn);
        }

        @Override
        public int hashCode() {
            int result = leistungMitAnzahl != null ? leistungMitAnzahl.hashCode() : 0;
            result = 31 * result + (headline != null ? headline.hashCode() : 0);
            result = 31 * result + tätigkeitMitBeginn.hashCode();
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            return "Item(leistungMitAnzahl=" + leistungMitAnzahl + ", headline=" + headline
                    + ", tätigkeitMitBeginn=" + tätigkeitMitBeginn + ')';
        }
    }

    /**
     * Orders rows by start string, then by the value of the id's get(), then by service name; a
     * null row, or a headline (no service name), is placed before the others it ties with.
     */
    public static final class RowComparator implements Comparator<ListRow> {
        public static final RowComparator instance = new RowComparator();

        private RowComparator() {
        }

        @Override
        public int compare(final @Nullable ListRow a, final @Nullable ListRow b) {
            if (a == null) return b == null ? 0 : -1;
            else {
                if (b == null) return 1;
                // Starts are compared as strings, so the result is their lexicographic order.
                int rv = a.getTaetigkeitMitBeginn().getSecond().compareTo(b.getTaetigkeitMitBeginn().getSecond());

                if (rv == 0)
                    rv = a.getTaetigkeitMitBeginn().getFirst().get().compareTo(b.getTaetigkeitMitBeginn().getFirst().get());

                // Example: for a headline a and a service row b of the same activity, astr is null
                // and bstr is set, giving -1, so the headline sorts first.
                if (rv == 0) {
                    final String astr = a.getLeistungMitAnzahl() != null ? a.getLeistungMitAnzahl().first : null;
                    final String bstr = b.getLeistungMitAnzahl() != null ? b.getLeistungMitAnzahl().first : null;
                    if (astr != null) return bstr == null ? 1 : astr.compareTo(bstr);
                    return bstr != null ? -1 : 0;
                }
                return rv;
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion companion = new Companion();


    public LeistungsnachweisAdapter(final @NonNull Context context) {
        super(context, R.layout.list_item_leistungsnachweis);
    }

    /**
     * Replaces all rows. For an overview with services A and B it adds two service rows and one
     * headline built from the readable start and the employee; an overview without services adds
     * nothing, not even a headline.
     */
    public void setLeistungsUebersicht(@NonNull final Set<ServiceOverview> leistungsübersicht) {
        clear();

        for (ServiceOverview overview : leistungsübersicht) {

            final Pair<BackendId,String> taetigkeitMitBeginn =
                    new Pair<>(overview.getTprId(), overview.getStart());

            final Iterable any = overview.getServicesWithCount();
            final Collection all = new ArrayList(CollectionsKt.collectionSizeOrDefault(any, 10));
            for (Object it : any) {
                final androidx.core.util.Pair leistungMitAnzahl = (androidx.core.util.Pair) it;
                all.add(new ListRow(leistungMitAnzahl, null, taetigkeitMitBeginn));
            }

            if (!((Collection) all).isEmpty()) {
                addAll((Collection) all);
                add(new ListRow(null, getContext().getString(R.string.allgemein_parameter_komma_parameter, overview.getStartReadable(), overview.getEmployee()), taetigkeitMitBeginn));
            }
        }

        // Headlines are appended after their services, so only this sort moves each headline in
        // front of them.
        sort(RowComparator.instance);
    }

    /**
     * Type 0 for service rows, 1 for headlines; a row with neither field set, or a null item,
     * throws.
     */
    @Override
    public int getItemViewType(final int position) {
        final ListRow item = getItem(position);
        if ((item != null ? item.getLeistungMitAnzahl() : null) != null) {
            return 0;
        } else {
            if ((item != null ? item.getHeadline() : null) != null) {
                return 1;
            }
            throw new IllegalArgumentException("ViewType must be LEISTUNG or HEADLINE_TAETIGKEIT");
        }
    }

    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {

        // The list recycles views only between rows of the same view type, as reported by
        // getItemViewType and getViewTypeCount, so a reused view already has the right layout.
        if (convertView == null) {
            final LayoutInflater inflater;
            final int layout;
            switch (getItemViewType(position)) {
                case 0: {
                    inflater = LayoutInflater.from(this.getContext());
                    layout = R.layout.list_item_leistungsnachweis;
                    break;
                }
                case 1: {
                    inflater = LayoutInflater.from(this.getContext());
                    layout = R.layout.list_item_leistungsnachweis_taetigkeit_headline;
                    break;
                }
                default:
                    throw new IllegalArgumentException("ViewType must be LEISTUNG or HEADLINE_TAETIGKEIT");
            }
            convertView = inflater.inflate(layout, parent, false);
        }

        final ListRow item = getItem(position);
        Objects.requireNonNull(item);

        // Service rows show the name and the count as text; headlines show their prebuilt text.
        if (getItemViewType(position) == 0) {

            final androidx.core.util.Pair<String, Integer> leistung = item.getLeistungMitAnzahl();
            Objects.requireNonNull(leistung);
            ((TextView) convertView.findViewById(ViewIds.leistung)).setText(leistung.first);
            ((TextView) convertView.findViewById(ViewIds.anzahl)).setText(String.valueOf(leistung.second));
        } else {
            ((TextView) convertView.findViewById(ViewIds.headline)).setText(item.getHeadline());
        }

        convertView.requestLayout();
        return convertView;
    }


    /**
     * Must match the two values getItemViewType can return, so the list keeps one recycling pool
     * per row kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
