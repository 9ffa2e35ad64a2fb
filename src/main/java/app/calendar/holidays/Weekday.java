/*
 * Days of the week as matchers on Calendar.DAY_OF_WEEK, plus builders for periods that move
 * another period's date back to this weekday. Each builder returns a span period whose block takes
 * the year of the calendar it is given, resolves the base date in that year, copies its instant,
 * and adds zero or a negative number of days through DayOfMonthField.
 */
package app.calendar.holidays;

import java.util.Calendar;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public enum Weekday implements CalendarMatcher {
    Monday(2),
    Tuesday(3),
    Wednesday(4),
    Thursday(5),
    Friday(6),
    Saturday(7),
    /**
     * Sunday is declared last yet keeps Calendar's value 1, so ordinal and calendarValue differ
     * for every constant.
     */
    Sunday(1);

    private final int calendarValue;
    /**
     * Lazy because values() would fail inside the constructor: the constant array is only assigned
     * after all constants are constructed.
     */
    private final Lazy lazyCount;

    private int getValuesCount() {
        return ((Number) lazyCount.getValue()).intValue();
    }

    @Override
    public boolean matches(Calendar value) {
        return CalendarKt.getWeekDay(value) == this.calendarValue;
    }

    // Nearest day with this weekday on or before the given date
    public final Period.CalendarPeriod onOrBefore(final Period.CalendarPeriod date) {
        Period.CalendarPeriod builder = Period.factory.spanPeriod(dateRelative -> {
            Calendar dateRaw = date.getDate(CalendarKt.getYear(dateRelative));
            // Range -6 to 0, since Java's % keeps the sign: the same weekday gives (7 % 7 - 7) % 7
            // = 0, and Sunday from a Tuesday gives (5 - 7) % 7 = -2.
            int diff = ((weekLength(this) + getCalendarValue() - CalendarKt.getWeekDay(dateRaw))
                    % weekLength(this) - weekLength(this))
                    % weekLength(this);
            dateRelative.setTime(dateRaw.getTime());
            CalendarKt.addPeriod(dateRelative, DayOfMonthField.INSTANCE.offsetBy(diff));
            return Unit.INSTANCE;
        });
        return builder;
    }

    Weekday(int calendarValue) {
        this.calendarValue = calendarValue;
        lazyCount = LazyKt.lazy(() -> values().length);
    }

    // Nearest day with this weekday strictly before the given date
    public Period.CalendarPeriod before(final Period.CalendarPeriod date) {
        Period.CalendarPeriod result = Period.factory.spanPeriod(new Function1<Calendar, Unit>() {
            public void run(Calendar dateRelative) {
                Calendar dateRaw = date.getDate(CalendarKt.getYear(dateRelative));
                // Range -7 to -1, so the same weekday moves back a full week; e.g. Wednesday
                // before Saturday 23 November 2024 is (7 + 4 - 7) % 7 - 7 = -3, giving 20
                // November.
                int diff = ((Weekday.weekLength(Weekday.this) + Weekday.this.getCalendarValue() - CalendarKt.getWeekDay(dateRaw))
                        % Weekday.weekLength(Weekday.this))
                        - Weekday.weekLength(Weekday.this);
                dateRelative.setTime(dateRaw.getTime());
                CalendarKt.addPeriod(dateRelative, DayOfMonthField.INSTANCE.offsetBy(diff));
            }

            @Override
            public Unit invoke(Calendar dateRelative) {
                this.run(dateRelative);
                return Unit.INSTANCE;
            }
        });
        return result;
    }

    public static final class WeekdayFactory implements CalendarFieldId {
        private WeekdayFactory() {}

        @Override
        public int getFieldId() {
            return getDAYS_PER_WEEK();
        }
    }

    public static final Weekday.WeekdayFactory Companion = new Weekday.WeekdayFactory();
    private static final int DAYS_PER_WEEK;

    public static final int getDAYS_PER_WEEK() {
        return DAYS_PER_WEEK;
    }

    /**
     * Returns 7, the constant count, read through the given constant's lazy value.
     */
    public static final int weekLength(Weekday weekday) {
        return weekday.getValuesCount();
    }

    public final int getCalendarValue() {
        return this.calendarValue;
    }

    static {
        DAYS_PER_WEEK = 7;
    }
}
