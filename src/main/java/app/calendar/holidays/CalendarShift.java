/*
 * Describes a reversible change to a Calendar and builds periods placed one shift away from
 * another period's date. Each factory method returns a span period whose block takes the year of
 * the calendar it is given, resolves the base period's date in that year, copies that instant in,
 * and then applies the shift forward or its negation.
 */
package app.calendar.holidays;

import java.util.Calendar;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface CalendarShift {
    /**
     * Mutates the given calendar in place.
     */
    void shift(Calendar calendar);

    /**
     * minusPeriod shifts by this result to move a calendar backward.
     */
    CalendarShift negated();

    public static final class CalendarShiftFactory {
        // Last moment of the given date, shifted forward
        public static Period.CalendarPeriod endOf(final CalendarShift shift, final Period.CalendarPeriod date) {
            final class EndOfBlock implements Function1<Calendar, Unit> {
                public void run(Calendar dateRelative) {
                    // The year comes from the calendar being filled, so the base date is resolved
                    // in that calendar's year before any shift.
                    Calendar dateRaw = date.getDate(CalendarKt.getYear(dateRelative));
                    // These four fields move the time to 23:59:59.999.
                    dateRaw.set(Calendar.HOUR_OF_DAY, dateRaw.getActualMaximum(Calendar.HOUR_OF_DAY));
                    dateRaw.set(Calendar.MINUTE, dateRaw.getActualMaximum(Calendar.MINUTE));
                    dateRaw.set(Calendar.SECOND, dateRaw.getActualMaximum(Calendar.SECOND));
                    dateRaw.set(Calendar.MILLISECOND, dateRaw.getActualMaximum(Calendar.MILLISECOND));
                    // setTime takes over the instant while dateRelative keeps its own zone and
                    // settings; the shift comes after, e.g. a +1 day shift on 6 January gives 7
                    // January 23:59:59.999.
                    dateRelative.setTime(dateRaw.getTime());
                    CalendarKt.addPeriod(dateRelative, shift);
                }

                @Override
                public Unit invoke(Calendar dateRelative) {
                    this.run(dateRelative);
                    return Unit.INSTANCE;
                }
            }

            return Period.factory.spanPeriod(new EndOfBlock());
        }

        // The given date, shifted backward
        public static Period.CalendarPeriod startOf(final CalendarShift shift, final Period.CalendarPeriod date) {
            final class StartOfBlock implements Function1<Calendar, Unit> {
                public void run(Calendar dateRelative) {
                    // Unlike endOf, the time of day stays as getDate returns it; e.g. a 2-day
                    // shift on 10 March gives 8 March.
                    dateRelative.setTime(date.getDate(CalendarKt.getYear(dateRelative)).getTime());
                    CalendarKt.minusPeriod(dateRelative, shift);
                }

                @Override
                public Unit invoke(Calendar dateRelative) {
                    this.run(dateRelative);
                    return Unit.INSTANCE;
                }
            }

            return Period.factory.spanPeriod(new StartOfBlock());
        }
    }
}
