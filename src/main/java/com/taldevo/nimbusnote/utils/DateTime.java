/*
 * Static helpers that convert between seconds and milliseconds and build date and time formatters
 * from the app's configured locale. The builders take the locale's own date pattern and append a
 * 24-hour or 12-hour time pattern chosen by the device setting. Each call returns a new
 * SimpleDateFormat.
 */
package com.taldevo.nimbusnote.utils;

import android.content.Context;

import com.taldevo.nimbusnote.application.App;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTime {

    public static String getDateFromSeconds(long currentTimeInSeconds) {
        // Seconds are converted to milliseconds before formatting, so 1_000 s becomes 1_000_000
        // ms.
        String date = DateFormat.getInstance().format(new Date(getDateFromSecondsToMillis(currentTimeInSeconds)));

        return date;
    }

    /**
     * The 3.x screens' form: the time in milliseconds, written as a number.
     */
    public static String getDateFromSeconds(String timeInMillis) {
        // Long.parseLong throws NumberFormatException for text that is not a plain long.
        return DateFormat.getInstance().format(new Date(Long.parseLong(timeInMillis)));
    }

    public static DateFormat getDateFormatInstance(Context context){
        Locale currentLocale = App.resources().getConfiguration().locale;

        // toPattern keeps the locale's medium date layout, so its field order carries over, and
        // the time part is appended after a space.
        String datePattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale)).toPattern();
        String time24format = "HH:mm";
        String time12format = "hh:mm aaa";

        // The 24-hour check uses the passed context here, while getOnlyTimeFormatInstance uses the
        // global app context. "hh:mm aaa" gives a 12-hour clock with an AM/PM marker.
        String timePattern = android.text.format.DateFormat.is24HourFormat(context) ? time24format : time12format;

        DateFormat dateFormat = new SimpleDateFormat(datePattern + " " + timePattern, currentLocale);

        return dateFormat;
    }

    public static DateFormat getOnlyDateFormatInstance(){
        Locale currentLocale = App.resources().getConfiguration().locale;

        String datePattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, currentLocale)).toPattern();

        DateFormat dateFormat = new SimpleDateFormat(datePattern, currentLocale);

        return dateFormat;
    }

    public static DateFormat getOnlyDateFormatWithMediumPattentInstance(){
        Locale currentLocale = App.resources().getConfiguration().locale;

        String datePattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale)).toPattern();

        DateFormat dateFormat = new SimpleDateFormat(datePattern, currentLocale);

        return dateFormat;
    }

    public static DateFormat getOnlyTimeFormatInstance(){
        Locale currentLocale = App.resources().getConfiguration().locale;

        String time24format = "HH:mm";
        String time12format = "hh:mm aaa";

        String timePattern = is24HourTimeFormat() ? time24format : time12format;

        DateFormat dateFormat = new SimpleDateFormat(timePattern, currentLocale);

        return dateFormat;
    }

    public static boolean is24HourTimeFormat(){
        return android.text.format.DateFormat.is24HourFormat(App.getGlobalAppContext());
    }

    public static long getCurrentTimeInSeconds() {
        return System.currentTimeMillis()/1000;
    }

    public static long getDateFromSecondsToMillis(long seconds){
        // Values above Long.MAX_VALUE / 1000 overflow and wrap around.
        return seconds * 1000;
    }

    public static long getDateFromMillisToSeconds(long millis){
        // Integer division truncates toward zero, so 1_999 ms gives 1 s.
        return millis / 1000;
    }

    public static boolean isAmPmTimeFormat(Locale currentLocale) {
        DateFormat stdFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
        DateFormat localeFormat = DateFormat.getTimeInstance(DateFormat.LONG, currentLocale);
        String midnight = "";
        try {
            // Midnight is parsed in US short form and then written in the locale's long time
            // style. The result is true when that text contains "12", as it does on a 12-hour
            // clock. If parsing fails, the result is false.
            midnight = localeFormat.format(stdFormat.parse("12:00 AM"));
        } catch (ParseException ignored) {
        }
        return midnight.contains("12");
    }

    public static boolean isAmPmTimeFormat() {
        // Uses the JVM default locale, which can differ from the app configuration locale used by
        // the formatter builders.
        return isAmPmTimeFormat(Locale.getDefault());
    }
}
