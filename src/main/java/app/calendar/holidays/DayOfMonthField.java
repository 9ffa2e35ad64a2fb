/*
 * Singleton for Calendar.DAY_OF_MONTH whose offsetBy builds day shifts; Weekday uses it to move
 * dates by whole days, with Calendar.add carrying across month and year boundaries.
 */
package app.calendar.holidays;

import java.util.Calendar;

public final class DayOfMonthField implements CalendarFieldWithOffset {
    public static final DayOfMonthField INSTANCE = new DayOfMonthField();
    private static final int DAY_OF_MONTH_ID;

    @Override
    public int getFieldId() {
        return DAY_OF_MONTH_ID;
    }

    public CalendarFieldShift offsetBy(int offset) {
        return CalendarFieldWithOffset.CalendarFieldWithOffsetFactory.offsetOf(this, offset);
    }

    private DayOfMonthField() {
    }

    static {
        DAY_OF_MONTH_ID = Calendar.DAY_OF_MONTH;
    }
}
