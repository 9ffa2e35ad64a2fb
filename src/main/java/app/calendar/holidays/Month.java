/*
 * Months carrying the 0-based index Calendar uses for its MONTH field, January as 0 to December as
 * 11. The Companion reports Calendar.MONTH as its field id, so pairing it with an offset through
 * CalendarFieldWithOffsetFactory gives whole-month shifts.
 */
package app.calendar.holidays;

import java.util.Calendar;

@SuppressWarnings("unused")
public enum Month {
    January(0),
    February(1),
    March(2),
    April(3),
    May(4),
    June(5),
    July(6),
    August(7),
    September(8),
    October(9),
    November(10),
    December(11);

    private final int index;
    public static final Month.MonthFactory Companion = new Month.MonthFactory();
    private static final int DEFAULT_OFFSET;

    static {
        DEFAULT_OFFSET = Calendar.MONTH;
    }

    Month(int index) {
        this.index = index;
    }

    public static final int getDefaultOffset() {
        return DEFAULT_OFFSET;
    }

    public final int getIndex() {
        return this.index;
    }

    // Exposes the Calendar field id used for months
    public static final class MonthFactory implements CalendarFieldWithOffset {
        private MonthFactory() {
        }

        @Override
        public int getFieldId() {
            return Month.getDefaultOffset();
        }
    }
}
