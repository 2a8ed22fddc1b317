/*
 * Declares the presenter contract the fragment calls, with package-private abstract methods. The
 * load methods send data back through view callbacks, the on* methods take user input, and the
 * remaining getters give the fragment the months, spinner positions, calendar and time format.
 */
package co.lorretia.note.fragment.reminder.time;

import co.lorretia.note.fragment.BasePanelPresenter;
import com.taldevo.norneno.calendar.CalendarMonth;

import java.util.Calendar;

public abstract class TimeReminderPresenter extends BasePanelPresenter<TimeReminderView> {

    abstract void loadDaysList();
    abstract void loadPeriodList();
    abstract void loadRepeatList();
    abstract void loadDateAndTime();
    abstract void loadPickerTime();

    abstract void onTimeChanged(int hourOfDay, int minute);
    abstract void onDayChanged(int day, int month, int year);
    abstract void onDaySelect(int position);
    abstract void onPeriodSelect(int position);
    abstract void onRepeatSelect(int position);

    abstract boolean isReminderExist();
    abstract boolean isReminderChanged();
    abstract void setIsReminderChanged(boolean isReminderChanged);

    abstract void deleteReminder();
    abstract void updateReminder();

    abstract CalendarMonth[] getCalendarMonthList();
    /**
     * Offset added to the middle index of getCalendarMonthList to choose the pager's starting
     * page.
     */
    abstract int getCountOfMonthsFromCurrentDate();

    abstract boolean isAmPmTimeFormat();

    abstract Calendar getCalendar();

    abstract int calculateDropDownDayListPosition();
    abstract int calculateDropDownPeriodListPosition();
    abstract int calculateDropDownRepeatListPosition();

    abstract Calendar getOnDayChangedCalendar(long time, boolean isCurrentMonth);
}
