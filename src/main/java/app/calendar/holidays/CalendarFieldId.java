/*
 * Reports which java.util.Calendar field number an object reads, writes or shifts.
 */
package app.calendar.holidays;

public interface CalendarFieldId {
    int getFieldId();
}
