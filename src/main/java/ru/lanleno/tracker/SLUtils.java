package ru.lanleno.tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates kept in the tracker's preferences, as text.
 */
class SLUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static String stringFrom(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * The date written by stringFrom, or null for null or other text.
     */
    static Date dateFrom(String text) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
