/*
 * Marks Calendar fields that can be offset; the factory pairs such a field with a signed amount to
 * give a CalendarFieldShift.
 */
package app.calendar.holidays;

public interface CalendarFieldWithOffset extends CalendarFieldId {
    public static final class CalendarFieldWithOffsetFactory {
        public static CalendarFieldShift offsetOf(CalendarFieldWithOffset field, int value) {
            return new CalendarFieldShift(value, field);
        }
    }
}
