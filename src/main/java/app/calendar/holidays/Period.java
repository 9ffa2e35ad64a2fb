/*
 * Models periods that turn an int into a Calendar through getDate and also act as
 * CalendarMatchers. The CalendarPeriodKt helpers hold the shared behaviour: matching by day of
 * year, neighbouring periods built through MillisecondField, and range matchers that test a date
 * against a start..end window for each number daysIn yields. SpanPeriod resolves its date by
 * setting the year and then running a caller block. MonthPeriod is pinned to one year and month,
 * and PeriodFactory builds both.
 */
package app.calendar.holidays;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

/**
 * Eine Zeitspanne im Verlaufe eines Jahres.
 */
public interface Period<T> {

    /**
     * Interface fields are implicitly static and final, so every caller reaches the same
     * PeriodFactory singleton through Period.factory.
     */
    final PeriodFactory factory = PeriodFactory.INSTANCE;

    /**
     * SpanPeriod treats the argument as a year, while MonthPeriod passes it on as the day
     * component of its own fixed year and month.
     */
    public T getDate(int year);


    public static interface CalendarPeriod extends Period<Calendar>, CalendarMatcher {

        @Override
        public boolean matches(Calendar value); // from CalendarMatcher

        public CalendarPeriod getNext();

        public CalendarMatcher until(Period<Calendar> until);

        public CalendarPeriod getPrevious();

        /**
         * until and SpanPeriod.matches pass each returned number to getDate as a year, so this
         * bounds which years are tried for one date.
         */
        public Iterable<Integer> daysIn(int year);

        public static final class CalendarPeriodKt {

            /**
             * Matches when the value's day of year equals that of the period resolved for the
             * value's year, so the time of day is ignored; e.g. a period resolving to day 100
             * matches any calendar on day 100 of that year.
             */
            public static boolean contains(final CalendarPeriod period, final Calendar value) {
                Intrinsics.checkNotNullParameter(period, "this");
                Intrinsics.checkNotNullParameter(value, "value");
                return CalendarKt.getDayOfYear(value) == CalendarKt.getDayOfYear(period.getDate(CalendarKt.getYear(value)));
            }

            /**
             * next and previous both use a MillisecondField offset of 1 and differ only in
             * anchoring it with atStart or atEnd.
             */
            public static CalendarPeriod next(final CalendarPeriod period) {
                Intrinsics.checkNotNullParameter(period, "this");
                return MillisecondField.INSTANCE.offsetBy(1).atStart(period);
            }

            public static CalendarPeriod previous(final CalendarPeriod period) {
                Intrinsics.checkNotNullParameter(period, "this");
                return MillisecondField.INSTANCE.offsetBy(1).atEnd(period);
            }

            /**
             * The matcher is labelled from both toString values. For a date in year Y it takes the
             * start's daysIn(Y), plus the end's when the end is a CalendarPeriod, and accepts the
             * date if it lies in the window resolved from any one of those numbers; duplicate
             * numbers only repeat a check.
             */
            public static CalendarMatcher until(final CalendarPeriod period, final Period<Calendar> end) {
                Intrinsics.checkNotNullParameter(period, "this");
                Intrinsics.checkNotNullParameter(end, "end");
                return CalendarMatcher.FACTORY.named(period + " .. " + end,
                    new Function1<Calendar, Boolean>() {
                        @Override
                        public Boolean invoke(Calendar date) {
                            Intrinsics.checkNotNullParameter(date, "date");
                            final int year = CalendarKt.getYear(date);
                            Iterable<Integer> yearRange = period.daysIn(year);
                            if ((end instanceof CalendarPeriod)) {
                                yearRange = kotlin.collections.CollectionsKt.plus(yearRange, ((CalendarPeriod) end).daysIn(year));
                            }
                            // Start and end are resolved from the same number, so a window whose
                            // end falls before its start never matches. E.g. a SpanPeriod start
                            // with jahre 1 and a date in year Y makes Y-1, Y and Y+1 the
                            // candidates.
                            for (final int dasJahr : yearRange) {
                                final Calendar startDate = period.getDate(dasJahr);
                                final Calendar endDate = end.getDate(dasJahr);
                                // Both bounds are inclusive: a date whose instant equals startDate
                                // or endDate matches.
                                if (date.compareTo(endDate) <= 0 && date.compareTo(startDate) >= 0) return true;
                            }
                            return false;
                        }
                    }
                );
            }

            /**
             * Gives exactly the given number, so only one window is tried.
             */
            public static Iterable<Integer> yearList(final CalendarPeriod period, final int dasJahr) {
                Intrinsics.checkNotNullParameter(period, "this");
                return java.util.Collections.singletonList(dasJahr);
            }

        }

    }


    /**
     * A recurring period resolved afresh for each year by the setzeDatum block; jahre is the
     * half-width of the year window that daysIn returns.
     */
    static final class SpanPeriod implements CalendarPeriod {
        /**
         * Setzt in einem Kalender, dessen Jahr bereits gesetzt ist,
         * den Tag, der die Periode beschreibt.
         */
        private final Function1<Calendar, Unit> setzeDatum;
        private final int jahre;

        public SpanPeriod(Function1<? super Calendar, Unit> setzeDatum, int jahre) {
            Intrinsics.checkNotNullParameter(setzeDatum, "setzeDatum");
            this.setzeDatum = (Function1<Calendar, Unit>) setzeDatum;
            this.jahre = jahre;
        }

        @Override
        public Calendar getDate(int year) {
            // The year is applied before setzeDatum runs, because the block relies on the year
            // already being set.
            Calendar calendar = CalendarKt.newCalendar(new SetDateAction(year));
            setzeDatum.invoke(calendar);
            return calendar;
        }

        @Override
        public boolean matches(Calendar value) {
            Intrinsics.checkNotNullParameter(value, "value");
            // The window Y-jahre..Y+jahre is filtered down to Y itself, so at most one candidate
            // remains and the result is a day-of-year comparison for the value's own year; with a
            // negative jahre the IntRange is empty and nothing matches.
            final Iterable<Integer> years = daysIn(CalendarKt.getYear(value));
            final List<Integer> sameYear = new ArrayList<Integer>();
            for (final int dasJahr : years) {
                if (dasJahr == CalendarKt.getYear(value)) sameYear.add(dasJahr);
            }
            for (final int dasJahr : sameYear) {
                if (CalendarKt.getDayOfYear(getDate(dasJahr)) == CalendarKt.getDayOfYear(value)) return true;
            }
            return false;
        }

        @Override
        public CalendarPeriod getNext() {
            return CalendarPeriodKt.next(this);
        }

        @Override
        public CalendarMatcher until(Period<Calendar> until) {
            return CalendarPeriodKt.until(this, until);
        }

        @Override
        public CalendarPeriod getPrevious() {
            return CalendarPeriodKt.previous(this);
        }

        @Override
        public Iterable<Integer> daysIn(int year) {
            return new IntRange(year-jahre,year+jahre);
        }
        
        @Override
        public String toString() {
            // Shows the resolved dates for five fixed years; limit -1 disables truncation, so the
            // "..." marker never appears.
            final Iterable<Integer> jahre = new IntRange(2016,2020);
            Collection<String> ret = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(jahre,10));
            for (int jahr : jahre) ret.add(CalendarKt.formatDate(getDate(jahr)));
            return CollectionsKt.joinToString(ret, ", ", "", "", -1, "...", null);
        }
    }


    /**
     * A period pinned to one year and month; the int given to getDate becomes the day handed to
     * createCalendar.
     */
    public static final class MonthPeriod implements CalendarPeriod {
        private final int year;

        /**
         * Stores the month.
         */
        private final Month monat;

        /**
         * Initialisiert Monat einer bestimmten Periode
         */
        public MonthPeriod(final int dasJahr, final Month monat) {
            Intrinsics.checkNotNullParameter(monat, "monat");
            this.year = dasJahr;
            this.monat = monat;
        }

        @Override
        public Calendar getDate(final int day) {
            return CalendarKt.createCalendar(this.year,this.monat,day,null,8,null);
        }

        @Override
        public boolean matches(final Calendar value) {
            return CalendarPeriodKt.contains(this, value);
        }

        @Override
        public CalendarPeriod getNext() {
            return CalendarPeriodKt.next(this);
        }

        @Override
        public CalendarMatcher until(Period<Calendar> until) {
            return CalendarPeriodKt.until(this, until);
        }

        @Override
        public CalendarPeriod getPrevious() {
            return CalendarPeriodKt.previous(this);
        }

        @Override
        public Iterable<Integer> daysIn(int year) {
            return CalendarPeriodKt.yearList(this, year);
        }

        @Override
        public String toString() {
            return ""+year+"."+monat+".xx"; //$NON-NLS-1$
        }

    }

    final class PeriodFactory {
        static final PeriodFactory INSTANCE = new PeriodFactory();

        private PeriodFactory() {}

        /**
         * Wie monthPeriod; ist Bit 4 der Maske gesetzt, wird ein leerer Block verwendet.
         */
        public static MonthPeriod monthPeriodWithDefaults(PeriodFactory periodFactory, int dasJahr, final Month monat, Function1 op, int mask, Object marker) {
            // Other mask bits and marker are ignored, and a set bit 4 discards the given op even
            // if one was passed; e.g. mask 5 also ends up with EmptyMonthInit.
            if ((mask & 4) != 0) {
                op = EmptyMonthInit.INSTANCE;
            }

            return periodFactory.monthPeriod(dasJahr, monat, op);
        }

        /**
         * Erzeugt ein neues Monat mit dem Block als Initialisierung.
         */
        public final MonthPeriod monthPeriod(int dasJahr, final Month monat, final Function1<? super MonthPeriod, Unit> op) {
            Intrinsics.checkNotNullParameter(monat, "monat");
            Intrinsics.checkNotNullParameter(op, "op");
            MonthPeriod monthPeriod = new MonthPeriod(dasJahr, monat);
            // The block runs on the new period before it is returned; if op throws, the exception
            // propagates and no period is returned.
            op.invoke(monthPeriod);
            return monthPeriod;
        }

        /**
         * Erzeugt eine neue Periode, der die Dauer festlegt aus dem Kalender,
         * den man setzen möchte.
         */
        public final CalendarPeriod spanPeriod(final Function1<? super Calendar, Unit> setzeDatum) {
            Intrinsics.checkNotNullParameter(setzeDatum, "setzeDatum");
            // The year window is fixed at 1, so daysIn gives Y-1, Y and Y+1 around a date's year
            // Y.
            return new Period.SpanPeriod(setzeDatum, 1);
        }
    }
}
