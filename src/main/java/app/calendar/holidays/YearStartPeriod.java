/*
 * A singleton calendar field with the fixed id 1; periodOf builds a shift of that field by the
 * given offset through CalendarFieldWithOffsetFactory.
 */
package app.calendar.holidays;

public final class YearStartPeriod implements CalendarFieldWithOffset {
   public static final YearStartPeriod INSTANCE;
   private static final int fieldId;

   private YearStartPeriod() {
   }

   @Override
   public int getFieldId() {
      return fieldId;
   }

   public CalendarFieldShift periodOf(int offset) {
      return CalendarFieldWithOffset.CalendarFieldWithOffsetFactory.offsetOf(this, offset);
   }

   static {
      fieldId = 1;
      INSTANCE = new YearStartPeriod();
   }
}
