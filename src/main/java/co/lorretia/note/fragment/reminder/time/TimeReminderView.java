/*
 * Callbacks that a reminder presenter uses to push formatted date and time text, dropdown labels
 * and save or delete results to the screen; getCurrentNoteId is the one method here that reads
 * from the view.
 */
package co.lorretia.note.fragment.reminder.time;

import co.lorretia.core.mvp.BaseView;

import java.util.List;

public interface TimeReminderView extends BaseView {
    void updateTimePickerText(String pickerTime);

    void updateCalendarView();

    void updatePeriodView();

    void updateRepeatView();

    void updateDayView();

    void onDayListDataLoaded(List<String> items);

    void onPeriodListDataLoaded(List<String> items);

    void onRepeatListDataLoaded(List<String> items);

    void updateDateAndTimeView(String timeStr, String dateStr);

    String getCurrentNoteId();

    void showTimePickerView(int hours,int minute,boolean is24HoursFormat);

    void onReminderDeleted();

    void onReminderUpdated();
}
