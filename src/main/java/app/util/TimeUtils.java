/*
 * Formats times as text: a minute count as HH:MM, and a Date as an ISO 8601 timestamp with a
 * numeric zone offset. Negative minute counts yield a caller-supplied placeholder instead.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils
{

  public static String formatMinutes(int dueTime, String noneValue)
    {
      String result;
      if (dueTime >= 0)
        {
          int hours = dueTime / 60;
          int mins = dueTime - hours * 60;
          // Example: 135 gives hours 2 and mins 15, printed as "02:15". The null Locale turns off
          // localization, so the digits stay ASCII.
          result = String.format((Locale) null, "%02d:%02d", hours, mins);
        }
      else
        {
          result = noneValue;
        }
      return result;
    }

  @SuppressLint({ "ObsoleteSdkInt" })
  public static String formatIso8601(Date date, TimeZone tz)
    {
      SimpleDateFormat sdf = new SimpleDateFormat(
                                                  "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                                                  Locale.getDefault());
      if (Build.VERSION.SDK_INT > 0)
        {
          return sdf.format(date);
        }
      else
        {
          if (tz != null)
            {
              sdf.setTimeZone(tz);
            }
          // The regex inserts a colon into a trailing four-digit offset, so +0100 becomes +01:00.
          return sdf.format(date).replaceAll("(\\d\\d)(\\d\\d)$",
                                             "$1:$2");
        }
    }
}
