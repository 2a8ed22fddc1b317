/*
 * Edits the date, time and repeat interval of one note's reminder, then saves or deletes it. The
 * constructor loads the reminder's Calendar and interval from the stored reminder, or defaults to
 * tomorrow at the current time. Dropdown picks and picker callbacks change that Calendar on a new
 * thread and keep the CalendarTools selection on the same day. Then, on the main thread, they
 * refresh the view. The dropdown labels are built from string resources in the same index order
 * the select handlers and the calculate methods use. updateReminder and deleteReminder write to
 * the DAOs and clear the changed flag, and detachView cancels only the three list loads.
 */
package co.lorretia.note.fragment.reminder.time;

import android.content.res.Resources;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.app.App;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.utils.DateTime;
import com.taldevo.norneno.calendar.CalendarMonth;
import com.taldevo.norneno.calendar.CalendarTools;

import com.selvotro.cropper.R;
import com.norneno.nimbussdk.net.NimbusSDK;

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
     * The reminder's date and time being edited. The handlers below change only some of its
     * fields, so a day change keeps the time of day and a time change keeps the day.
     */
    private Calendar calendar;
    /**
     * Repeat interval read from the stored reminder and set by onRepeatSelect; 0 means no repeat,
     * and updateReminder saves it with the date.
     */
    private long interval;

    /**
     * Set by every edit handler and cleared after a save or delete finishes; isReminderChanged
     * also needs the date to be in the future.
     */
    private boolean isReminderDateChanged;
    private boolean isAmPmTimeFormat = false;

    /**
     * Holds the selected day as the millis of its midnight, which the calendar view and the day
     * dropdown position compare against, so each date change updates it too.
     */
    private CalendarTools calendarTools = CalendarTools.getInstance();

    /**
     * Subscriptions of the three list loads, kept so a repeated load or detachView can dispose the
     * one still running.
     */
    private Disposable loadListDaysDisposable;
    private Disposable loadListPeriodDisposable;
    private Disposable loadListRepeatDisposable;

    public TimeReminderPresenterImpl(String currentNoteId) {
        this.currentNoteId = currentNoteId;
        isAmPmTimeFormat =  !DateTime.is24HourTimeFormat();

        // Looked up synchronously on the constructing thread; a null result means the note has no
        // reminder yet.
        ReminderObj reminderObj = reminderObjDao.get(currentNoteId);
        if (reminderObj != null) {
            interval = reminderObj.realmGet$interval();
            calendar = new GregorianCalendar();
            // The stored date is converted through DateTime.getDateFromSecondsToMillis before it
            // becomes the Calendar's time.
            long date = DateTime.getDateFromSecondsToMillis(reminderObj.realmGet$date());
            calendar.setTime(new Date(date));
        } else {
            calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            // With no stored reminder the default is the same time of day, one day later, e.g.
            // 14:30 today becomes 14:30 tomorrow.
            calendar.add(Calendar.DATE, 1);
        }

        // Rebuilding a GregorianCalendar from year, month and day drops the time of day, so the
        // selection is that day's midnight and matches the values calculateDropDownDayListPosition
        // compares.
        calendarTools.setSelection(new GregorianCalendar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).
                getTimeInMillis());
    }

    @Override
    boolean isAmPmTimeFormat() {
        return isAmPmTimeFormat;
    }

    @Override
    void setIsReminderChanged(boolean changed) {
        isReminderDateChanged = changed;
    }

    @Override
    void updateReminder() {
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    String noteId = currentNoteId;

                    // The reminder row is written first because the label read next comes from it,
                    // and that label is then copied onto the note.
                    reminderObjDao.updateReminderFromTimeReminderI(noteId, calendar.getTimeInMillis(), interval);

                    String reminderLabel = reminderObjDao.getReminderLabel(noteId);
                    noteObjDao.updateNoteFromTimeReminderI(noteId, reminderLabel);

                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // The flag is cleared only after the write succeeds, on the main thread,
                    // before the view is told.
                    isReminderDateChanged = false;
                    ifViewAttachedWithLockCheck(TimeReminderView::onReminderUpdated);
                });
    }

    @Override
    boolean isReminderChanged() {
        // An edited reminder whose time is now or already past counts as unchanged, e.g. picking
        // today with a morning time that has gone by.
        return isReminderDateChanged && calendar.getTimeInMillis() > System.currentTimeMillis();
    }

    @Override
    void deleteReminder() {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(aBoolean -> {
                    String noteId = currentNoteId;

                    reminderObjDao.deleteReminderFromTimeReminderI(noteId);
                    // The note's reminder label is set to null so the note no longer shows the
                    // deleted reminder.
                    noteObjDao.updateNoteFromTimeReminderI(noteId, null);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    isReminderDateChanged = false;
                    ifViewAttachedWithLockCheck(TimeReminderView::onReminderDeleted);
                });
    }

    @Override
    Calendar getCalendar() {
        return calendar;
    }

    @Override
    Calendar getOnDayChangedCalendar(long selectedDay, boolean isCurrentMonth) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(selectedDay));

        calendar1 = new GregorianCalendar(calendar1.get(Calendar.
                YEAR), calendar1.get(Calendar.
                MONTH), calendar1.get(Calendar.
                DAY_OF_MONTH));

        if (!isCurrentMonth) {
            isReminderDateChanged = true;
            calendarTools.setSelection(calendar1.
                    getTimeInMillis());
            // Only day, month and year are copied, so the reminder keeps its hour and minute.
            calendar.set(Calendar.DATE, calendar1.get(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.MONTH, calendar1.get(Calendar.MONTH));
            calendar.set(Calendar.YEAR, calendar1.get(Calendar.YEAR));
        }

        return calendar1;
    }

    @Override
    void onDaySelect(int clickedPosition) {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(b -> {
                    isReminderDateChanged = true;
                    Calendar calendar1 = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                    // Rebuilt from year, month and day so it is midnight and can become the
                    // CalendarTools selection directly.
                    calendar1 = new GregorianCalendar(calendar1.get(Calendar.YEAR),
                            calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
                    switch (clickedPosition) {
                        case 0:
                            break;
                        case 1:
                            calendar1.add(Calendar.DATE, 1);
                            break;
                        case 2:
                            calendar1.add(Calendar.DATE, 7);
                            break;
                    }
                    // The selection and the calendar are both updated here so the calendar view
                    // and the date text agree after the main thread refresh below.
                    calendarTools.setSelection(calendar1.getTimeInMillis());
                    calendar.set(Calendar.DATE, calendar1.get(Calendar.DAY_OF_MONTH));
                    calendar.set(Calendar.MONTH, calendar1.get(Calendar.MONTH));
                    calendar.set(Calendar.YEAR, calendar1.get(Calendar.YEAR));

                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> ifViewAttachedWithLockCheck(view -> {
                    loadDateAndTime();
                    view.updateCalendarView();
                }));
    }

    @Override
    void onPeriodSelect(int clickedPosition) {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(f -> {
                    isReminderDateChanged = true;
                    int hours = 0;
                    int minutes = 0;
                    switch (clickedPosition) {
                        case 0:
                            hours = 9;
                            minutes = 0;
                            break;
                        case 1:
                            hours = 13;
                            minutes = 0;
                            break;
                        case 2:
                            hours = 19;
                            minutes = 0;
                            break;
                        case 3:
                            hours = 22;
                            minutes = 0;
                            break;
                        case 4:
                            hours = calendar.get(Calendar.HOUR_OF_DAY);
                            minutes = calendar.get(Calendar.MINUTE);
                            break;
                    }
                    // Position 4 must not overwrite the calendar because the user has not chosen a
                    // time yet; onTimeChanged stores it later.
                    if (clickedPosition != 4) {
                        calendar.set(Calendar.HOUR_OF_DAY, hours);
                        calendar.set(Calendar.MINUTE, minutes);
                    }
                    return new Integer[]{hours, minutes};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(times -> ifViewAttachedWithLockCheck(view -> {
                    if (clickedPosition == 4) {
                        // The last argument asks for a 24 hour picker when the device does not use
                        // AM/PM.
                        view.showTimePickerView(times[0], times[1], !isAmPmTimeFormat);
                    }

                    loadDateAndTime();
                    loadPickerTime();
                }));
    }

    @Override
    void onRepeatSelect(int clickedPosition) {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(b -> {
                    isReminderDateChanged = true;
                    // repeat interval in seconds
                    switch (clickedPosition) {
                        case 0:
                            interval = 0;
                            break;
                        case 1:
                            interval = ReminderObj.INTERVAL_30_MIN;
                            break;
                        case 2:
                            interval = ReminderObj.INTERVAL_HOUR;
                            break;
                        case 3:
                            interval = ReminderObj.INTERVAL_DAY;
                            break;
                        case 4:
                            interval = ReminderObj.INTERVAL_WEEK;
                            break;
                        case 5:
                            interval = ReminderObj.INTERVAL_MONTH;
                            break;
                        case 6:
                            interval = ReminderObj.INTERVAL_YEAR;
                            break;
                    }
                    return true;
                })
                .subscribe();
    }

    @Override
    boolean isReminderExist() {
        boolean isReminderExist = false;
        TimeReminderView view = getViewOrNull();
        if (view != null) {
            isReminderExist = reminderObjDao.isReminderExist(view.getCurrentNoteId(),
                    NimbusSDK.getAccountManager().getCurrentWorkSpaceID());
        }
        return isReminderExist;
    }

    @Override
    void onTimeChanged(int hours, int minutes) {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(b -> {
                    isReminderDateChanged = true;
                    calendar.set(Calendar.HOUR_OF_DAY, hours);
                    calendar.set(Calendar.MINUTE, minutes);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> ifViewAttachedWithLockCheck(view -> {
                    view.updatePeriodView();
                    loadDateAndTime();
                    loadPickerTime();
                }));
    }

    @Override
    void onDayChanged(int day, int month, int year) {
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(aBoolean -> {
                    isReminderDateChanged = true;
                    // Calendar months are zero based, so month must already be 0 for January; the
                    // hour and minute stay as they were.
                    calendar.set(year, month, day);
                    // The selection is rebuilt from the calendar so it stays at that day's
                    // midnight.
                    calendarTools.setSelection(new GregorianCalendar(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).
                            getTimeInMillis());
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> ifViewAttachedWithLockCheck(view -> {
                    loadDateAndTime();
                    view.updateDayView();
                }));
    }



    @Override
    int calculateDropDownDayListPosition() {
        int dayListPosition;
        if (calendarTools.getCurrentDayInMillis() == calendarTools.
                getSelection()) {
            dayListPosition = 0;
        } else if (calendarTools.getCurrentDayInMillis() + 86400000 ==
                calendarTools.
                        getSelection()) {
            dayListPosition = 1;
        } else if (calendarTools.getCurrentDayInMillis() + 604800000 ==
                calendarTools.
                        getSelection()) {
            dayListPosition = 2;
        } else {
            dayListPosition = 3;
        }
        return dayListPosition;
    }

    @Override
    int calculateDropDownPeriodListPosition() {
        // Buckets the stored hour: 0 to 11 is morning, 12 to 15 afternoon, 16 to 19 evening and 20
        // to 23 night. For example 13 gives 1 and 22 gives 3, so the fixed time entry (4) is never
        // returned.
        int dayPeriodPosition;
        int hours = getCalendar().get(Calendar.HOUR_OF_DAY);
        if (hours <= 11) {
            dayPeriodPosition = 0;
        } else if (hours <= 15) {
            dayPeriodPosition = 1;
        } else if (hours <= 19) {
            dayPeriodPosition = 2;
        } else {
            dayPeriodPosition = 3;
        }
        return dayPeriodPosition;
    }

    @Override
    int calculateDropDownRepeatListPosition() {
        int repeatListPosition = 0;
        if (interval == 0) {
            repeatListPosition = 0;
        } else if (interval == ReminderObj.INTERVAL_30_MIN) {
            repeatListPosition = 1;
        } else if (interval == ReminderObj.INTERVAL_HOUR) {
            repeatListPosition = 2;
        } else if (interval == ReminderObj.INTERVAL_DAY) {
            repeatListPosition = 3;
        } else if (interval == ReminderObj.INTERVAL_WEEK) {
            repeatListPosition = 4;
        } else if (interval == ReminderObj.INTERVAL_MONTH) {
            repeatListPosition = 5;
        } else if (interval == ReminderObj.INTERVAL_YEAR) {
            repeatListPosition = 6;
        }
        return repeatListPosition;
    }

    @Override
    void loadDaysList() {
        // A load still running is cancelled first, so only the latest list reaches the view.
        if (loadListDaysDisposable != null && !loadListDaysDisposable.isDisposed()) {
            loadListDaysDisposable.dispose();
        }

        loadListDaysDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(aBoolean -> {
                    Resources resources = App.getGlobalAppContext().getResources();
                    String nextWeekDayPrefix;

                    List<String> listData = new ArrayList<>();

                    // This local Calendar is the current moment, not the reminder, so the labels
                    // depend only on today.
                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),
                            Locale.getDefault());

                    int dayOfweek = calendar.get(Calendar.DAY_OF_WEEK);
                    // The prefix string depends on today's weekday: Monday, Tuesday and Thursday
                    // use one resource, all other days the other.
                    if (dayOfweek == Calendar.MONDAY || dayOfweek == Calendar.TUESDAY || dayOfweek == Calendar.THURSDAY) {
                        nextWeekDayPrefix = resources.getString(R.string.text_reminder_next_he);
                    } else {
                        nextWeekDayPrefix = resources.getString(R.string.text_next_she);
                    }

                    listData.add(resources.getString(R.string.text_reminder_today));
                    listData.add(resources.getString(R.string.text_reminder_tommorow));
                    // Seven days ahead falls on today's weekday, so the third entry is the prefix
                    // plus today's full weekday name, formatted in the default locale.
                    listData.add(nextWeekDayPrefix + " " +
                            new SimpleDateFormat("EEEE").format(calendar.getTimeInMillis()));
                    // The four entries line up with the positions used by onDaySelect and
                    // calculateDropDownDayListPosition.
                    listData.add(resources.getString(R.string.text_other_day));

                    return listData;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dayList -> ifViewAttachedWithLockCheck(
                        view -> view.onDayListDataLoaded(dayList)
                ));
    }

    @Override
    void loadRepeatList() {
        if (loadListRepeatDisposable != null && !loadListRepeatDisposable.isDisposed()) {
            loadListRepeatDisposable.dispose();
        }

        loadListRepeatDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(aBoolean -> {
                    Resources resources = App.getGlobalAppContext().getResources();

                    List<String> listData = new ArrayList<>();
                    // The seven entries are in the same order as the positions 0 to 6 of
                    // onRepeatSelect and calculateDropDownRepeatListPosition.
                    listData.add(resources.getString(R.string.text_reminder_repeat_mode_no_repeat));
                    listData.add(resources.getString(R.string.text_reminder_repeat_mode_30_min));
                    listData.add(resources.getString(R.string.text_reminder_repeat_mode_hour));
                    listData.add(resources.getString(R.string.text_reminder_repeat_mode_day));
                    listData.add(resources.getString(R.string.text_reminder_repeat_mode_week));
                    listData.add(resources.getString(R.string.text_reminder_repeat_mode_month));
                    listData.add(resources.getString(R.string.text_reminder_repeat_mode_year));

                    return listData;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> ifViewAttachedWithLockCheck(
                        view -> view.onRepeatListDataLoaded(list)
                ));
    }

    @Override
    void loadPeriodList() {
        if (loadListPeriodDisposable != null && !loadListPeriodDisposable.isDisposed()) {
            loadListPeriodDisposable.dispose();
        }

        loadListPeriodDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(aBoolean -> {
                    Resources resources = App.getGlobalAppContext().getResources();

                    List<String> listData = new ArrayList<>();
                    // Five entries: the four period presets of onPeriodSelect, then the entry at
                    // index 4 that opens the time picker.
                    listData.add(resources.getString(R.string.text_reminder_period_of_day_morning));
                    listData.add(resources.getString(R.string.text_reminder_period_of_day_afternoon));
                    listData.add(resources.getString(R.string.text_reminder_period_of_day_evening));
                    listData.add(resources.getString(R.string.text_reminder_period_of_day_night));
                    listData.add(resources.getString(R.string.text_set_time));

                    return listData;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> ifViewAttachedWithLockCheck(
                        view -> view.onPeriodListDataLoaded(list)
                ));
    }

    @Override
    void loadDateAndTime() {
        Calendar calendar = getCalendar();
        DateFormat dateFormat = DateTime.getOnlyDateFormatWithMediumPattentInstance();
        DateFormat timeFormat = DateTime.getOnlyTimeFormatInstance();
        String time = timeFormat.format(calendar.getTimeInMillis());
        String date = dateFormat.format(calendar.getTimeInMillis());

        ifViewAttachedWithLockCheck(view -> view.updateDateAndTimeView(time, date));
    }

    @Override
    CalendarMonth[] getCalendarMonthList() {
        return calendarTools.getMonthList();
    }

    @Override
    int getCountOfMonthsFromCurrentDate() {
        // Counts months from the current date to the selected day, which the view can use to
        // scroll its month list.
        return calendarTools.getCountOfMonthsFromCurrentDate(calendarTools.getSelection());
    }

    @Override
    void loadPickerTime() {
        Calendar calendar = getCalendar();
        DateFormat timeFormat = DateTime.getOnlyTimeFormatInstance();
        String time = timeFormat.format(calendar.getTimeInMillis());
        ifViewAttachedWithLockCheck(view -> view.updateTimePickerText(time));
    }

    @Override
    public void detachView() {
        // Only the three list loads are disposed. Save, delete and edit calls are not tracked, so
        // they still finish and write their data after the view detaches.
        super.detachView();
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
