/*
 * Builds a flat, sorted list that mixes appointment rows with one date headline per distinct start
 * date, and renders each kind with its own layout. setTermine creates both kinds of
 * TerminListItem, gives each a sortTime string and sorts them with SortTimeComparator. The two
 * finder methods then search the headlines by comparing their sortTime with a day formatted by
 * formatDay. getItemViewType, isEnabled and getView all rely on each item carrying either a termin
 * or a headline.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.android.ExtensionsKt;
import app.android.ViewUtilsKt;
import net.dorraro.Services;
import app.resources.ViewIds;
import app.util.DateHelper;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Termin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class TerminListAdapter extends ArrayAdapter<TerminListAdapter.TerminListItem> {
    /**
     * Empty singleton with a private constructor; it has no members.
     */
    public static final Companion Companion = new Companion();

    public TerminListAdapter(@NotNull Context context) {
        super(context, R.layout.list_item_pflegedoku_eintrag);
    }

    /**
     * Truncates the timestamp to the start of its day in the default time zone (fields 13, 12 and
     * 11 are Calendar.SECOND, MINUTE and HOUR_OF_DAY) and formats it with DateHelper.formatDate,
     * the same routine that produces headline sortTime values, so results can be compared with
     * them as strings.
     */
    private final String formatDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        // reset second, minute and hour of day
        calendar.set(13, 0);
        calendar.set(12, 0);
        calendar.set(11, 0);
        return DateHelper.formatDate(calendar.getTimeInMillis());
    }

    /**
     * Applies the same day truncation as formatDay to the appointment's start; a missing start is
     * mapped to timestamp 0 and formatted from there instead of failing.
     */
    private final String formatTerminDay(Termin termin) {
        String beginn = termin.getBeginn();
        long timestamp;
        if (beginn == null) {
            timestamp = 0L;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(DateHelper.parseTimestamp(beginn)));
            // reset second, minute and hour of day
            calendar.set(13, 0);
            calendar.set(12, 0);
            calendar.set(11, 0);
            timestamp = calendar.getTimeInMillis();
        }
        return DateHelper.formatDate(timestamp);
    }

    /**
     * Replaces the whole content. Appointment rows get their raw start string as sortTime, or an
     * empty string when it is missing, which sorts before every non-empty key; headline rows get
     * the formatted day start. Both kinds are ordered by plain string comparison, so the result is
     * chronological only as long as both formats collate in date order.
     */
    public final void setTermine(@NotNull Collection<Termin> termine) {
        this.clear();
        ArrayList<TerminListItem> items = new ArrayList<TerminListItem>();
        Collection<TerminListItem> terminItems = new ArrayList<>(termine.size());
        for (Termin termin : termine) {
            String beginn = termin.getBeginn();
            if (beginn == null) {
                beginn = "";
            }
            terminItems.add(new TerminListItem(termin, null, beginn));
        }
        // one headline per distinct start date
        HashSet<String> usedDays = new HashSet<>();
        ArrayList<Termin> unique = new ArrayList<>();
        for (Termin termin : termine) {
            // HashSet.add returns false for a repeated date label, so the first appointment of
            // each day in iteration order supplies the headline text and, via formatTerminDay, its
            // sortTime. Example: three appointments over two days yield two headlines and five
            // rows.
            if (usedDays.add(termin.beginnDatum(this.getContext()))) {
                unique.add(termin);
            }
        }
        Collection<TerminListItem> headlineItems = new ArrayList<>(unique.size());
        for (Termin day : unique) {
            String headline = day.beginnDatum(this.getContext());
            String sortTime = this.formatTerminDay(day);
            headlineItems.add(new TerminListItem(null, headline, sortTime));
        }
        items.addAll(headlineItems);
        items.addAll(terminItems);
        // The sort is stable and headlines are added first, so an appointment starting exactly at
        // midnight stays after its headline.
        if (items.size() > 1) {
            Collections.sort(items, new SortTimeComparator<>());
        }
        this.addAll(items);
    }

    /**
     * Returns the index of the first headline whose day is today or later, or -1 when every
     * headline lies in the past. The copy is sorted by the same key as setTermine, so its indices
     * match adapter positions for content built there. Today comes from
     * Services.getNetworkStatus().getCurrentMillis() and is reformatted for each headline visited.
     */
    public final int findCurrentPosition() {
        List<TerminListItem> sorted = new ArrayList<>(ExtensionsKt.toList(this));
        Collections.sort(sorted, new SortTimeSearchComparator<>());
        int n = 0;
        for (TerminListItem item : sorted) {
            // Appointment rows are counted in n but never chosen, so the index points at the
            // headline itself.
            if (item.getHeadline() != null && item.getSortTime().compareTo(this.formatDay(Services.getNetworkStatus().getCurrentMillis())) >= 0) {
                return n;
            }
            ++n;
        }
        return -1;
    }

    /**
     * Looks for the headline whose sortTime equals the given day formatted by formatDay; exact
     * string equality is required. A miss gives -1, which Math.max turns into 0, so a miss looks
     * like a match at the first row. Example: a matching headline at position 4 returns 4; an
     * absent day returns 0.
     */
    public final int findDatePosition(@NotNull Calendar day) {
        int i = 0;
        boolean found = false;
        for (TerminListItem terminListItem : ExtensionsKt.toList(this)) {
            if (terminListItem.getHeadline() != null && Objects.equals(terminListItem.getSortTime(), this.formatDay(day.getTimeInMillis()))) {
                found = true;
                break;
            }
            ++i;
        }
        if (!found) {
            i = -1;
        }
        return Math.max(0, i);
    }

    /**
     * Two view types let ListView pass getView only convertViews inflated for the same type, which
     * the inflate-only-when-null logic depends on.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // 0 = appointment, 1 = date headline
    @Override
    public int getItemViewType(int position) {
        // An item with a termin counts as an appointment; an item with neither termin nor headline
        // throws.
        TerminListItem item = this.getItem(position);
        if ((item == null ? null : item.getTermin()) != null) {
            return 0;
        }
        if ((item == null ? null : item.getHeadline()) == null) {
            throw new IllegalArgumentException("ViewType must be TERMIN or DATE_HEADLINE");
        }
        return 1;
    }

    /**
     * Headlines are never clickable, and appointments only when istEditierbar returns true.
     */
    @Override
    public boolean isEnabled(int position) {
        if (this.getItemViewType(position) == 0) {
            TerminListItem item = this.getItem(position);
            Termin termin = item == null ? null : item.getTermin();
            return termin != null && termin.istEditierbar();
        }
        return false;
    }

    /**
     * The layout is chosen only when inflating; a recycled view is taken to match the type because
     * of getViewTypeCount and getItemViewType.
     */
    @Override
    public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
        if (convertView == null) {
            int itemViewType = this.getItemViewType(position);
            int layout;
            if (itemViewType == 0) {
                layout = R.layout.list_item_termin;
            } else {
                if (itemViewType != 1) throw new IllegalArgumentException("ViewType must be TERMIN or DATE_HEADLINE");
                layout = R.layout.list_item_termine_tagesueberschrift;
            }
            LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
            convertView = layoutInflater.inflate(layout, parent, false);
        }
        TerminListItem terminListItem = this.getItem(position);
        if (this.getItemViewType(position) == 0) {
            Termin termin = terminListItem.getTermin();
            TextView textView = (TextView) convertView.findViewById(ViewIds.titelLabel);
            textView.setText(termin.getTitel());
            TextView textView2 = (TextView) convertView.findViewById(ViewIds.uhrzeitLabel);
            // The start time is inserted into the allgemein_schablone_uhr string template, and the
            // edit icon is shown exactly when the appointment is editable, matching isEnabled.
            textView2.setText(this.getContext().getResources().getString(R.string.allgemein_schablone_uhr, termin.uhrzeitBeginn()));
            ImageView imageView = (ImageView) convertView.findViewById(ViewIds.bearbeitenIcon);
            ViewUtilsKt.setVisible(imageView, termin.istEditierbar());
        } else {
            TextView textView = (TextView) convertView.findViewById(ViewIds.headlineLabel);
            textView.setText(terminListItem.getHeadline());
        }
        return convertView;
    }

    /**
     * One list row: in setTermine output exactly one of termin and headline is set, and sortTime
     * is the ordering key for both kinds.
     */
    public static final class TerminListItem {
        @Nullable
        private final Termin termin;
        @Nullable
        private final String headline;
        @NotNull
        private final String sortTime;

        public TerminListItem(@Nullable Termin termin, @Nullable String headline, @NotNull String sortTime) {
            this.termin = termin;
            this.headline = headline;
            this.sortTime = sortTime;
        }

        @Nullable
        public final String getHeadline() {
            return this.headline;
        }

        @NotNull
        public final String getSortTime() {
            return this.sortTime;
        }

        @Nullable
        public final Termin getTermin() {
            return this.termin;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof TerminListItem)) {
                return false;
            }
            TerminListItem item = (TerminListItem) other;
            if (!Objects.equals(termin, item.termin)) {
                return false;
            }
            if (!Objects.equals(headline, item.headline)) {
                return false;
            }
            if (!Objects.equals(sortTime, item.sortTime)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Null fields hash as 0, so a headline row hashes as (0 + headline hash) * 31 +
            // sortTime hash.
            int result = (termin == null ? 0 : termin.hashCode()) * 31;
            return (result + (headline != null ? headline.hashCode() : 0)) * 31 + sortTime.hashCode();
        }

        @Override
        public String toString() {
            return "Item(termin=" + termin + ", headline=" + headline + ", sortTime=" + sortTime + ")";
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
