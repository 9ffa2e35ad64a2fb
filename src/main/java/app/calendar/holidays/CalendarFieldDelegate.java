/*
 * Binds one java.util.Calendar field number to get and set accessors, so a single instance can
 * read or write that field on any Calendar passed to it while holding no calendar state of its
 * own.
 */
package app.calendar.holidays;

import java.util.Calendar;
import kotlin.reflect.KProperty;

public final class CalendarFieldDelegate implements CalendarFieldId {
    private final int fieldId;

    public CalendarFieldDelegate(int fieldId) {
        this.fieldId = fieldId;
    }

    @Override
    public int getFieldId() {
        return this.fieldId;
    }

    public final int getValue(Calendar thisRef, KProperty<?> property) {
        return thisRef.get(this.getFieldId());
    }

    public final void setValue(Calendar thisRef, KProperty<?> property, int value) {
        thisRef.set(this.getFieldId(), value);
    }
}
