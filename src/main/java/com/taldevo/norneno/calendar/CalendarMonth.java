/*
 * Pairs a month's display name with a Calendar. Both fields are serializable types, so a whole
 * instance can be serialized.
 */
package com.taldevo.norneno.calendar;

import java.io.Serializable;
import java.util.Calendar;

public class CalendarMonth implements Serializable {
    private String monthName;
    private Calendar calendar;
    public CalendarMonth(String monthName, Calendar calendar) {
        this.monthName = monthName;
        this.calendar = calendar;
    }

    public String getMonthName() {
        return monthName;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
