package app.text;

import android.content.Context;

import de.norlania.f3.de.full.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatKt {

  /**
   * Formatiert ein Datum auf Tag d.h. `dd.MM.yyyy`
   */
  public static final String formatDate(Date date) {
    // Creates a new formatter per call because SimpleDateFormat is not thread-safe and must not be
    // shared.
    return new SimpleDateFormat(
        "dd.MM.yyyy",
        Locale.getDefault())
        .format(date);
  }

  /**
   * Formatiert ein Datum auf Tag und Uhrzeit d.h. `dd.MM.yyyy, H:mm`
   */
  public static final String formatDateTime(Date date, Context context) {
    // H is the hour 0-23 without padding, e.g. "9:05". The text is wrapped in the same template
    // that formatTime uses.
    String timeString = new SimpleDateFormat("dd.MM.yyyy, H:mm",
        Locale.getDefault()).format(date);
    return context.getString(R.string.allgemein_template_uhrzeit, timeString);
  }

  /**
   * Formatiert ein Datum auf Uhrzeit d.h. `H:mm`
   */
  public static final String formatTime(Date date, Context context) {
    // Same template as formatDateTime, here filled with the time only.
    String timeString = new SimpleDateFormat("H:mm",
        Locale.getDefault()).format(date);
    return context.getString(R.string.allgemein_template_uhrzeit, timeString);
  }
}
