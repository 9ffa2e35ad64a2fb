/*
 * Feeds a month grid of day cells to an adapter-backed view, marking days that carry appointments
 * and highlighting today. populateMonth rebuilds the items from a Calendar, padding the front with
 * null entries so the first day lands in its weekday column, and resets the selected date to
 * today. setAppointments fills the list of appointment dates on its own. getView reads that list
 * and the selected date each time a cell is bound, so cells drawn before setAppointments show no
 * appointment styling until they are bound again.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Termin;

import app.android.ExtensionsKt;
import app.android.ViewUtilsKt;
import app.resources.ViewIds;
import app.util.DateHelper;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public final class DateAdapter extends ArrayAdapter<DateAdapter.DateItem> {

    /**
     * A calendar day as year, 1-based month and day; value equality on all three lets cells be
     * matched against appointment dates and the selected date with equals.
     */
    public static final class DateItem {

        public static final class Companion {
            private Companion() {
            }

            public DateItem fromCalendar(@NonNull final Calendar cal) {
                // Calendar.MONTH counts from 0, so one is added: a Calendar in March (MONTH 2)
                // yields month 3, the same scale populateMonth uses.
                return new DateItem(cal.get(YEAR), cal.get(MONTH) + 1, cal.get(DAY_OF_MONTH));
            }

        }

        public static final Companion companion = new Companion();

        private final int year;

        private final int month;

        private final int day;

        public DateItem(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public final int getDay() {
            return day;
        }

        @Override
        public boolean equals(@Nullable final Object o) {
            if (this == o) return true;
            if (!(o instanceof DateItem)) return false;

            final DateItem dateItem = (DateItem) o;

            if (year != dateItem.year) return false;
            if (month != dateItem.month) return false;
            return day == dateItem.day;
        }

        @Override
        public int hashCode() {
            int result = Integer.hashCode(year);
            result = 31 * result + Integer.hashCode(month);
            result = 31 * result + Integer.hashCode(day);
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            return "DateItem(year=" + year + ", month=" + month + ", day=" + day + ')';
        }
    }

    /**
     * Set to today's date both at construction and on each populateMonth; the cell equal to it
     * gets the today styles and the visible selection circle.
     */
    private @Nullable
    DateItem selectedDate;

    /**
     * Start dates of appointments, filled only by setAppointments and read by getView through a
     * linear contains check.
     */
    private @NonNull
    List<DateItem> terminDates = new ArrayList<>();

    public DateAdapter(@NonNull final Context context) {
        super(context, R.layout.grid_item_termine_datum_wechseln);
        selectedDate = createToday();
    }

    /**
     * Resolves the theme's borderless selectable background attribute to a drawable resource id;
     * passing true follows references, so resourceId holds the final drawable.
     */
    private int getSelectionBackgroundRes() {
        final TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        return outValue.resourceId;
    }

    private @NonNull
    DateItem createToday() {
        final DateItem.Companion companion = DateItem.companion;
        final Calendar cal = Calendar.getInstance();
        return companion.fromCalendar(cal);
    }

    /**
     * Replaces all items with the days of the calendar's month, from 1 to its actual maximum (28
     * to 31), each tagged with the calendar's year and 1-based month.
     */
    public void populateMonth(@NonNull final Calendar calendar) {
        selectedDate = createToday();

        // clear() drops the previous month, so addAll below does not append to it.
        clear();
        final List<DateItem> allDays = new ArrayList<>();

        // For February in a non-leap year getActualMaximum returns 28, giving days 1 to 28.
        final IntRange any = new IntRange(1, calendar.getActualMaximum(DAY_OF_MONTH));
        final Collection all = new ArrayList(CollectionsKt.collectionSizeOrDefault(any, 10));
        final IntIterator iterator = any.iterator();
        while (iterator.hasNext()) {
            final int day = iterator.nextInt();
            all.add(new DateItem(calendar.get(YEAR), calendar.get(MONTH) + 1, day));
        }
        allDays.addAll((Collection<DateItem>) all);

        // DAY_OF_WEEK of the month's first day runs from Sunday=1 to Saturday=7. Wednesday (4)
        // gives 2 null entries, Monday gives 0, and Sunday gives 6, placed before the first day.
        // A copy is read, since the caller's calendar holds the picked day.
        final Calendar firstDay = (Calendar) calendar.clone();
        firstDay.set(DAY_OF_MONTH, 1);
        final int firstDayInMonth = (firstDay.get(DAY_OF_WEEK) + 5) % 7;
        // Each null is inserted at index 0, so after the loop the padding precedes day 1 and
        // pushes it to position firstDayInMonth.
        for (int idx = 0; idx < firstDayInMonth; idx++) {
            allDays.add(0, null);
        }

        addAll(allDays);
    }

    /**
     * Only the first appointment per beginnDatum is kept, then its getBeginn timestamp is turned
     * into a DateItem; appointments with no getBeginn add nothing. Cells pick up the new dates
     * when they are next bound.
     */
    public void setAppointments(@NonNull final List<Termin> termine) {
        terminDates.clear();

        final HashSet tagesdaten = new HashSet();
        final List menge = new ArrayList();

        // one appointment per start date
        for (Object it : termine) {
            Termin termin = (Termin) it;

            final Context context = getContext();
            // HashSet.add returns false for a start date already seen, so later appointments on
            // the same date are skipped.
            if (tagesdaten.add(termin.beginnDatum(context))) {
                menge.add(it);
            }
        }

        final Iterable any = menge;
        final Collection all = new ArrayList(CollectionsKt.collectionSizeOrDefault(any, 10));

        for (Object it : any) {
            final String beginn = ((Termin) it).getBeginn();
            final DateItem dateItem;
            if (beginn == null) {
                dateItem = null;
            } else {
                final Calendar cal = Calendar.getInstance();
                // The parsed value is used as epoch milliseconds; reading it through a Calendar in
                // the default time zone puts the appointment on the local calendar day.
                cal.setTime(new Date(DateHelper.parseTimestamp(beginn)));
                dateItem = DateItem.companion.fromCalendar(cal);
            }

            all.add(dateItem);
        }

        // Null entries from appointments without a start are dropped while copying into
        // terminDates.
        CollectionsKt.filterNotNullTo((Iterable<? extends DateItem>) all, terminDates);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        // A recycled cell is reused as is; the branches below reset text, background and circle,
        // so none of its earlier day's state remains.
        final View view = convertView != null ? convertView :
                View.inflate(getContext(), R.layout.grid_item_termine_datum_wechseln, null);

        final DateItem item = getItem(position);

        final TextView label = view.findViewById(ViewIds.label);

        final String day = item != null ? Integer.valueOf(item.getDay()).toString() : null;
        // Padding entries are null and give a null day, so they fall into the blank branch.
        final boolean isKeepBlank = day == null || StringsKt.isBlank(day);

        if (isKeepBlank) {
            view.setBackground(null);
        } else {
            // Days with an appointment get the light list style, or the dark one for today, plus
            // the touch-feedback background; they stay non-clickable, so the grid itself handles
            // their taps.
            if (CollectionsKt.contains(terminDates, item)) {
                ExtensionsKt.setTextAppearanceCompat(label,
                        Objects.equals(item, selectedDate) ? R.style.Liste1Dark : R.style.Liste1Light);
                view.setBackground(ContextCompat.getDrawable(getContext(), getSelectionBackgroundRes()));

                view.setClickable(false);
            } else {
                // Days without an appointment get a disabled style and, being clickable, consume
                // their own touches, so the grid reports no item click for them.
                ExtensionsKt.setTextAppearanceCompat(label,
                        Objects.equals(item, selectedDate) ? R.style.CalendarTodayDisabled : R.style.Liste3DarkDisabled);
                view.setBackground(null);

                view.setClickable(true);
            }
        }

        final View selectionCircle = view.findViewById(ViewIds.selectionCircle);

        // Only the cell equal to selectedDate shows the circle; null padding never matches because
        // selectedDate is set from construction on.
        ViewUtilsKt.setVisible(selectionCircle, Objects.equals(item, selectedDate));

        label.setText(day);
        return view;
    }
}
