/*
 * Shows one month as a grid: build stores the month to show, then a background thread assembles a
 * flat list of cells made of weekday labels, trailing days of the previous month, the month's own
 * days and leading days of the next month. After a short delay the list is handed to a new
 * CalendarAdapter on the main thread while a progress bar covers the wait. Today's date and the
 * selection are read from the shared CalendarTools instance, so every view sees the same
 * selection. build must be called before any cells exist, since filling reads the calendar field
 * it sets.
 */
package com.taldevo.norneno.calendar;

import ablack13.blackhole_core.utils.Logger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bvblogic.nimbusnote.R;
import com.taldevo.norneno.calendar.CalendarDay.TYPES;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Main logic of calendar. Realize calculation of calendar days, handling clicks and setting desired
 * date (by user or by default)
 */

public class CalendarView extends LinearLayout {

  private Context context;

  private ProgressBar progressBar;
  private GridView gvCalendar;

  private OnDayClickListener onDayClickListener;

  private LayoutInflater inflater;
  private ArrayList<CalendarDay> days;
  private GregorianCalendar calendar;
  /**
   * Static, so one adapter is shared by all views and the most recent build replaces it.
   */
  private static CalendarAdapter calendarAdapter;

  private CalendarTools calendarTools;

  public CalendarView(Context context) {
    super(context);
    setup(context);
  }

  public CalendarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setup(context);
  }

  private void setup(Context context) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.nn_calendar_view, this, true);
    gvCalendar = findViewById(R.id.gvCalendar);
    progressBar = findViewById(com.google.android.gms.R.id.progressBar);
    calendarTools = CalendarTools.getInstance();
  }

  public void build(Calendar calendar) {
    // The cast requires a GregorianCalendar; any other Calendar subclass throws
    // ClassCastException.
    this.calendar = (GregorianCalendar) calendar;
    fillCalendar();
  }

  private void fillCalendar() {
    if (progressBar.getVisibility() != View.VISIBLE) {
      progressBar.setVisibility(View.VISIBLE);
    }

    if (gvCalendar.getVisibility() == View.VISIBLE) {
      gvCalendar.setVisibility(View.INVISIBLE);
    }

    // Cells are computed on a new thread, and after a 500 ms delay they are swapped into the grid
    // on the main thread, where the grid becomes visible again and the progress bar is hidden.
    Observable.just(true)
        .subscribeOn(Schedulers.newThread())
        .map(i -> {
          days = new ArrayList<>();
          fillCalendarDays();
          return days;
        })
        .cache()
        .delay(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(days -> {
          this.days = days;
          calendarAdapter = new CalendarAdapter(context, this.days, onDayClickListener);
          gvCalendar.setAdapter(calendarAdapter);
          gvCalendar.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.INVISIBLE);
        });
  }

  private void fillCalendarDays() {
    Calendar calendar = new GregorianCalendar(Locale.getDefault());
    // The default locale's first weekday decides both the label order and how many leading cells
    // are added.
    boolean isMondayFirstDayOfWeek = calendar.getFirstDayOfWeek() == Calendar.MONDAY;
    fillCalendarDaysLabels(isMondayFirstDayOfWeek);
    fillPreviousMonthDays(isMondayFirstDayOfWeek);
    fillCurrentMonthDays();
    fillNextMonthDays();
  }

  private void fillCalendarDaysLabels(boolean isMondayFirstDayOfWeek) {
    DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
    String[] weekDays = dateFormatSymbols.getShortWeekdays();

    if (isMondayFirstDayOfWeek) {
      // getShortWeekdays is indexed by Calendar constants 1 (Sunday) to 7 (Saturday) and index 0
      // is unused, so Monday-first adds 2..7 and then Sunday, giving seven labels either way.
      for (int i = 2; i < weekDays.length; i++) {
        days.add(new CalendarDay(weekDays[i].toUpperCase(), 0, TYPES.DAY_LABEL));
      }

      days.add(new CalendarDay(weekDays[1].toUpperCase(), 0, TYPES.DAY_LABEL));
    } else {
      for (int i = 1; i < weekDays.length; i++) {
        days.add(new CalendarDay(weekDays[i].toUpperCase(), 0, TYPES.DAY_LABEL));
      }
    }
  }

  private void fillCurrentMonthDays() {
    int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

    for (int i = 1; i <= daysInMonth; i++) {
      long dayDate = (new GregorianCalendar(calendar.get(Calendar.YEAR),
          calendar.get(Calendar.MONTH), i)).getTimeInMillis();
      TYPES type;

      // Exact millisecond comparison works because today and each cell are local midnight; a
      // selection only matches if it is also a midnight value.
      if (dayDate == calendarTools.getCurrentDayInMillis() && dayDate == getSelection()) {
        type = TYPES.CURRENT_AND_SELECTED_DAY;
      } else if (dayDate == calendarTools.getCurrentDayInMillis()) {
        type = TYPES.CURRENT_DAY_OF_MONTH;
      } else if (dayDate == getSelection()) {
        type = TYPES.SELECTED_DAY;
      } else {
        type = TYPES.DAY_CURRENT_MONTH;
      }

      days.add(new CalendarDay("" + i, dayDate, type));
    }
  }

  private void fillPreviousMonthDays(boolean isMondayFirstDayOfWeek) {
    Calendar mCalendar = new GregorianCalendar(calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH), 1);
    // Weekday of the 1st decides how many previous-month cells pad the first row.
    int day = mCalendar.get(Calendar.DAY_OF_WEEK);
    mCalendar.add(Calendar.MONTH, -1);
    int month = mCalendar.get(Calendar.MONTH);
    int year = mCalendar.get(Calendar.YEAR);
    int daysOfMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    Logger.d("Log", "arg day.month.year: " + day + " " + daysOfMonth + "."
        + month + "." + year);
    if (isMondayFirstDayOfWeek) {
      // With Monday first, a month starting on Sunday needs six padding cells: day becomes 7,
      // which equals Calendar.SATURDAY and maps to 6, and clearing the flag skips the decrement
      // below.
      if (day == Calendar.SUNDAY) {
        day = 7;
        isMondayFirstDayOfWeek = false;
      }
    }
    switch (day) {
      case Calendar.SUNDAY: {
        day = 0;
        break;
      }
      case Calendar.MONDAY: {
        day = 1;
        break;
      }
      case Calendar.TUESDAY: {
        day = 2;
        break;
      }
      case Calendar.WEDNESDAY: {
        day = 3;
        break;
      }
      case Calendar.THURSDAY: {
        day = 4;
        break;
      }
      case Calendar.FRIDAY: {
        day = 5;
        break;
      }
      case Calendar.SATURDAY: {
        day = 6;
        break;
      }
    }
    // Monday-first shifts every other start day down by one, e.g. Wednesday maps to 3 and then 2
    // padding cells.
    if (isMondayFirstDayOfWeek) {
      day--;
    }
    Logger.d("rock", "arg: " + day);
    if (day > 0) {
      for (int i = day; i > 0; i--) {
        // Labels count up to the last day, e.g. a 30-day month with day 2 gives 29 then 30.
        days.add(new CalendarDay("" + (daysOfMonth - i + 1), (new GregorianCalendar(year, month,
            daysOfMonth - i + 1)).getTimeInMillis(), TYPES.DAY_OTHER_MONTH));
      }
    }
  }

  private void fillNextMonthDays() {
    int month = calendar.get(Calendar.MONTH);
    month = month + 1;
    int year = calendar.get(Calendar.YEAR);
    // December is month 11, so adding one wraps to January of the following year.
    if (month == 12) {
      month = 0;
      year++;
    }

    int extraDaysCount = 0;
    // Pads to a whole number of seven-cell rows counting the label row: 7 labels, 3 leading days
    // and 31 days give 41, so 1 extra cell makes 42, while exactly 35 adds a full row of 7.
    if (days.size() < 35) {
      extraDaysCount = 35 - days.size();
    } else if (days.size() < 42) {
      extraDaysCount = 42 - days.size();
    } else if (days.size() < 49) {
      extraDaysCount = 49 - days.size();
    }

    for (int i = 1; i <= extraDaysCount; i++) {
      days.add(new CalendarDay("" + i, (new GregorianCalendar(year, month, i)).getTimeInMillis(),
          TYPES.DAY_OTHER_MONTH));
    }
  }

  public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
    this.onDayClickListener = onDayClickListener;
  }

  /**
   * Selection lives in the shared CalendarTools instance, so it outlives this view and is the same
   * for every view.
   */
  public long getSelection() {
    return calendarTools.getSelection();
  }

  public void setSelection(long selectedDate) {
    calendarTools.setSelection(selectedDate);
  }

  public interface OnDayClickListener {

    void onDayClick(CalendarDay calendarDay, boolean isLongClick);
  }

  public interface OnCalendarDayChangeListener {

    void onDayChanged(int year, int month, int position);
  }
}
