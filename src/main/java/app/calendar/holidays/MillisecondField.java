/*
 * Singleton for Calendar.MILLISECOND whose offsetBy builds millisecond shifts; Calendar.add
 * carries overflow into seconds and larger fields, e.g. +1 at .999 reaches the next second.
 */
package app.calendar.holidays;

import java.util.Calendar;

public final class MillisecondField implements CalendarFieldWithOffset {
    public static final MillisecondField INSTANCE = new MillisecondField();
    private static final int MILLISECOND_ID;

    @Override
    public int getFieldId() {
        return MILLISECOND_ID;
    }

    public CalendarFieldShift offsetBy(int offset) {
        return CalendarFieldWithOffset.CalendarFieldWithOffsetFactory.offsetOf(this, offset);
    }

    private MillisecondField() {
    }

    static {
        MILLISECOND_ID = Calendar.MILLISECOND;
    }
}
