package app.util;

import android.content.Context;

import de.norlania.f3.de.full.R;

import net.dorraro.Clock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Formats times, durations and dates for display and for the booking XML. Times in milliseconds,
 * durations in seconds unless a name says otherwise. Times written to the XML are seconds relative
 * to a reference timestamp (the midnight of the service day).
 */
public final class DateFormatter {

    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    private DateFormatter() {
    }

    /** The app's "now" in milliseconds. */
    public static long now() {
        return Clock.getInstance().currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return now();
    }

    /** Whole minutes of a millisecond time. */
    public static long toMinutes(long millis) {
        return TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    /** Whole minutes passed since the given millisecond time. */
    public static long elapsedSince(long millis) {
        return toMinutes(now() - millis);
    }

    public static int hoursPart(int seconds) {
        return seconds / 3600;
    }

    public static int minutesPart(int seconds) {
        return (seconds % 3600) / 60;
    }

    /** Booking XML: the time as seconds relative to the reference timestamp. */
    public static String formatTime(long ref, long time) {
        return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(time - ref));
    }

    /** Difference of two millisecond times in seconds, as written to the XML. */
    public static String formatDifference(long ref, long time) {
        return formatTime(ref, time);
    }

    /**
     * Clock time "HH:mm" of time. With withDate the date is put before it when time lies on
     * another day than ref.
     */
    public static String formatTime(long ref, long time, boolean withDate) {
        if (withDate && !isSameDay(ref, time, TimeZone.getDefault())) {
            return pattern("dd.MM. HH:mm", null).format(new Date(time));
        }
        return pattern("HH:mm", null).format(new Date(time));
    }

    public static String formatClockTime(long ref, long time, boolean withDate) {
        return formatTime(ref, time, withDate);
    }

    /**
     * A time of the day given as text (a clock time "HH:mm" or an ISO timestamp) with its suffix.
     */
    public static String formatTime(String time, String suffix) {
        if (time != null && time.indexOf('T') > 0 && time.length() >= time.indexOf('T') + 6) {
            time = time.substring(time.indexOf('T') + 1, time.indexOf('T') + 6);
        }
        return withSuffix(time, suffix);
    }

    /**
     * Clock time of time in the time zone of the midnight timestamp isots (whose epoch value is
     * midnight); the date is added when time lies outside that day.
     */
    public static String formatTime(String isots, long midnight, long time) throws ParseException {
        TimeZone zone = zoneOf(isots);
        if (time >= midnight && time < midnight + DAY_MILLIS) {
            return pattern("HH:mm", zone).format(new Date(time));
        }
        return pattern("dd.MM. HH:mm", zone).format(new Date(time));
    }

    public static String format(String isots, long midnight, long time) throws ParseException {
        return formatTime(isots, midnight, time);
    }

    /** Date and time of time in the time zone of the midnight timestamp isots. */
    public static String formatDateTime(String isots, long midnight, long time) throws ParseException {
        return pattern("dd.MM.yyyy HH:mm", zoneOf(isots)).format(new Date(time));
    }

    public static String formatDateTime(long time, TimeZone zone) {
        return pattern("dd.MM.yyyy HH:mm", zone).format(new Date(time));
    }

    public static String format(Date date, TimeZone zone) {
        return formatDateTime(date.getTime(), zone);
    }

    /** The time with the given date pattern (SimpleDateFormat). */
    public static String format(long time, String datePattern) {
        return pattern(datePattern, null).format(new Date(time));
    }

    /** "text suffix", or "" when there is no text. */
    public static String withSuffix(String time, String suffix) {
        if (time == null || time.length() == 0) {
            return "";
        }
        if (suffix == null || suffix.length() == 0) {
            return time;
        }
        return time + " " + suffix;
    }

    public static String formatWithSuffix(String time, String suffix) {
        return withSuffix(time, suffix);
    }

    /** Duration in seconds as "H:MM". */
    public static String formatDuration(long seconds) {
        long minutes = Math.abs(seconds) / 60;
        return (seconds < 0 ? "-" : "") + (minutes / 60) + ":" + String.format(Locale.GERMANY, "%02d", minutes % 60);
    }

    /** Duration in seconds as "M:SS". */
    public static String formatSeconds(int seconds) {
        int abs = Math.abs(seconds);
        return (seconds < 0 ? "-" : "") + (abs / 60) + ":" + String.format(Locale.GERMANY, "%02d", abs % 60);
    }

    /** Duration from start until end ("H:MM"); roundUp counts a begun minute as a whole one. */
    public static String formatTimeSpan(long start, long end, boolean roundUp) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, end - start));
        if (roundUp && seconds % 60 != 0) {
            seconds += 60 - seconds % 60;
        }
        return formatDuration(seconds);
    }

    /** "HH:mm - HH:mm", with the dates when the period does not lie within one day. */
    public static String formatPeriod(long start, long end, boolean withDate) {
        boolean sameDay = isSameDay(start, end, TimeZone.getDefault());
        String from = pattern(withDate ? "dd.MM.yyyy HH:mm" : "HH:mm", null).format(new Date(start));
        String to = pattern(withDate && !sameDay ? "dd.MM.yyyy HH:mm" : "HH:mm", null).format(new Date(end));
        return from + " - " + to;
    }

    public static String formatZeitraum(long start, long end, boolean withDate) {
        return formatPeriod(start, end, withDate);
    }

    /** Calendar days from the day of from to the day of to (negative when to lies before). */
    public static int daysBetween(Calendar from, Calendar to) {
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY_MILLIS);
    }

    /**
     * The date of time relative to now: "heute", "gestern", "morgen", "vorgestern" when the day
     * lies at most maxRelativeDays away, else the date (with the weekday if asked); withTime adds
     * the clock time.
     */
    public static String formatDate(Context ctx, long time, long now, int maxRelativeDays, boolean withTime,
                                    boolean withWeekday) {
        return formatDate(ctx, time, now, TimeZone.getDefault(), maxRelativeDays, withTime, withWeekday);
    }

    public static String format(Context ctx, long time, long now, int maxRelativeDays, boolean withTime) {
        return formatDate(ctx, time, now, maxRelativeDays, withTime, false);
    }

    public static String format(Context ctx, long time, TimeZone zone, int maxRelativeDays, boolean withTime) {
        return formatDate(ctx, time, now(), zone, maxRelativeDays, withTime, false);
    }

    public static String formatTimestamp(Context ctx, long time, long now, int maxRelativeDays, boolean withTime) {
        return format(ctx, time, now, maxRelativeDays, withTime);
    }

    /** The day lying days days after base, relative to base's day. */
    public static String formatDaysFromToday(Context ctx, long days, int maxRelativeDays, long base, boolean withTime) {
        return format(ctx, base + days * DAY_MILLIS, base, maxRelativeDays, withTime);
    }

    public static String formatDayLabel(Context ctx, long days, int maxRelativeDays, long base, boolean withTime) {
        return formatDaysFromToday(ctx, days, maxRelativeDays, base, withTime);
    }

    /** Greeting for the time of day, with %s for the name. */
    public static String getGreetingFormat(Context ctx) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 11) {
            return ctx.getString(R.string.datum_begruessung_morgen);
        }
        if (hour < 18) {
            return ctx.getString(R.string.datum_begruessung_tag);
        }
        return ctx.getString(R.string.datum_begruessung_abend);
    }

    /** True if the ISO timestamp carries a time of day other than midnight. */
    public static boolean hasTime(String isoTimestamp) {
        int t = isoTimestamp.indexOf('T');
        return t >= 0 && isoTimestamp.length() >= t + 6 && !isoTimestamp.startsWith("00:00", t + 1);
    }

    private static String formatDate(Context ctx, long time, long now, TimeZone zone, int maxRelativeDays,
                                     boolean withTime, boolean withWeekday) {
        Calendar day = Calendar.getInstance(zone);
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance(zone);
        today.setTimeInMillis(now);
        int distance = daysBetween(today, day);
        String text = null;
        if (Math.abs(distance) <= maxRelativeDays) {
            switch (distance) {
                case 0: text = ctx.getString(R.string.allgemein_heute); break;
                case -1: text = ctx.getString(R.string.allgemein_gestern); break;
                case 1: text = ctx.getString(R.string.allgemein_morgen); break;
                case -2: text = ctx.getString(R.string.allgemein_vorgestern); break;
                default: break;
            }
        }
        if (text == null) {
            text = pattern(withWeekday ? "EE, dd.MM.yyyy" : "dd.MM.yyyy", zone).format(new Date(time));
        }
        if (withTime) {
            text = text + ", " + pattern("HH:mm", zone).format(new Date(time));
        }
        return text;
    }

    private static boolean isSameDay(long a, long b, TimeZone zone) {
        Calendar ca = Calendar.getInstance(zone);
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance(zone);
        cb.setTimeInMillis(b);
        return daysBetween(ca, cb) == 0;
    }

    private static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() + day.get(Calendar.ZONE_OFFSET) + day.get(Calendar.DST_OFFSET);
    }

    /** Time zone of an ISO timestamp yyyy-MM-dd'T'HH:mm:ssXXX. */
    private static TimeZone zoneOf(String isots) throws ParseException {
        if (isots == null || isots.length() < 6) {
            throw new ParseException("Kein Zeitstempel: " + isots, 0);
        }
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.GERMANY).parse(isots);
        String offset = isots.endsWith("Z") ? "+00:00" : isots.substring(isots.length() - 6);
        return TimeZone.getTimeZone("GMT" + offset);
    }

    private static SimpleDateFormat pattern(String datePattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(datePattern, Locale.GERMANY);
        if (zone != null) {
            format.setTimeZone(zone);
        }
        return format;
    }
}
