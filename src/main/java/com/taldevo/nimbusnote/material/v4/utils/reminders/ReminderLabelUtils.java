/*
 * Builds display text for a reminder, choosing by which fields are set, in the order phone number,
 * coordinates, then date. Location labels come from LocationReminderUtils as an Observable, and
 * the synchronous path blocks on it. Time labels use the app's date format, with the stored date
 * given in seconds.
 */
package com.taldevo.nimbusnote.material.v4.utils.reminders;

import android.telephony.PhoneNumberUtils;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.reminders.LocationReminderUtils;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.utils.DateTime;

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
     * Returns null for a null reminder or for one with no phone, coordinates or date. Coordinates
     * count only when both are nonzero: lat 0 with lng 30 falls through to the date check.
     */
    public static String getReminderName(final ReminderObj reminderObj) {
        final String reminderName;
        if (reminderObj != null) {
            if (StringUtils.isNotEmptyWithTrim(reminderObj.realmGet$phone())) {
                reminderName = getPhoneReminderLabel(reminderObj);
            }else if(reminderObj.realmGet$lat() != 0d && reminderObj.realmGet$lng() != 0d){
                reminderName = getLocationReminderLabel(reminderObj);
            }else if (reminderObj.realmGet$date() != 0){
                //getting reminder date and time
                reminderName = getTimeReminderLabelV4(reminderObj);
            }else {
                reminderName = null;
            }
        }else {
            reminderName = null;
        }
        return reminderName;
    }

    private static String getTimeReminderLabelV4(ReminderObj reminderObj){
        String label = DateTime.getDateFormatInstance(App.getGlobalAppContext()).format(DateTime.getDateFromSecondsToMillis(reminderObj.realmGet$date()));

        return label;
    }

    /**
     * Multiplies the seconds-based date by 1000 for Date. The pattern is month first with a
     * 12-hour clock when the default locale uses AM/PM, and day first with a 24-hour clock
     * otherwise.
     */
    private static String getTimeReminderLabel(ReminderObj reminderObj){
        String label = null;
        final Calendar calendar = new GregorianCalendar();
        final Date date = new Date(reminderObj.realmGet$date() * 1000L);
        calendar.setTime(date);
        final boolean isAmPmTimeFormat = hasAmPmClock(Locale.getDefault());
        //check is selected locale time format AM/PM or 24H
        if (isAmPmTimeFormat) {
            label = new SimpleDateFormat("MMMM dd yyyy hh:mm a").format(calendar.getTimeInMillis());
        }else {
            label = new SimpleDateFormat("dd MMMM yyyy HH:mm").format(calendar.getTimeInMillis());
        }

        return label;
    }

    private static String getPhoneReminderLabel(ReminderObj reminderObj) {
       return PhoneNumberUtils.formatNumber(reminderObj.realmGet$phone());
    }

    private static String getLocationReminderLabel(ReminderObj reminderObj){
        // blockingLast waits on the calling thread until the address observable completes, then
        // returns its final value.
        return getLocationReminderLabelAsObservable(reminderObj.realmGet$lat(), reminderObj.realmGet$lng()).blockingLast();
    }

    public static Observable<String> getLocationReminderLabelAsObservable(double lat, double lng){
        return LocationReminderUtils.getAddressesByNotesCoordinates(App.getGlobalAppContext(),
                lat,
                lng);
    }

    /**
     * Parses 12:00 AM in US short form, then reformats that midnight in the default locale's long
     * time format. A locale whose output keeps the digits 12 is taken to use AM/PM.
     */
    private static boolean hasAmPmClock(Locale locDefault) {
        // US: 12:00 AM or 12:00 PM
        DateFormat dfUS = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
        DateFormat dfDefault = DateFormat.getTimeInstance(DateFormat.LONG, locDefault);

        String midnightAmUS = "";
        try {
            midnightAmUS = dfDefault.format(dfUS.parse("12:00 AM"));
        } catch (ParseException e) {
            // treated as 24-hour clock
        }
        return midnightAmUS.contains("12");
    }
}
