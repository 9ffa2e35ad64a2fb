/*
 * Named calendar days, each wrapping a Period.CalendarPeriod and forwarding its period and matcher
 * calls to it. A constant is built from a fixed day and month, from a block that computes the date
 * inside a calendar, or from another period moved to a nearby weekday or shifted. Enum constants
 * are created in declaration order, so each one built on another, such as Karfreitag on
 * Ostersonntag or the Advent chain on HeiligAbend, is declared after it.
 */
package app.calendar.holidays;

import java.util.Calendar;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressWarnings("unused")
public enum Holiday implements Period.CalendarPeriod {
    Neujahr(1, Month.January),
    HeiligeDreiKönige(6, Month.January),
    Ostersonntag(EasterRule.INSTANCE.getCalculator()),
    /**
     * Strictly before: in 2024 Easter Sunday is 31 March, so diff = (7 + 5 - 1) % 7 - 7 = -3,
     * giving Thursday 28 March.
     */
    Gründonnerstag(Weekday.Thursday.before(Ostersonntag)),
    Karfreitag(Weekday.Friday.before(Ostersonntag)),
    TagDerArbeit(1, Month.May),
    AugsburgerHohesFriedensfest(8, Month.August),
    MariäHimmelfahrt(15, Month.August),
    TagDerDeutschenEinheit(3, Month.October),
    Reformationstag(31, Month.October),
    Allerheiligen(1, Month.November),
    /**
     * The Wednesday before 23 November.
     */
    BußUndBettag(Weekday.Wednesday.before(Period.PeriodFactory.monthPeriodWithDefaults(Period.factory, 23, Month.November, null, 4, null))),
    HeiligAbend(24, Month.December),
    ErsterWeihnachtsfeiertag(25, Month.December),
    ZweiterWeihnachtsfeiertag(26, Month.December),
    Sylvester(31, Month.December),
    /**
     * In 2024, 24 December is a Tuesday, so the Sunday on or before it is 22 December; each
     * earlier Advent is the Sunday strictly before, giving 15, 8 and 1 December.
     */
    Advent4(Weekday.Sunday.onOrBefore(HeiligAbend)),
    Advent3(Weekday.Sunday.before(Advent4)),
    Advent2(Weekday.Sunday.before(Advent3)),
    Advent1(Weekday.Sunday.before(Advent2)),
    FrühlingStart(21, Month.March),
    SommerStart(21, Month.June),
    HerbstStart(21, Month.September),
    WinterStart(21, Month.December),
    WinterEndHarald(YearStartPeriod.INSTANCE.periodOf(1).atEnd(Period.PeriodFactory.monthPeriodWithDefaults(Period.factory, 6, Month.January, null, 4, null)));

    /**
     * Set once by a constructor; every override below delegates to it.
     */
    private final Period.CalendarPeriod period;

    @Override
    public boolean matches(Calendar value) {
        return this.period.matches(value);
    }

    Holiday(Period.CalendarPeriod period) {
        this.period = period;
    }

    Holiday(int daysIn, Month month) {
        // Fixed day of a month; the remaining arguments go to monthPeriodWithDefaults as given.
        this(Period.PeriodFactory.monthPeriodWithDefaults(Period.factory, daysIn, month, null, 4, null));
    }

    @Override
    public Period.CalendarPeriod getNext() {
        return this.period.getNext();
    }

    Holiday(Function1<? super Calendar, Unit> calculator) {
        this(Period.factory.spanPeriod(calculator));
    }

    @Override
    public CalendarMatcher until(Period<Calendar> end) {
        return this.period.until(end);
    }

    @Override
    public Period.CalendarPeriod getPrevious() {
        return this.period.getPrevious();
    }

    @Override
    public Iterable<Integer> daysIn(int year) {
        return this.period.daysIn(year);
    }

    @Override
    public Calendar getDate(int year) {
        return this.period.getDate(year);
    }

    @Override
    public String toString() {
        // Enum's toString, so it yields the constant name, such as Karfreitag.
        return super.toString();
    }
}
