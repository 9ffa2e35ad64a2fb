/*
 * Formats and parses dates and times. The static helpers format a millisecond time with
 * SimpleDateFormat in the default locale, and parse timestamps of the form
 * yyyy-MM-dd'T'HH:mm:ssZZZZZ. The instance methods read and change one Calendar, which belongs to
 * the single instance returned by getInstance. formatRelative sets that calendar to now, derives
 * the start of today and of the two days before, and picks a label from app resources.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Hilfsfunktionen rund um Datum und Uhrzeit.
 * Die Instanzmethoden arbeiten auf einem gemeinsamen Kalender.
 */
public class DateHelper {

    /**
     * Shared by every caller of getInstance, so the setters and getStartOfDayMillis change it for
     * everyone. It is set to the current time at creation and again by formatRelative; the getters
     * return the last value set.
     */
    Calendar mCalendar;

    /**
     * Created when the class loads, so its calendar holds the load time until something sets it.
     */
    private static DateHelper mSingleton = new DateHelper();

    /**
     * Protected rather than private, so subclasses and classes in this package can still create
     * separate instances with their own calendar.
     */
    protected DateHelper() {
        //prevent outside instantiation
        mCalendar = Calendar.getInstance();
    }

    public static DateHelper getInstance() {
        return mSingleton;
    }

    /**
     * Example: year Y, month 3, day 5 gives Y-03-05. The month comes from getMonth, which is
     * already one-based.
     */
    public String getDateString() {
        return new StringBuffer()
                .append(this.getYear())
                .append('-')
                .append(TextFormat.padInt(this.getMonth(), 2, '0'))
                .append('-')
                .append(TextFormat.padInt(this.getDayOfMonth(), 2, '0'))
                .toString();
    }

    public String getDateTimeString() {
        return new StringBuffer()
                .append(this.getDateString())
                .append(' ')
                .append(TextFormat.padInt(this.getHour(), 2, '0'))
                .append(':')
                .append(TextFormat.padInt(this.getMinute(), 2, '0'))
                .append(':')
                .append(TextFormat.padInt(this.getSecond(), 2, '0'))
                .toString();
    }

    /**
     * @return short format HH:mm
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
    }

    /**
     * @return short format EE, dd.MM., HH:mm
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("EE, dd.MM., HH:mm", Locale.getDefault());
        return sdf.format(time);
    }
    
    /**
     * Passes no time zone; TimeUtils.formatIso8601 decides what that means.
     */
    public static String formatDate(long time) { return formatDateWithZone(time, null); }

    public long getCurrentMillis(){
        return this.mCalendar.getTimeInMillis();
    }

    public int getDayOfMonth(){
        return this.mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour(){
        return this.mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMillisecond(){
        return this.mCalendar.get(Calendar.MILLISECOND);
    }

    public int getMinute(){
        return this.mCalendar.get(Calendar.MINUTE);
    }

    /**
     * Calendar months are zero-based, hence the +1: January reads as 1.
     */
    public int getMonth() {
        return this.mCalendar.get(Calendar.MONTH) + 1;
    }

    public int getSecond(){
        return this.mCalendar.get(Calendar.SECOND);
    }

    public int getYear(){
        return this.mCalendar.get(Calendar.YEAR);
    }


    /**
     * Changes only this field of the shared calendar, and the change is seen by every caller of
     * getInstance.
     */
    public void setHour(int hour){
        this.mCalendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    public void setMinute(int minute){
        this.mCalendar.set(Calendar.MINUTE, minute);
    }

    /**
     * @return short format dd.MM.yyyy, optional mit vorangestelltem Wochentag
     */
    public String formatLongDate(boolean showName) {
        StringBuffer sb = new StringBuffer();
        if(showName){
            sb.append(getDayName());
            sb.append(", ");
        }
        sb.append(TextFormat.padInt(this.getDayOfMonth(), 2, '0')).append('.');
        sb.append(TextFormat.padInt(this.getMonth(), 2, '0')).append('.');
        sb.append(this.getYear());
        return sb.toString();
    }

    /**
     * @return dayname
     */
    public final String getDayName() {
        return this.mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
    }

    /**
     * Clears hour, minute and second but not the milliseconds, so the result can lie up to 999 ms
     * after midnight. The calendar stays at that time, so later getters read midnight.
     */
    public long getStartOfDayMillis() {
        this.mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        this.mCalendar.set(Calendar.MINUTE, 0);
        this.mCalendar.set(Calendar.SECOND, 0);
        return this.mCalendar.getTime().getTime();
    }

    /**
     * Formatiert einen Zeitpunkt relativ:
     * heute, gestern oder vorgestern mit Uhrzeit, sonst das volle Datum.
     */
    public String formatRelative(long datum) {
        String ret;

        StringBuilder sb;
        SimpleDateFormat sdf;

        // Sets the shared calendar to now, and getStartOfDayMillis then moves it to today's
        // midnight, which later getters on the shared instance will see.
        long now = System.currentTimeMillis();
        setTimeMillis(now);
        // now - (now - midnight + two days) reduces to today's midnight minus two days. Example:
        // with midnight at 1,000,000,000 ms, this is 827,200,000 and todayStart is 1,000,000,000.
        // The product 172,800,000 fits in an int.
        long startOfDayBeforeYesterday = now - (now - getStartOfDayMillis() + 86400*2*1000);

        long todayStart = startOfDayBeforeYesterday + 86400*2*1000 /* milli */;
        Context ctx = NorlaniaApp.getInstance().getApplicationContext();
        // Sets how far back the relative labels reach. Above 0 enables the yesterday label, and
        // above 1 also the day-before-yesterday label. At 0, anything before today gets the full
        // date.
        int frueh_verengen = ctx.getResources().getInteger(R.integer.default_min_absolute_date_distance);

        // All comparisons are strict, so a time exactly at a midnight falls into the earlier day's
        // branch. For example, datum equal to todayStart is labelled yesterday when that label is
        // enabled.
        if(datum > todayStart ) {
            sb = new StringBuilder();
            sb.append(ctx.getString(R.string.allgemein_heute));
            sdf = new SimpleDateFormat(", HH:mm", Locale.getDefault());
            ret = sb.append(sdf.format(datum)).toString();
        } else if(datum > startOfDayBeforeYesterday + 86400 *1*1000 && frueh_verengen > 0){
            sb = new StringBuilder();
            sb.append(ctx.getString(R.string.allgemein_gestern));
            sdf = new SimpleDateFormat(", HH:mm", Locale.getDefault());
            ret = sb.append(sdf.format(datum)).toString();
        } else if(datum > startOfDayBeforeYesterday && frueh_verengen > 1){
            sb = new StringBuilder();
            sb.append(ctx.getString(R.string.allgemein_vorgestern));
            sdf = new SimpleDateFormat(", HH:mm", Locale.getDefault());
            ret = sb.append(sdf.format(datum)).toString();
        } else {
            ret = DateHelper.formatDateTime(datum);
        }

        // Every branch, including the full date, is inserted into the same template string
        // resource.
        return ctx.getString(R.string.allgemein_schablone_uhr, ret);
    }

    public void setTimeMillis(long timeMillis){
        Date d = new Date(timeMillis);
        this.mCalendar.setTime(d);
    }

    private static String formatDateWithZone(long time, TimeZone timezone) {
        return TimeUtils.formatIso8601(new Date(time), timezone);
    }

    /**
     * @param timestamp ist ein String mit dem Format yyyy-MM-dd'T'HH:mm:ssZZZZZ
     * @return Millisekunden seit 1.1.1970 UTC
     */
    @SuppressLint("ObsoleteSdkInt")
    public static long parseTimestamp(String timestamp) {
        String type = timestamp;
        if (Build.VERSION.SDK_INT <= 0) {
            //Androids Z renders differently, so post improvment
            type = timestamp.replaceAll("(\\d\\d):(\\d\\d)$", "$1$2");
        }
        try {
            // A text that does not match the pattern makes parse throw ParseException, which is
            // rethrown through sneakyThrow without being declared.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).parse(type).getTime();
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Like parseTimestamp (yyyy-MM-dd'T'HH:mm:ssZZZZZ), but a text that does not parse is reported
     * as the declared ParseException.
     */
    public static long parseDate(String timestamp) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).parse(timestamp).getTime();
    }

    // wirft eine geprüfte Exception weiter, ohne sie in der Signatur zu deklarieren
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
