/*
 * Gives the appointment adapter four unsorted appointments over two days in March and checks the
 * rows it builds. Headline rows carry no appointment, and appointment rows follow in time order.
 */
package de.norlania.chatlist.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DateHelper;
import de.norlania.f3.models.cupboard.Termin;

/**
 * The appointment list's rows: one headline per day, ahead of all of that day's appointments
 * (one at midnight included), the days and the appointments in time order.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminListAdapterTest {

  @Test
  public void eachDayGetsOneHeadlineAheadOfItsAppointmentsInTimeOrder() {
    // Handed over out of order, with midnight third, so both the sorting and the grouping by day
    // have work to do.
    Termin lateOnTenth = termin("Verbandswechsel", 2026, 10, 16, 30);
    Termin onEleventh = termin("Arztbesuch", 2026, 11, 14, 0);
    Termin midnightOnTenth = termin("Nachtpflege", 2026, 10, 0, 0);
    Termin morningOnTenth = termin("Grundpflege", 2026, 10, 9, 0);

    TerminListAdapter adapter = new TerminListAdapter(RuntimeEnvironment.getApplication());
    adapter.setTermine(Arrays.asList(lateOnTenth, onEleventh, midnightOnTenth, morningOnTenth));

    // Four appointments plus one headline for each of the two days.
    assertEquals(6, adapter.getCount());
    assertHeadline(adapter, 0);
    // The midnight appointment sorts first on the 10th and sits under that day's headline, not the
    // day before.
    assertEquals(midnightOnTenth, adapter.getItem(1).getTermin());
    assertEquals(morningOnTenth, adapter.getItem(2).getTermin());
    assertEquals(lateOnTenth, adapter.getItem(3).getTermin());
    assertHeadline(adapter, 4);
    assertEquals(onEleventh, adapter.getItem(5).getTermin());
  }

  private static void assertHeadline(TerminListAdapter adapter, int position) {
    assertNotNull("headline at " + position, adapter.getItem(position).getHeadline());
    assertNull(adapter.getItem(position).getTermin());
  }

  /**
   * Builds a 30-minute appointment in March of the given year, in the default time zone.
   */
  private static Termin termin(String titel, int year, int dayOfMarch, int hour, int minute) {
    Calendar calendar = Calendar.getInstance();
    // Clears all fields so the milliseconds, which the set call below doesn't touch, are zero.
    calendar.clear();
    calendar.set(year, Calendar.MARCH, dayOfMarch, hour, minute, 0);
    Termin termin = new Termin();
    termin.setTitel(titel);
    // Start and end are stored as text formatted by DateHelper.
    termin.setBeginn(DateHelper.formatDate(calendar.getTimeInMillis()));
    // The end is the start plus 30 minutes; for example, 16:30 on the 10th ends at 17:00.
    calendar.add(Calendar.MINUTE, 30);
    termin.setEnde(DateHelper.formatDate(calendar.getTimeInMillis()));
    return termin;
  }
}
