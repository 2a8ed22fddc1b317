package com.taldevo.norneno.calendar;

/**
 * Value object for one calendar grid cell: its display text, a time value and a TYPES entry that
 * CalendarAdapter uses to pick the cell's style and click behavior.
 */
public class CalendarDay {

    public enum TYPES {
        CURRENT_AND_SELECTED_DAY,
        SELECTED_DAY,
        CURRENT_DAY_OF_MONTH,
        DAY_CURRENT_MONTH,
        DAY_OTHER_MONTH,
        DAY_LABEL
    }

    private TYPES type;
    private String day;
    private long time;

    public CalendarDay(String day, long time, TYPES type) {
        this.day = day;
        this.time = time;
        this.type = type;
    }

    public TYPES getType() {
        return type;
    }

    public String getDay() {
        return day;
    }

    public long getTime() {
        return time;
    }
}
