/*
 * Edits the time-based reminder of one note. A single Calendar holds the chosen date and time,
 * interval holds the repeat period in seconds, and a flag records whether the user has changed
 * either. Most selection handlers apply their change on a new thread, then on the main thread
 * refresh the view through loadDateAndTime, loadPickerTime and the view's update calls. The
 * load*List methods build the dropdown labels, and their order must match the positions decoded by
 * the on*Select handlers and produced by the calculateDropDown*Position methods. updateReminder
 * and deleteReminder write to the reminder and note DAOs and then notify the view.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.time;

import android.content.res.Resources;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.norneno.calendar.CalendarMonth;
import com.taldevo.norneno.calendar.CalendarTools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeReminderPresenterImpl extends TimeReminderPresenter {

    /**
     * The note the screen was opened for; saving and deleting write to it even after the view has
     * detached.
     */
    private String currentNoteId;
    /**
     * Read once from the device setting at construction; a later change to the 24-hour setting is
     * not seen while this presenter lives.
     */
    private boolean isAmPmTimeFormat = false;
    /**
     * The working reminder date and time; every handler mutates this one instance in place, and
     * updateReminder saves its millis.
     */
    private Calendar calendar;
    /**
     * These hold the running list loads, so a repeated load or detachView can dispose the earlier
     * one.
     */
    private Disposable loadListDaysDisposable;
    private Disposable loadListPeriodDisposable;
    private Disposable loadListRepeatDisposable;
    /**
     * Its selection is kept at local midnight of calendar's day, and
     * calculateDropDownDayListPosition compares that selection with the current day.
     */
    private CalendarTools calendarTools;
    /**
     * Repeat period in seconds, where 0 means no repeat; it is loaded from a stored reminder or
     * left at 0 for a new one.
     */
    private long interval;
    /**
     * Set by every edit handler and cleared after a save or delete; isReminderChanged also
     * requires calendar to lie in the future.
     */
    private boolean isReminderDateChanged;


    public TimeReminderPresenterImpl(String noteGlobalId) {
        super();
        currentNoteId = noteGlobalId;
        calendarTools = CalendarTools.getInstance();
        isAmPmTimeFormat = !DateTime.is24HourTimeFormat();
        ReminderObj reminder = reminderObjDao.get(noteGlobalId);
        if (reminder != null) {
            interval = reminder.realmGet$interval();
            calendar = new GregorianCalendar();
            // Stored reminder dates are in seconds, so they are converted to millis before they
            // seed calendar.
            long selectedDate = DateTime.getDateFromSecondsToMillis(reminder.realmGet$date());
            calendar.setTime(new Date(selectedDate));
        } else {
            // With no saved reminder, the default is this moment one day ahead, keeping the
            // current time of day; for example, 14:05 today becomes 14:05 tomorrow.
            calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Rebuilding a GregorianCalendar from year, month and day drops the time, so the selection
        // is midnight of the reminder's day.
        calendarTools.setSelection(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
    }

    @Override
    boolean isAmPmTimeFormat() {
        return isAmPmTimeFormat;
    }

    @Override
    void setIsReminderChanged(boolean isReminderChanged) {
        isReminderDateChanged = isReminderChanged;
    }

    @Override
    void updateReminder() {
        ObservableCompat.getAsync()
                .map(reminderObjBoolean -> {
                    String noteGlobalId = currentNoteId;
                    reminderObjDao.updateReminderFromTimeReminderI(noteGlobalId, calendar.getTimeInMillis(), interval);
                    noteObjDao.updateNoteFromTimeReminderI(noteGlobalId, reminderObjDao.getReminderLabel(noteGlobalId));
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Clearing the flag after a successful save makes isReminderChanged report
                    // false until the user edits again.
                    isReminderDateChanged = false;
                    ifViewAttachedWithLockCheck(TimeReminderView::onReminderUpdated);
                });
    }

    @Override
    boolean isReminderChanged() {
        // True only for an edited reminder that still lies ahead; for example, a time set to an
        // hour ago returns false even after edits.
        return isReminderDateChanged && calendar.getTimeInMillis() > System.currentTimeMillis();
    }

    @Override
    void deleteReminder() {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(trigger -> {
                    String noteGlobalId = currentNoteId;
                    reminderObjDao.deleteReminderFromTimeReminderI(noteGlobalId);
                    // A null label clears the note's reminder text once the reminder row has been
                    // deleted.
                    noteObjDao.updateNoteFromTimeReminderI(noteGlobalId,null);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    isReminderDateChanged = false;
                    ifViewAttachedWithLockCheck(TimeReminderView::onReminderDeleted);
                });
    }

    @Override
    Calendar getCalendar() {
        return calendar;
    }

    @Override
    Calendar getOnDayChangedCalendar(long selection, boolean isCurrentMonth) {
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(new Date(selection));
        // The picked day at midnight; its time of day is discarded, while calendar keeps its own
        // hour and minute.
        Calendar dayCalendar = new GregorianCalendar(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH));

        // Only when isCurrentMonth is false is the picked day copied into calendar and the
        // selection, and the flag set; otherwise only the midnight calendar is returned.
        if (!isCurrentMonth) {
            isReminderDateChanged = true;
            calendarTools.setSelection(dayCalendar.getTimeInMillis());
            calendar.set(Calendar.DAY_OF_MONTH, dayCalendar.get(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.MONTH, dayCalendar.get(Calendar.MONTH));
            calendar.set(Calendar.YEAR, dayCalendar.get(Calendar.YEAR));
        }
        return dayCalendar;
    }

    @Override
    void onDaySelect(int position) {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(trigger -> {
                    isReminderDateChanged = true;
                    Calendar today = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                    Calendar dayCalendar = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    // Positions follow loadDaysList: 1 is tomorrow and 2 is a week from today; any
                    // other position, including 0, keeps today.
                    switch (position) {
                        case 0:
                            break;
                        case 1:
                            dayCalendar.add(Calendar.DAY_OF_MONTH, 1);
                            break;
                        case 2:
                            dayCalendar.add(Calendar.DAY_OF_MONTH, 7);
                            break;
                    }
                    calendarTools.setSelection(dayCalendar.getTimeInMillis());
                    // Only the date fields are replaced, so the reminder keeps its chosen hour and
                    // minute.
                    calendar.set(Calendar.DAY_OF_MONTH, dayCalendar.get(Calendar.DAY_OF_MONTH));
                    calendar.set(Calendar.MONTH, dayCalendar.get(Calendar.MONTH));
                    calendar.set(Calendar.YEAR, dayCalendar.get(Calendar.YEAR));
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> ifViewAttachedWithLockCheck(view -> {
                    loadDateAndTime();
                    view.updateCalendarView();
                }));
    }

    @Override
    void onPeriodSelect(int position) {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(trigger -> {
                    isReminderDateChanged = true;
                    int hours = 0;
                    int minutes = 0;
                    // Positions follow loadPeriodList: 0 to 3 set the fixed hours 9, 13, 18 and 21
                    // on the hour, while 4 reads the current time from calendar instead.
                    switch (position) {
                        case 0:
                            hours = 9;
                            minutes = 0;
                            break;
                        case 1:
                            hours = 13;
                            minutes = 0;
                            break;
                        case 2:
                            hours = 18;
                            minutes = 0;
                            break;
                        case 3:
                            hours = 21;
                            minutes = 0;
                            break;
                        case 4:
                            hours = calendar.get(Calendar.HOUR_OF_DAY);
                            minutes = calendar.get(Calendar.MINUTE);
                            break;
                    }

                    // The Set time entry leaves calendar unchanged here and only opens the picker
                    // in the main-thread step.
                    if (position != 4) {
                        calendar.set(Calendar.HOUR_OF_DAY, hours);
                        calendar.set(Calendar.MINUTE, minutes);
                    }
                    // The hour and minute are returned so the main-thread step can seed the picker
                    // for position 4.
                    return new Integer[]{hours, minutes};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(values -> ifViewAttachedWithLockCheck(view -> {
                    // The picker starts at calendar's current hour and minute, and its 24-hour
                    // flag is the inverse of isAmPmTimeFormat.
                    if (position == 4) view.showTimePickerView(values[0], values[1], isAmPmTimeFormat ? false : true);
                    loadDateAndTime();
                    loadPickerTime();
                }));
    }

    @Override
    void onRepeatSelect(int position) {
        // Unlike the other handlers, nothing is posted back to the view; a position outside 0 to 6
        // leaves interval as it was.
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(trigger -> {
                    isReminderDateChanged = true;
                    // repeat interval in seconds
                    switch (position) {
                        case 0:
                            interval = 0;
                            break;
                        case 1:
                            interval = 0x708;
                            break;
                        case 2:
                            interval = 0xe10;
                            break;
                        case 3:
                            interval = 86400;
                            break;
                        case 4:
                            interval = 0x93a80;
                            break;
                        case 5:
                            interval = 2592000;
                            break;
                        case 6:
                            interval = 31536000;
                            break;
                    }
                    return true;
                })
                .subscribe();
    }

    @Override
    boolean isReminderExist() {
        // The note id is taken from the attached view, so with no view attached this reports
        // false.
        TimeReminderView view = getViewOrNull();
        boolean exist = false;
        if (view != null) {
            exist = reminderObjDao.isReminderExist(view.getCurrentNoteId());
        }
        return exist;
    }


    @Override
    void onTimeChanged(int hourOfDay, int minute) {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(trigger -> {
                    isReminderDateChanged = true;
                    // Only hour and minute change; the date and the CalendarTools selection stay
                    // as they were.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> ifViewAttachedWithLockCheck(view -> {
                    // The period view is refreshed first, since the new hour can move
                    // calculateDropDownPeriodListPosition to a different entry.
                    view.updatePeriodView();
                    loadDateAndTime();
                    loadPickerTime();
                }));
    }

    @Override
    void onDayChanged(int day, int month, int year) {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(trigger -> {
                    isReminderDateChanged = true;
                    // Calendar.set takes a zero-based month, and the hour and minute already in
                    // calendar are kept.
                    calendar.set(year, month, day);
                    calendarTools.setSelection(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> ifViewAttachedWithLockCheck(view -> {
                    loadDateAndTime();
                    view.updateDayView();
                }));
    }

    @Override
    int calculateDropDownDayListPosition() {
        int pos;
        // The selection must equal an exact offset from getCurrentDayInMillis: +86400000 ms (one
        // day) gives 1 and +604800000 ms (seven days) gives 2; anything else falls to 3, the
        // other-day entry.
        if (calendarTools.getCurrentDayInMillis() == calendarTools.getSelection()) {
            pos = 0;
        } else if ((calendarTools.getCurrentDayInMillis() + 86400000L) == (calendarTools.getSelection())) {
            pos = 1;
        } else if ((calendarTools.getCurrentDayInMillis() + 604800000L) == calendarTools.getSelection()) {
            pos = 2;
        } else {
            pos = 3;
        }
        return pos;
    }

    @Override
    int calculateDropDownPeriodListPosition() {
        int pos;
        int hours = getCalendar().get(Calendar.HOUR_OF_DAY);

        // The ranges 0-11, 12-15, 16-19 and 20-23 contain the preset hours 9, 13, 18 and 21, so
        // each preset maps back to its own entry; entry 4, Set time, is never returned.
        if (hours <= 11) {
            pos = 0;
        } else if (hours <= 15) {
            pos = 1;
        } else if (hours <= 19) {
            pos = 2;
        } else {
            pos = 3;
        }
        return pos;
    }

    @Override
    int calculateDropDownRepeatListPosition() {
        int pos = 0;
        // Inverse of onRepeatSelect; an interval that matches no preset leaves pos at 0, the
        // no-repeat entry.
        if (interval == 0)
            pos = 0;
        else if (interval == 0x708)
            pos = 1;
        else if (interval == 0xe10)
            pos = 2;
        else if (interval == 86400)
            pos = 3;
        else if (interval == 0x93a80)
            pos = 4;
        else if (interval == 2592000)
            pos = 5;
        else if (interval == 31536000)
            pos = 6;
        return pos;
    }

    @Override
    void loadDaysList() {
        // Disposing a load that is still running keeps its older result from reaching the view
        // after a newer request.
        if (loadListDaysDisposable != null && !loadListDaysDisposable.isDisposed()) {
            loadListDaysDisposable.dispose();
        }
        loadListDaysDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(trigger -> {
                    Resources resources = App.resources();
                    String nextWeekDayPrefix;
                    List<String> items = new ArrayList<>();
                    Calendar tempCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                    int dayOfweek = tempCalendar.get(Calendar.DAY_OF_WEEK);

                    // the "next" prefix depends on the grammatical gender of the weekday name
                    if(dayOfweek == Calendar.MONDAY || dayOfweek == Calendar.TUESDAY || dayOfweek== Calendar.THURSDAY){
                        nextWeekDayPrefix = resources.getString(R.string.text_reminder_next_he);
                    }
                    else {
                        nextWeekDayPrefix = resources.getString(R.string.text_next_she);
                    }

                    // The order of these entries is the position order used by onDaySelect and
                    // calculateDropDownDayListPosition.
                    items.add(resources.getString(R.string.text_reminder_today));
                    items.add(resources.getString(R.string.text_reminder_tommorow));
                    // A week from today falls on today's weekday, so the third entry names today's
                    // weekday, matching position 2 in onDaySelect.
                    items.add(nextWeekDayPrefix + " " + new SimpleDateFormat("EEEE").format(tempCalendar.getTimeInMillis()));
                    items.add(resources.getString(R.string.text_other_day));
                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onDayListDataLoaded(items)));
    }

    @Override
    void loadRepeatList() {
        if (loadListRepeatDisposable != null && !loadListRepeatDisposable.isDisposed()) {
            loadListRepeatDisposable.dispose();
        }
        loadListRepeatDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(trigger -> {
                    Resources resources = App.resources();
                    List<String> items = new ArrayList<>();
                    // These entries must stay in the same order as the intervals in onRepeatSelect
                    // and calculateDropDownRepeatListPosition.
                    items.add(resources.getString(R.string.text_reminder_repeat_mode_no_repeat));
                    items.add(resources.getString(R.string.text_reminder_repeat_mode_30_min));
                    items.add(resources.getString(R.string.text_reminder_repeat_mode_hour));
                    items.add(resources.getString(R.string.text_reminder_repeat_mode_day));
                    items.add(resources.getString(R.string.text_reminder_repeat_mode_week));
                    items.add(resources.getString(R.string.text_reminder_repeat_mode_month));
                    items.add(resources.getString(R.string.text_reminder_repeat_mode_year));
                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onRepeatListDataLoaded(items)));
    }

    @Override
    void loadPeriodList() {
        if (loadListPeriodDisposable != null && !loadListPeriodDisposable.isDisposed()) {
            loadListPeriodDisposable.dispose();
        }
        loadListPeriodDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(trigger -> {
                    Resources resources = App.resources();
                    List<String> items = new ArrayList<>();
                    // The order matches onPeriodSelect; the fifth entry, index 4, is the one
                    // answered with the time picker instead of a fixed hour.
                    items.add(resources.getString(R.string.text_reminder_period_of_day_morning));
                    items.add(resources.getString(R.string.text_reminder_period_of_day_afternoon));
                    items.add(resources.getString(R.string.text_reminder_period_of_day_evening));
                    items.add(resources.getString(R.string.text_reminder_period_of_day_night));
                    items.add(resources.getString(R.string.text_set_time));
                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onPeriodListDataLoaded(items)));
    }

    @Override
    void loadDateAndTime() {
        // Both strings come from calendar's current millis, so this must run after a change has
        // been applied; the handlers call it on the main thread after their background step.
        Calendar calendar = getCalendar();
        DateFormat dateFormatInstance = DateTime.getOnlyDateFormatWithMediumPattentInstance();
        DateFormat timeFormatInstance = DateTime.getOnlyTimeFormatInstance();
        String timeStr = timeFormatInstance.format(calendar.getTimeInMillis());
        String dateStr = dateFormatInstance.format(calendar.getTimeInMillis());
        ifViewAttachedWithLockCheck(view -> view.updateDateAndTimeView(timeStr, dateStr));
    }

    @Override
    CalendarMonth[] getCalendarMonthList() {
        return calendarTools.getMonthList();
    }

    @Override
    int getCountOfMonthsFromCurrentDate() {
        // The count is taken from the stored selection, so it follows the last day written by the
        // constructor or by a date handler.
        return calendarTools.getCountOfMonthsFromCurrentDate(calendarTools.getSelection());
    }

    @Override
    void loadPickerTime() {
        Calendar calendar = getCalendar();
        DateFormat timeFormatInstance = DateTime.getOnlyTimeFormatInstance();
        // Only the time string goes to the picker text; the date is left to loadDateAndTime.
        String timeStr = timeFormatInstance.format(calendar.getTimeInMillis());
        ifViewAttachedWithLockCheck(view -> view.updateTimePickerText(timeStr));
    }

    @Override
    public void detachView() {
        super.detachView();
        // Only the three list loads are disposed here; the save, delete and selection chains keep
        // running, and their view calls go through ifViewAttachedWithLockCheck.
        if (loadListDaysDisposable != null && !loadListDaysDisposable.isDisposed()) {
            loadListDaysDisposable.dispose();
        }
        if (loadListPeriodDisposable != null && !loadListPeriodDisposable.isDisposed()) {
            loadListPeriodDisposable.dispose();
        }
        if (loadListRepeatDisposable != null && !loadListRepeatDisposable.isDisposed()) {
            loadListRepeatDisposable.dispose();
        }
    }
}
