/*
 * Abstract contract behind TimeReminderFragment. The fragment calls the load methods to fill its
 * spinners, calendar and time text, passes picks through the on… methods, and reads back
 * positions, the calendar and flags. isReminderChanged decides whether a back press saves before
 * leaving.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.time;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.norneno.calendar.CalendarMonth;

import java.util.Calendar;

public abstract class TimeReminderPresenter extends BasePanelPresenter<TimeReminderView> {

    abstract void deleteReminder();

    abstract void updateReminder();

    abstract void loadPickerTime();

    abstract void loadDateAndTime();

    abstract void loadDaysList();

    abstract void loadPeriodList();

    abstract void loadRepeatList();

    abstract int calculateDropDownDayListPosition();

    abstract int calculateDropDownPeriodListPosition();

    abstract int calculateDropDownRepeatListPosition();

    abstract Calendar getCalendar();

    abstract boolean isAmPmTimeFormat();

    abstract void onTimeChanged(int hour, int minute);

    abstract void onDaySelect(int position);

    abstract void onPeriodSelect(int position);

    abstract void onRepeatSelect(int position);

    abstract CalendarMonth[] getCalendarMonthList();

    /**
     * The fragment uses isMonthClicked to choose between marking the day on the current page and
     * rebuilding the whole calendar.
     */
    abstract Calendar getOnDayChangedCalendar(long time, boolean isMonthClicked);

    abstract int getCountOfMonthsFromCurrentDate();

    abstract void onDayChanged(int day, int month, int year);

    abstract boolean isReminderExist();

    abstract boolean isReminderChanged();

    /**
     * The fragment's done button sets this to true, so leaving through done always saves.
     */
    abstract void setIsReminderChanged(boolean isReminderChanged);
}
