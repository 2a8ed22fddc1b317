/*
 * Static helpers that format dates and times for display and convert between seconds and
 * milliseconds. Display formats take the locale from the app's resource configuration. The 12- or
 * 24-hour time part follows the device's clock setting.
 */
package co.lorretia.note.utils;

import android.content.Context;

import co.lorretia.note.app.App;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DateTime helper
 */
public class DateTime {

    /**
     * return human-readable date
     * @param currentTimeInSeconds - seconds to convert
     * @return date string
     */
    public static String getDateFromSeconds(long currentTimeInSeconds) {
        // The input is in seconds and Date expects milliseconds, hence the factor of 1000.
        // DateFormat.getInstance uses the JVM default locale, not the app locale used below.
        DateFormat df = DateFormat.getInstance();
        return df.format(new Date(currentTimeInSeconds * 1000));
    }

    /**
     * returns date format instance by the app's configured locale
     * @param context app context
     * @return {@link java.text.DateFormat} instance according to app's configuration
     */
    public static DateFormat getDateFormatInstance(Context context) {
        // Takes the app's configured locale rather than Locale.getDefault, so formats follow the
        // language chosen in the app.
        Locale locale = App.resources().getConfiguration().locale;

        // Only the locale's medium date pattern is reused. The time part is appended from fixed
        // patterns, so a medium pattern P becomes "P HH:mm" with a 24-hour clock and "P hh:mm aaa"
        // otherwise.
        String pattern = ((SimpleDateFormat) DateFormat
                .getDateInstance(DateFormat.MEDIUM, locale))
                .toPattern();

        String tPattern24 = "HH:mm";
        String tPattern12 = "hh:mm aaa";
        String timePattern = android.text.format.DateFormat.is24HourFormat(context) ? tPattern24 : tPattern12;

        return new SimpleDateFormat(pattern + " " + timePattern, locale);
    }

    public static DateFormat getOnlyDateFormatInstance() {
        Locale locale = App.resources().getConfiguration().locale;
        String pattern = ((SimpleDateFormat) DateFormat
                .getDateInstance(DateFormat.SHORT, locale))
                .toPattern();
        return new SimpleDateFormat(pattern, locale);
    }

    public static DateFormat getOnlyDateFormatWithMediumPattentInstance() {
        Locale locale = App.resources().getConfiguration().locale;
        String pattern = ((SimpleDateFormat) DateFormat
                .getDateInstance(DateFormat.MEDIUM, locale))
                .toPattern();
        return new SimpleDateFormat(pattern, locale);
    }

    public static DateFormat getOnlyTimeFormatInstance() {
        Locale locale = App.resources().getConfiguration().locale;
        String pattern24 = "HH:mm";
        String pattern12 = "hh:mm aaa";
        // Unlike getDateFormatInstance, the clock setting is read through the global app context
        // instead of a passed-in context.
        String pattern = is24HourTimeFormat() ? pattern24 : pattern12;
        return new SimpleDateFormat(pattern, locale);
    }

    public static boolean is24HourTimeFormat() {
        return android.text.format.DateFormat.is24HourFormat(App.getGlobalAppContext());
    }

    /**
     * Get current Time in seconds
     */
    public static long getCurrentTimeInSeconds() {
        // Integer division truncates, e.g. 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }

    public static long getDateFromSecondsToMillis(long dataInSec) {
        // Plain long multiplication, so inputs above Long.MAX_VALUE / 1000 overflow.
        return dataInSec * 1000;
    }

    /**
     * Truncates toward zero, e.g. 2500 ms gives 2.
     */
    public static long getDateFromMillisToSeconds(long dataInMillis) {
        return dataInMillis / 1000;
    }

    /**
     * Parses "12:00 AM" with the US short time format, which yields midnight, then formats it with
     * the given locale's long time format. A 12-hour locale renders midnight as 12, while a
     * 24-hour one renders it as 0 or 00, so the check for "12" tells the two apart. If parsing
     * fails, date stays empty and the result is false.
     */
    public static boolean isAmPmTimeFormat(Locale locale){
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
        DateFormat df2 = DateFormat.getTimeInstance(DateFormat.LONG, locale);
        String date = "";
        try {
            date = df2.format(df.parse("12:00 AM"));
        } catch (ParseException e) {
        }
        return date.contains("12");
    }

    public static boolean isAmPmTimeFormat(){
        return isAmPmTimeFormat(Locale.getDefault());
    }
}
