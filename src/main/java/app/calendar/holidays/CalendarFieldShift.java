/*
 * Moves one Calendar field by a fixed signed amount, and builds periods that sit this shift after
 * the end of another period's date or before its start.
 */
package app.calendar.holidays;

import java.util.Calendar;

@SuppressWarnings("unused")
public final class CalendarFieldShift implements CalendarFieldId, CalendarShift {
    private final int offset;
    /**
     * The field id is read from this reference on every call, so the shift uses whatever id the
     * reference reports at that moment.
     */
    private final CalendarFieldId fieldRef;

    @Override
    public int getFieldId() {
        return this.fieldRef.getFieldId();
    }

    @Override
    public void shift(Calendar calendar) {
        // Calendar.add carries into larger fields, e.g. a day offset of -3 on 2 March gives 27
        // February in a non-leap year.
        calendar.add(this.getFieldId(), offset);
    }

    @Override
    public CalendarShift negated() {
        // Keeps the same field and flips the sign, so shifting by this result moves the calendar
        // back by the same amount.
        return new CalendarFieldShift(-this.offset, this.fieldRef);
    }

    public CalendarFieldShift(int offset, CalendarFieldId fieldRef) {
        this.offset = offset;
        this.fieldRef = fieldRef;
    }

    public Period.CalendarPeriod atEnd(Period.CalendarPeriod date) {
        return CalendarShift.CalendarShiftFactory.endOf(this, date);
    }

    public Period.CalendarPeriod atStart(Period.CalendarPeriod date) {
        return CalendarShift.CalendarShiftFactory.startOf(this, date);
    }
}
