/*
 * Builds a reminder's display label from the first kind of data it carries: a phone number, else a
 * coordinate pair, else a date. Phone labels come from the platform number formatter, location
 * labels wait for LocationReminderUtils to reverse-geocode the point, and time labels format the
 * stored seconds through DateTime.
 */
package co.lorretia.note.utils.reminders;

import android.telephony.PhoneNumberUtils;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.app.App;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.utils.DateTime;

import io.reactivex.Observable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ReminderLabelUtils {

    /**
     * Returns null for a null reminder or when none of the three is set, for example a blank
     * phone, lat 0 and date 0.
     */
    public static String getReminderName(ReminderObj reminderObj) {
        String reminderLabel = null;
        if (reminderObj == null) {
            return null;
        }

        if (StringUtils.isNotEmptyWithTrim(reminderObj.realmGet$phone())) {
            reminderLabel = ReminderLabelUtils.getPhoneReminderLabel(reminderObj);
        } else if (reminderObj.realmGet$lat() != 0.0 && reminderObj.realmGet$lng() != 0.0) {
            reminderLabel = ReminderLabelUtils.getLocationReminderLabel(reminderObj);
        } else if (reminderObj.realmGet$date() != 0) {
            reminderLabel = getTimeReminderLabelV4(reminderObj);
        }
        return reminderLabel;
    }

    private static String getTimeReminderLabelV4(ReminderObj reminderObj) {
        DateFormat dateFormat = DateTime.getDateFormatInstance(App.getGlobalAppContext());
        // The date is stored in seconds, so it is converted to milliseconds before formatting.
        return dateFormat.format(DateTime.getDateFromSecondsToMillis(reminderObj.realmGet$date()));
    }

    private static String getTimeReminderLabel(ReminderObj reminderObj) {
        Calendar calendar = new GregorianCalendar();
        Date currentDate = new Date(reminderObj.realmGet$date() * 1000L);
        calendar.setTime(currentDate);
        String timeLabel = "";
        boolean isAmPmTimeFormat = ReminderLabelUtils.hasAmPmClock(Locale.getDefault());
        if (isAmPmTimeFormat) {
            timeLabel = new SimpleDateFormat("MMMM dd yyyy hh:mm a").format(calendar.getTimeInMillis());
        } else {
            timeLabel = new SimpleDateFormat("dd MMMM yyyy HH:mm").format(calendar.getTimeInMillis());
        }
        return timeLabel;
    }

    private static String getPhoneReminderLabel(ReminderObj reminderObj) {
        return PhoneNumberUtils.formatNumber(reminderObj.realmGet$phone());
    }

    private static String getLocationReminderLabel(ReminderObj reminderObj) {
        // blockingLast holds the calling thread until the geocoding thread emits; the label is ""
        // when no address was found.
        return ReminderLabelUtils.getLocationReminderLabelAsObservable(reminderObj.realmGet$lat(), reminderObj.realmGet$lng()).blockingLast();
    }

    /**
     * The Observable emits one address string on a new thread when subscribed.
     */
    public static Observable<String> getLocationReminderLabelAsObservable(double lat, double lng) {
        return LocationReminderUtils.getAddressesByNotesCoordinates(App.getGlobalAppContext(), lat, lng);
    }


    private static boolean hasAmPmClock(Locale locale) {
        DateFormat stdFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
        DateFormat localeFormat = DateFormat.getTimeInstance(DateFormat.LONG, locale);
        String midnight = "";
        try {
            midnight = localeFormat.format(stdFormat.parse("12:00 AM"));
        } catch (ParseException e) { }
        return midnight.contains("12");
    }

}
