/*
 * Holds one shared, stateless block that rewrites a calendar's month and day to Easter Sunday of
 * the year already set on it; Holiday wraps it in a span period. The year must be set before the
 * block runs, because every step derives from it.
 */
package app.calendar.holidays;

import java.util.Calendar;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EasterRule {
    @SuppressWarnings("unused")
    public static final EasterRule INSTANCE;
    private static final Function1<Calendar, Unit> calculator;

    public final Function1<Calendar, Unit> getCalculator() {
        return calculator;
    }

    private EasterRule() {
    }

    static {
        INSTANCE = new EasterRule();
        // Sets month and day of the calendar to Easter Sunday of its year (Gregorian computus)
        final class EasterCalculator implements Function1<Calendar, Unit> {
            public final void run(Calendar calendar) {
                // Traced for 2024: c = 10, k = 20, i = 24, d = 5, l = 0, n = 6, r = 4, s = 5, t =
                // 123, so e = 3 and the day is 1 + 123 % 31 = 31, giving 31 March.
                int c = CalendarKt.getYear(calendar) % 19;
                int k = CalendarKt.getYear(calendar) / 100;
                int i = CalendarKt.getYear(calendar) % 100;
                int d = k / 4;
                int l = k % 4;
                int n = (k - (k + 8) / 25 + 1) / 3;
                int r = (c * 19 + k - d - n + 15) % 30;
                int s = (32 + 2 * l + 2 * (i / 4) - r - i % 4) % 7;
                int t = 114 + (r + s - 7 * ((c + 11 * r + 22 * s) / 451));
                int e = t / 31;
                int ostersonntag = 1 + t % 31;
                // e counts months from 1, so e - 1 is Calendar's 0-based month, e.g. 3 becomes 2
                // for March.
                CalendarKt.setMonth(calendar, e - 1);
                CalendarKt.setDay(calendar, ostersonntag);
            }

            @Override
            public Unit invoke(Calendar calendar) {
                this.run(calendar);
                return Unit.INSTANCE;
            }
        }

        calculator = new EasterCalculator();
    }
}
