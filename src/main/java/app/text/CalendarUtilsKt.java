package app.text;

import java.util.Calendar;

public final class CalendarUtilsKt {

  public static final boolean isSameDay(Calendar calendar, Calendar other) {
    // Year plus day of year identify one day.
    return calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR)
        && calendar.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
  }

  /**
   * Anzahl der Tage von [calendar] bis [other]; negativ, wenn [other] davor liegt.
   */
  public static final int daysBetween(Calendar calendar, Calendar other) {
    // Clones because the loop below moves a back year by year; the caller's calendars stay
    // untouched.
    Calendar a = (Calendar) calendar.clone();
    Calendar b = (Calendar) other.clone();

    int sign;
    if (a.get(Calendar.YEAR) == b.get(Calendar.YEAR)) {
      sign = 1;
      return sign * (b.get(Calendar.DAY_OF_YEAR) - a.get(Calendar.DAY_OF_YEAR));
    }

    // a wird das spätere Datum, b das frühere
    if (b.get(Calendar.YEAR) > a.get(Calendar.YEAR)) {
      sign = 1;
      Calendar temp = b;
      b = a;
      a = temp;
    } else {
      sign = -1;
    }

    int day1 = a.get(Calendar.DAY_OF_YEAR);
    int diff = 0;

    // Adds the full length of each year stepped back, then corrects by both days of year. Example:
    // day 365 of a 365-day year to day 1 of the next gives 365 - 365 + 1 = 1.
    while (a.get(Calendar.YEAR) > b.get(Calendar.YEAR)) {
      a.add(Calendar.YEAR, -1);
      diff += a.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    diff -= b.get(Calendar.DAY_OF_YEAR);
    diff += day1;
    return sign * diff;
  }
}
