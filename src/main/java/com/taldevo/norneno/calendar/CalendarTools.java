/*
 * Keeps one shared instance that records today's date as local midnight when it is first built,
 * holds one selected date for every caller, and builds lists of month entries titled with the
 * locale's month name and the year. getInstance creates the instance lazily, and the constructor
 * fills the static current-month, current-year and current-day fields read by the getters.
 * getMonthList builds an odd-length array with the current month in the middle, each neighbour
 * derived from the entry next to it through previousMonth or nextMonth. delete drops the instance,
 * so the next getInstance captures today's date again.
 */
package com.taldevo.norneno.calendar;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarTools {

  private static CalendarTools calendarTools;
  private static int currentMonth = -1;
  private static int currentYear = -1;
  private static long currentDayInMillis = -1;
  private static long selectedDate;
  private static Calendar calendar;
  /**
   * Default length used by the no-argument getMonthList; 101 gives 50 months before and 50 after
   * the current one.
   */
  private int monthCount = 101;

  private CalendarTools() {
    // Rebuilding from year, month and day only drops the time of day, so currentDayInMillis is
    // local midnight and matches day cells built the same way elsewhere.
    calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
    calendar = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));

    currentMonth = calendar.get(Calendar.MONTH);
    currentYear = calendar.get(Calendar.YEAR);
    currentDayInMillis = calendar.getTimeInMillis();
  }

  public static CalendarTools getInstance() {
    if (calendarTools == null) {
      calendarTools = new CalendarTools();
    }

    return calendarTools;
  }

  public void setSelection(long selectedDate) {
    CalendarTools.selectedDate = selectedDate;
  }

  public long getSelection() {
    return selectedDate;
  }

  public CalendarMonth[] getMonthList() {
    return getMonthList(this.monthCount);
  }

  public CalendarMonth[] getMonthList(int monthCount) {
    Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
    Calendar todayCalendar = new GregorianCalendar(calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    CalendarMonth calendarMonth =
        new CalendarMonth(getTitleStrip(todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.YEAR)), todayCalendar);

    // An odd count is required so the current month sits exactly in the middle, e.g. 5 gives
    // indices 0 and 1 before, 2 current, 3 and 4 after.
    if (monthCount % 2 != 1) {
      throw new IllegalArgumentException("Fucking animal! Bad argument");
    } else {
      CalendarMonth[] calendars = new CalendarMonth[monthCount];
      int j;
      int i;
      // Fills backwards from the slot just left of the middle, each entry derived from its
      // right-hand neighbour.
      for (j = monthCount / 2 - 1, i = j; i >= 0; --i) {
        if (i == j) {
          calendars[i] = previousMonth(calendarMonth);
        } else {
          calendars[i] = previousMonth(calendars[i + 1]);
        }
      }

      calendars[monthCount / 2] = calendarMonth;

      // Fills forwards from the slot just right of the middle, each entry derived from its
      // left-hand neighbour.
      for (j = monthCount / 2 + 1, i = j; i < monthCount; ++i) {
        calendars[i] = nextMonth(calendars[i - 1]);
      }

      return calendars;
    }
  }

  private static CalendarMonth previousMonth(CalendarMonth mCalendar) {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(mCalendar.getCalendar().getTime());
    calendar.set(Calendar.DAY_OF_MONTH, mCalendar.getCalendar().get(Calendar.DAY_OF_MONTH));
    calendar.set(Calendar.MONTH, mCalendar.getCalendar().get(Calendar.MONTH));
    calendar.set(Calendar.YEAR, mCalendar.getCalendar().get(Calendar.YEAR));
    // Calendar.add clamps the day to the shorter month, so 31 March becomes 28 or 29 February, and
    // further steps keep that clamped day.
    calendar.add(Calendar.MONTH, -1);
    int previousMonth = calendar.get(Calendar.MONTH);
    int previousYear = calendar.get(Calendar.YEAR);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    return new CalendarMonth(getTitleStrip(previousMonth, previousYear),
        new GregorianCalendar(previousYear, previousMonth, day));
  }

  private static CalendarMonth nextMonth(CalendarMonth mCalendar) {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(mCalendar.getCalendar().getTime());
    calendar.set(Calendar.DAY_OF_MONTH, mCalendar.getCalendar().get(Calendar.DAY_OF_MONTH));
    calendar.set(Calendar.MONTH, mCalendar.getCalendar().get(Calendar.MONTH));
    calendar.set(Calendar.YEAR, mCalendar.getCalendar().get(Calendar.YEAR));
    calendar.add(Calendar.MONTH, 1);
    int nextMonth = calendar.get(Calendar.MONTH);
    int nextYear = calendar.get(Calendar.YEAR);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    return new CalendarMonth(getTitleStrip(nextMonth, nextYear),
        new GregorianCalendar(nextYear, nextMonth, day));
  }

  /**
   * Month names come from the default locale; a month number outside 0..11 leaves month null, so
   * the result reads "null" followed by the year.
   */
  private static String getTitleStrip(int monthNum, int year) {
    String month = null;
    DateFormatSymbols dfs = new DateFormatSymbols();
    String[] months = dfs.getMonths();
    if (monthNum >= 0 && monthNum <= 11) {
      month = months[monthNum];
    }

    return month + " " + year;
  }

  public int getCurrentYear() {
    return currentYear;
  }

  public int getCurrentMonth() {
    return currentMonth;
  }

  public long getCurrentDayInMillis() {
    return currentDayInMillis;
  }

  /**
   * Counts calendar months between today and the selected date, ignoring days: current March and
   * January of the next year give 1*12 + (0 - 2) = 10, and earlier months give negative counts.
   */
  public int getCountOfMonthsFromCurrentDate(long selectedDate) {
    Calendar currentCalendar = Calendar.getInstance();
    currentCalendar.setTime(new Date(currentDayInMillis));
    Calendar currentMonthStart = new GregorianCalendar(currentCalendar.get(Calendar.YEAR),
        currentCalendar.get(Calendar.MONTH), 1);
    Calendar selectedCalendar = Calendar.getInstance();
    selectedCalendar.setTime(new Date(selectedDate));
    Calendar selectedMonthStart = new GregorianCalendar(selectedCalendar.get(Calendar.YEAR),
        selectedCalendar.get(Calendar.MONTH), 1);
    int currentMonthNum = currentMonthStart.get(Calendar.MONTH);
    int selectedMonthNum = selectedMonthStart.get(Calendar.MONTH);
    int currentYearNum = currentMonthStart.get(Calendar.YEAR);
    int selectedYearNum = selectedMonthStart.get(Calendar.YEAR);
    int count = (selectedYearNum - currentYearNum) * 12 + (selectedMonthNum - currentMonthNum);
    return count;
  }

  /**
   * Only the instance reference is cleared; the static fields, including the selection, keep their
   * values because the constructor does not reset selectedDate.
   */
  public void delete() {
    calendarTools = null;
  }
}
