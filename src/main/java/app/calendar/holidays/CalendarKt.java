/*
 * Helpers for building and editing java.util.Calendar values. A calendar is created cleared,
 * filled by a date-setting block, then passed to an optional follow-up block. Named field getters
 * and setters go through shared CalendarFieldDelegate instances, each handed its matching entry
 * from the properties array, and shifts are applied forward or backward through CalendarShift.
 */
package app.calendar.holidays;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

@SuppressWarnings("unused")
public final class CalendarKt {
    /**
     * Each delegate holds only a field number, so one static instance per field serves all calls.
     */
    private static final CalendarFieldDelegate yearField = new CalendarFieldDelegate(Calendar.YEAR);
    private static final CalendarFieldDelegate monthField = new CalendarFieldDelegate(Calendar.MONTH);
    private static final CalendarFieldDelegate dayOfMonthField = new CalendarFieldDelegate(Calendar.DAY_OF_MONTH);
    private static final CalendarFieldDelegate dayOfWeekField = new CalendarFieldDelegate(Calendar.DAY_OF_WEEK);
    private static final CalendarFieldDelegate dayOfYearField = new CalendarFieldDelegate(Calendar.DAY_OF_YEAR);

    // Uses a no-op op when bit 8 of the mask is set
    public static Calendar createCalendar(int day, Month month, int year, Function1<? super Calendar, Unit> op, int mask, Object marker) {
        // Any mask that includes the 8 bit, such as 8 or 9, discards the caller's op so only the
        // date is set; with mask 0 the given op runs after the date is set.
        if ((mask & 8) != 0) {
            op = new Function1<Calendar, Unit>() {
                @Override
                public Unit invoke(Calendar it) {
                    return Unit.INSTANCE;
                }
            };
        }

        return createCalendar(day, month, year, op);
    }

    public static final Calendar createCalendar(final int day,
                                                final Month month,
                                                final int year,
                                                final Function1<? super Calendar, Unit> op) {
        // Writes year, 0-based month index and day in one call; under Calendar's default lenient
        // mode an out-of-range day rolls over, e.g. day 31 with Month.April becomes 1 May.
        final class CalendarSetter implements Function1<Calendar, Unit> {
            public void run(Calendar target) {
                target.set(year, month.getIndex(), day);
            }

            @Override
            public Unit invoke(Calendar target) {
                this.run(target);
                return Unit.INSTANCE;
            }
        }

        // The date is set before op runs, so op sees a calendar already on that day at midnight,
        // because newCalendar cleared the time fields.
        Calendar calendar = newCalendar(new CalendarSetter());
        op.invoke(calendar);
        return calendar;
    }

    public static final Calendar newCalendar(Function1<? super Calendar, Unit> op) {
        Calendar calendar = Calendar.getInstance();
        // clear() unsets every field, so fields the block leaves alone fall back to Calendar
        // defaults such as 00:00:00.000 rather than the current time filled in by getInstance.
        calendar.clear();
        op.invoke(calendar);
        return calendar;
    }

    public static final void addPeriod(Calendar calendar, CalendarShift temporal) {
        temporal.shift(calendar);
    }

    public static final void minusPeriod(Calendar calendar, CalendarShift temporal) {
        // Shifts by the negated shift, e.g. a day shift of +2 subtracts two days.
        temporal.negated().shift(calendar);
    }

    public static final int getYear(Calendar calendar) {
        return yearField.getValue(calendar, properties[0]);
    }

    public static final void setYear(Calendar calendar, int value) {
        yearField.setValue(calendar, properties[0], value);
    }

    /**
     * Calendar.MONTH is 0-based: January reads as 0, the same as Month.getIndex.
     */
    public static final int getMonth(Calendar calendar) {
        return monthField.getValue(calendar, properties[1]);
    }

    public static final void setMonth(Calendar calendar, int value) {
        monthField.setValue(calendar, properties[1], value);
    }

    public static final void setDay(Calendar calendar, int value) {
        dayOfMonthField.setValue(calendar, properties[2], value);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the same numbering as
     * Weekday.getCalendarValue.
     */
    public static final int getWeekDay(Calendar calendar) {
        return dayOfWeekField.getValue(calendar, properties[3]);
    }

    /**
     * Counted from 1, e.g. 1 February reads as 32.
     */
    public static final int getDayOfYear(Calendar calendar) {
        return dayOfYearField.getValue(calendar, properties[4]);
    }

    public static final String formatDate(Calendar calendar) {
        // Uses DateFormat's default style with the JVM's default locale and time zone, so the text
        // depends on the machine.
        return SimpleDateFormat.getDateInstance().format(calendar.getTime());
    }

    /**
     * Property references passed to the delegates, indexed as the accessors above use them: 0
     * year, 1 month, 2 day of month, 3 weekday, 4 day of year.
     */
    static final KProperty<?>[] properties = {
            Reflection.property1(
                    new PropertyReference1Impl(
                            Reflection.getOrCreateKotlinPackage(CalendarKt.class,
                                    "app_norlaniaFullRelease"),
                            "jahr", "getJahr(Ljava/util/Calendar;)I")),
            Reflection.property1(
                    new PropertyReference1Impl(
                            Reflection.getOrCreateKotlinPackage(CalendarKt.class,
                                    "app_norlaniaFullRelease"),
                            "monat",
                            "getMonat(Ljava/util/Calendar;)I")),
            Reflection.property1(
                    new PropertyReference1Impl(
                            Reflection.getOrCreateKotlinPackage(CalendarKt.class,
                                    "app_norlaniaFullRelease"),
                            "day",
                            "getDay(Ljava/util/Calendar;)I")),
            Reflection.property1(
                    new PropertyReference1Impl(
                            Reflection.getOrCreateKotlinPackage(CalendarKt.class,
                                    "app_norlaniaFullRelease"),
                            "weekDay",
                            "getWeekDay(Ljava/util/Calendar;)I")),
            Reflection.property1(
                    new PropertyReference1Impl(
                            Reflection.getOrCreateKotlinPackage(CalendarKt.class,
                                    "app_norlaniaFullRelease"),
                            "dayOfYear",
                            "getDayOfYear(Ljava/util/Calendar;)I"))
    };
}
