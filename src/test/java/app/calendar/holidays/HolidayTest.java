/*
 * Checks the dates that Holiday computes: Easter Sunday, holidays counted back from Easter,
 * Sundays and weekdays picked by rules, and matching a calendar to a holiday by its day alone.
 * Each date is compared as a yyyy-MM-dd string.
 */
package app.calendar.holidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class HolidayTest {

  private static String day(Calendar c) {
    // Calendar.MONTH starts at 0, so 1 is added; the date string for 31 March is then 03-31.
    return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
  }

  @Test
  public void easterSundayFollowsTheGregorianComputus() {
    assertEquals("2024-03-31", day(Holiday.Ostersonntag.getDate(2024)));
    assertEquals("2025-04-20", day(Holiday.Ostersonntag.getDate(2025)));
    // 25 April is the latest date Easter can fall on, and 23 March in 2008 is one of the earliest.
    assertEquals("2038-04-25", day(Holiday.Ostersonntag.getDate(2038)));
    assertEquals("2008-03-23", day(Holiday.Ostersonntag.getDate(2008)));
  }

  @Test
  public void holidaysBeforeEasterAreCountedBackFromIt() {
    assertEquals("2025-04-18", day(Holiday.Karfreitag.getDate(2025)));
    // Good Friday is Easter minus 2 days and Maundy Thursday minus 3: 20 April 2025 gives 18 and
    // 17 April.
    assertEquals("2025-04-17", day(Holiday.Gründonnerstag.getDate(2025)));
  }

  @Test
  public void weekdayRulesPickTheRightSunday() {
    // 24 December 2023 is a Sunday: it is the fourth Advent itself.
    assertEquals("2023-12-24", day(Holiday.Advent4.getDate(2023)));
    // The first Advent is the fourth minus 21 days: 24 December 2023 gives 3 December.
    assertEquals("2023-12-03", day(Holiday.Advent1.getDate(2023)));
    assertEquals("2024-12-01", day(Holiday.Advent1.getDate(2024)));
    // the Wednesday before 23 November
    assertEquals("2024-11-20", day(Holiday.BußUndBettag.getDate(2024)));
  }

  @Test
  public void matchesTheDayOnly() {
    // 15:30 on the same day still matches, so the time of day is ignored.
    assertTrue(Holiday.TagDerDeutschenEinheit.matches(new GregorianCalendar(2024, Calendar.OCTOBER, 3, 15, 30)));
    assertFalse(Holiday.TagDerDeutschenEinheit.matches(new GregorianCalendar(2024, Calendar.OCTOBER, 4)));
    assertTrue(Holiday.Ostersonntag.matches(new GregorianCalendar(2024, Calendar.MARCH, 31)));
    assertFalse(Holiday.Ostersonntag.matches(new GregorianCalendar(2024, Calendar.APRIL, 1)));
  }
}
