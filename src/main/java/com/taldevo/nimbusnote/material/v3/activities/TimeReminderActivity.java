/*
 * An Android screen for setting or removing a time reminder on a note that arrives in the
 * launching intent. The note's stored reminder is loaded first; if it has none, the screen starts
 * at tomorrow at the current clock time. One Calendar holds the editing date and time and is
 * changed by a month pager, a day spinner, a period spinner and a time picker. The shared
 * CalendarTools selection holds midnight of the chosen day and drives the pager. Leaving through
 * the toolbar saves the reminder, or drops it if the time has passed, and the delete action
 * removes it and clears the note's reminder flag.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.beans.Reminder;
import com.taldevo.nimbusnote.core.NimbusActivity;
import co.lorretia.note.db.DBHelper;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.reminders.TimeReminderCalendarFragment;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import com.taldevo.nimbusnote.synchronization.SyncLog;
import com.taldevo.norneno.calendar.CalendarMonth;
import com.taldevo.norneno.calendar.CalendarTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeReminderActivity extends NimbusActivity
		implements TimeReminderCalendarFragment.OnCalendarDayChangeListener {

	/**
	 * Rebuilt by every setCalendarView call, so a new date or configuration replaces the whole set
	 * of month pages.
	 */
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter;
	private ViewPager viewPager;
	private CalendarTools calendarTools;
	/**
	 * Months from calendarTools.getMonthList(), which back the pager pages; the adapter reads this
	 * array directly.
	 */
	private CalendarMonth[] calendars;
	private int currentPage = -1;
	private Toolbar toolbar;
	private Reminder reminder;
	private String noteGlobalId;
	private Spinner spinnerPeriod, spinnerRepeat;
	private TextView tvTime, tvDateInActionBar, tvTimeInActionBar;
	private TimePickerDialog timePickerDialog;
	/**
	 * Picked hour and minute go into the shared calendar; the date part is left alone. The flag is
	 * raised before onUpdateSpinnerPeriod so the spinner's listener skips the selection made by
	 * code. Without it, the listener would reset the picked time to a preset hour and minute zero.
	 * The flag drops after a second because spinner selection callbacks are delivered later, not
	 * during setSelection.
	 */
	private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			isSpinnerDayPeriodSelected = true;
			spinnerDay.postDelayed(new Runnable() {
				@Override
				public void run() {
					isSpinnerDayPeriodSelected = false;
				}
			}, 1000);

			onUpdateSpinnerPeriod();
			setTimeAndDateInActionBar();
			setTvTimePickerText();
		}
	};

	private boolean isSpinnerDaySelected;

	/**
	 * True for one second after a time is picked, so the period spinner's listener ignores that
	 * selection.
	 */
	boolean isSpinnerDayPeriodSelected;
	private boolean isSpinnerRepeatSelected;
	private String[] spinnerDayData;
	private String[] spinnerPeriodData;
	private String[] spinnerRepeatData;
	private boolean isAmPmTimeFormat;
	Spinner spinnerDay;
	/**
	 * Index into spinnerRepeatData, from 0 (no repeat) to 4 (weekly), saved as the reminder's
	 * repeat value.
	 */
	private int repeat;
	/**
	 * Date and time being edited; seconds are zeroed only at save time.
	 */
	Calendar calendar;
	/**
	 * Stays false for one second after onCreate, so spinner callbacks caused by the first
	 * setSelection calls do not change the calendar.
	 */
	private boolean isAllLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: getDataFromIntent must set calendar and the CalendarTools selection
		// before any view reads them, and initToolbar must create the action bar text views before
		// setTimeAndDateInActionBar fills them.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_time_reminder);
		// Preset so that leaving by back, or finishing early, reports a cancel to the caller.
		setResult(RESULT_CANCELED);
		calendarTools = CalendarTools.getInstance();

		if(getDataFromIntent(getIntent())) {
			initToolbar();
			initUI();
			initListeners();
			initSpinnersAdapters();
			setCalendarView();
			setTimeAndDateInActionBar();
			setTvTimePickerText();
			spinnerEnableServicesIssues();
		}
	}

	private void spinnerEnableServicesIssues() {
		tvTime.postDelayed(new Runnable() {
			@Override
			public void run() {
				isAllLoaded = true;
			}
		}, 1000);
	}

	/**
	 * Reads the serialized "NOTE" extra and loads its reminder from the database. reminder.date is
	 * in seconds, so 1700000000 becomes 1700000000000 ms. Returns false and finishes the activity
	 * when there are no extras or the note has no global id.
	 */
	private boolean getDataFromIntent(Intent intent) {
		boolean isOk = false;
		if (intent != null && intent.getExtras() != null) {
			isAmPmTimeFormat = hasAmPmClock(Locale.getDefault());
			Note note = (Note) intent.getSerializableExtra("NOTE");
			noteGlobalId = note.getGlobalId();
			final DBOperation dbOperation = App.getDBOperation();
			reminder = dbOperation.getReminderByParentGlobalId(noteGlobalId);
			if (reminder != null) {
				calendar = new GregorianCalendar();
				final long selectedDate = Long.parseLong(reminder.date) * 1000;
				repeat = Integer.parseInt(reminder.repeat);
				calendar.setTime(new Date(selectedDate));
				// The selection is the day's midnight, with hour and minute dropped, so it can be
				// compared with the day values in CalendarTools.
				calendarTools.setSelection(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
						.getTimeInMillis());
			} else {
				calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
				// A new reminder keeps the current clock time but moves one day ahead, e.g. 18:40
				// today becomes 18:40 tomorrow.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				calendarTools.setSelection(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
						.getTimeInMillis());
			}
			isOk = noteGlobalId != null;
		}
		if (!isOk) {
			finish();
		}
		return isOk;
	}

	private void initToolbar(){
		toolbar = findViewById(R.id.toolbar);
		// The navigation icon is the done action: tapping it saves, and does not simply go back.
		toolbar.setNavigationIcon(R.drawable.ic_actionbar_donewhite);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveReminder();
			}
		});

		// Clears earlier custom views and menu items before inflating, so repeated setup does not
		// stack duplicates.
		ToolbarHelper.removeAllViews(toolbar);
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.menu_time_reminder_material);
		toolbar.getMenu().findItem(R.id.menu_delete)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						deleteReminder();
						return true;
					}
				});

		//CUSTOM MIDDLE LAYOUT
		View middleView = getLayoutInflater().inflate(R.layout.time_reminder_actionbar_custom_view,
				null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tvDateInActionBar = middleView
				.findViewById(R.id.tv_day_month_time_reminder_custom_view);
		tvTimeInActionBar = middleView
				.findViewById(R.id.tv_hours_minutes_time_reminder_custom_view);
		ToolbarHelper.addView(toolbar, layoutParams, middleView);
	}

	/**
	 * AM/PM locales get month-first dates and 12-hour times ("March 05", "07:30 PM"); the others
	 * get "05 March" and "19:30".
	 */
	final void setTimeAndDateInActionBar() {
		if (isAmPmTimeFormat) {
			tvDateInActionBar.setText(new SimpleDateFormat("MMMM dd").format(calendar.getTimeInMillis()));
			tvTimeInActionBar.setText(new SimpleDateFormat("hh:mm a").format(calendar.getTimeInMillis()));
		} else {
			tvDateInActionBar.setText(new SimpleDateFormat("dd MMMM").format(calendar.getTimeInMillis()));
			tvTimeInActionBar.setText(new SimpleDateFormat("HH:mm").format(calendar.getTimeInMillis()));
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initUI() {
		viewPager = findViewById(R.id.view_pager_time_reminder_activity);
		spinnerDay = findViewById(R.id.spinnerDay_time_reminder_activity);
		spinnerPeriod = findViewById(R.id.spinnerPeriod_time_reminder_activity);
		spinnerRepeat = findViewById(R.id.spinnerRepeat_time_reminder_activity);
		// Moves drop-downs up by 48dp only on pre-Lollipop devices other than API 14–15.
		if (DeviceUtils.isPreLollipop() && !DeviceUtils.isIceCreamSandvichV14_15()) {
			spinnerDay.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(this, 48));
			spinnerPeriod.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(this, 48));
			spinnerRepeat.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(this, 48));
		}

		tvTime = findViewById(R.id.tvTimePicker_time_reminder_activity);
	}

	private void initListeners() {
		tvTime.setOnClickListener(v -> showTimePickerDialog());
		// Attached in a post so it is set after the adapter and first selection from
		// initSpinnersAdapters.
		spinnerDay.post(() -> spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reduces to isAllLoaded && !isSpinnerDaySelected.
                if (isAllLoaded && (!isAllLoaded || !isSpinnerDaySelected)) {
                    Log.d("spinnerDay", "clicked: " + position);
                    Calendar now = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                    // Positions 0 to 2 copy only year, month and day of today, tomorrow or today
                    // plus 7 days into calendar, so the chosen hour and minute stay. Position 3
                    // ("other day") changes nothing, and the date then comes from the month pager.
                    switch (position) {
                        case 0:
                            Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                            calendarTools.setSelection(today.getTimeInMillis());
                            calendar.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
                            calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
                            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                            break;
                        case 1:
                            Calendar tomorrow = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                            calendarTools.setSelection(tomorrow.getTimeInMillis());
                            calendar.set(Calendar.DAY_OF_MONTH, tomorrow.get(Calendar.DAY_OF_MONTH));
                            calendar.set(Calendar.MONTH, tomorrow.get(Calendar.MONTH));
                            calendar.set(Calendar.YEAR, tomorrow.get(Calendar.YEAR));
                            break;
                        case 2:
                            Calendar nextWeekDay = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                            nextWeekDay.add(Calendar.DAY_OF_MONTH, 7);
                            calendarTools.setSelection(nextWeekDay.getTimeInMillis());
                            calendar.set(Calendar.DAY_OF_MONTH, nextWeekDay.get(Calendar.DAY_OF_MONTH));
                            calendar.set(Calendar.MONTH, nextWeekDay.get(Calendar.MONTH));
                            calendar.set(Calendar.YEAR, nextWeekDay.get(Calendar.YEAR));
                            break;
                        case 3:
                            break;
                    }
                    setTimeAndDateInActionBar();
                    // Rebuilds the pager so it shows the month of the new selection.
                    setCalendarView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }));
		spinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reduces to isAllLoaded && !isSpinnerDayPeriodSelected; the inner check repeats
				// isAllLoaded.
				if (isAllLoaded && (!isAllLoaded || !isSpinnerDayPeriodSelected)) {
					if (isAllLoaded) {
						// Presets are 09:00, 13:00, 18:00 and 21:00 on the current date. Position
						// 4 opens the time picker, whose listener applies the chosen time later.
						switch (position){
							case 0:
								calendar.set(Calendar.HOUR_OF_DAY, 9);
								calendar.set(Calendar.MINUTE, 0);
								break;
							case 1:
								calendar.set(Calendar.HOUR_OF_DAY, 13);
								calendar.set(Calendar.MINUTE, 0);
								break;
							case 2:
								calendar.set(Calendar.HOUR_OF_DAY, 18);
								calendar.set(Calendar.MINUTE, 0);
								break;
							case 3:
								calendar.set(Calendar.HOUR_OF_DAY, 21);
								calendar.set(Calendar.MINUTE, 0);
								break;
							case 4:
								showTimePickerDialog();
								break;
						}
						setTimeAndDateInActionBar();
						setTvTimePickerText();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reduces to isAllLoaded && !isSpinnerRepeatSelected; the selected position is
				// kept as the repeat code.
				if (isAllLoaded) {
					if (!isAllLoaded || !isSpinnerRepeatSelected) {
						repeat = position;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void setCalendarView() {
		// Sets the selection to its own current value before the month list is read.
		calendarTools.setSelection(calendarTools.getSelection());
		calendars = calendarTools.getMonthList();
		mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mMyFragmentPagerAdapter);
		final int count = calendarTools.getCountOfMonthsFromCurrentDate(calendarTools.getSelection());
		Log.d("setCalendar()", "count: " + count);
		// The middle page stands for the current month, and count moves from it to the selected
		// month. For example, with 25 months and a selection 2 months ahead, the pager opens on
		// page 14.
		viewPager.setCurrentItem(calendars.length / 2 + count);
	}

	/**
	 * Called by a calendar page when a day is tapped; month goes straight into Calendar.set, so it
	 * uses the same numbering as Calendar.MONTH. Hour and minute are kept.
	 */
	@Override
	public void onDayChanged(int day, int month, int year) {
		calendar.set(year, month, day);
		calendarTools.setSelection(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
		setTimeAndDateInActionBar();
		onUpdateSpinnerDay();
	}

	private void onUpdateSpinnerDay() {
		// Only exact matches count: the selection must equal today's midnight plus 0, 86 400 000
		// ms (one day) or 604 800 000 ms (seven days). Any other day selects "other day". The
		// seven-day product still fits in an int.
		if (calendarTools.getCurrentDayInMillis() == calendarTools.getSelection()) {
			spinnerDay.setSelection(0);
		} else if (calendarTools.getCurrentDayInMillis() + (60 * 60 * 24 * 1000) == calendarTools.getSelection()) {
			spinnerDay.setSelection(1);
		} else if (calendarTools.getCurrentDayInMillis() + (60 * 60 * 24 * 7 * 1000) == calendarTools
				.getSelection()) {
			spinnerDay.setSelection(2);
		} else {
			spinnerDay.setSelection(3);
		}
	}

	final void setTvTimePickerText() {
		if (isAmPmTimeFormat) {
			tvTime.setText(new SimpleDateFormat("hh:mm a").format(calendar.getTimeInMillis()));
		} else {
			tvTime.setText(new SimpleDateFormat("HH:mm").format(calendar.getTimeInMillis()));
		}
	}

	private void initSpinnersAdapters() {
		Calendar tempCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
		// The next-week label uses today's weekday name, because today plus 7 days falls on the
		// same weekday. The prefix string is chosen by weekday: Monday, Tuesday and Thursday use
		// one resource and the other days another.
		int dayOfweek = tempCalendar.get(Calendar.DAY_OF_WEEK);
		String nextWeekDayPrefix;
		if (dayOfweek == Calendar.MONDAY || dayOfweek == Calendar.TUESDAY || dayOfweek == Calendar.THURSDAY) {
			nextWeekDayPrefix = getString(R.string.text_reminder_next_he);
		} else {
			nextWeekDayPrefix = getString(R.string.text_next_she);
		}
		spinnerDayData = new String[] { getString(R.string.text_reminder_today),
				getString(R.string.text_reminder_tommorow),
				nextWeekDayPrefix + " " + new SimpleDateFormat("EEEE").format(tempCalendar.getTimeInMillis()),
				getString(R.string.text_other_day) };
		spinnerPeriodData = new String[] { getString(R.string.text_reminder_period_of_day_morning),
				getString(R.string.text_reminder_period_of_day_afternoon),
				getString(R.string.text_reminder_period_of_day_evening),
				getString(R.string.text_reminder_period_of_day_night), getString(R.string.text_set_time) };
		spinnerRepeatData = new String[] { getString(R.string.text_reminder_repeat_mode_no_repeat),
				getString(R.string.text_reminder_repeat_mode_30_min),
				getString(R.string.text_reminder_repeat_mode_hour), getString(R.string.text_reminder_repeat_mode_day),
				getString(R.string.text_reminder_repeat_mode_week) };


		// Item order must match the position switches in initListeners and onUpdateSpinnerPeriod,
		// and the repeat codes saved to the database.
		spinnerDay.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, spinnerDayData));
		spinnerPeriod.setAdapter(
				new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, spinnerPeriodData));
		spinnerRepeat.setAdapter(
				new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, spinnerRepeatData));

		onUpdateSpinnerPeriod(); // SET TRUE PERIOD OF DAY ITEM SELECTED
		spinnerRepeat.setSelection(repeat); // REPEAT

		// Same mapping from day to position as onUpdateSpinnerDay.
		if (calendarTools.getCurrentDayInMillis() == calendarTools.getSelection()) {
			spinnerDay.setSelection(0);
		} else if (calendarTools.getCurrentDayInMillis() + (60 * 60 * 24 * 1000) == calendarTools.getSelection()) {
			spinnerDay.setSelection(1);
		} else if ((calendarTools.getCurrentDayInMillis() + (60 * 60 * 24 * 7 * 1000) == calendarTools
				.getSelection())) {
			spinnerDay.setSelection(2);
		} else {
			spinnerDay.setSelection(3);
		}
	}

	/**
	 * Maps the hour to a period: 0–11 morning, 12–15 afternoon, 16–19 evening, 20–23 night. For
	 * example, 14:30 gives position 1. It never selects position 4 ("set time").
	 */
	final void onUpdateSpinnerPeriod() {
		final int hours = calendar.get(Calendar.HOUR_OF_DAY);
		if (hours <= 11) {
			spinnerPeriod.setSelection(0);
		} else if (hours <= 15) {
			spinnerPeriod.setSelection(1);
		} else if (hours <= 19) {
			spinnerPeriod.setSelection(2);
		} else {
			spinnerPeriod.setSelection(3);
		}
	}

	/**
	 * Opens with the calendar's current time, in 24-hour mode unless the locale uses AM/PM. The
	 * Holo dialog theme follows the app's dark or light theme.
	 */
	private void showTimePickerDialog() {
		final int hours = calendar.get(Calendar.HOUR_OF_DAY);
		final int minutes = calendar.get(Calendar.MINUTE);
		int theme;
		if (ThemeUtils.isDarkTheme()) {
			theme = android.R.style.Theme_Holo_Dialog_NoActionBar;
		} else {
			theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
		}
		timePickerDialog = new TimePickerDialog(this, theme, onTimeSetListener,
				hours, minutes, !isAmPmTimeFormat);
		// A transparent window background shows only the Holo picker content.
		timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		timePickerDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the same menu as the toolbar, here as the activity's options menu.
		getMenuInflater().inflate(R.menu.menu_time_reminder_material, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				saveReminder();
				break;
			case R.id.menu_delete:
				deleteReminder();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Seconds are zeroed, so 14:05:37 is saved as 14:05:00. A time already in the past is dropped
	 * with RESULT_CANCELED and nothing is written.
	 */
	private void saveReminder() {
		calendar.set(Calendar.SECOND, 0);
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			final DBOperation dbOperation = App.getDBOperation();
			ContentValues values = new ContentValues();
			String label;
			if (isAmPmTimeFormat) {
				// The label stores a readable form of the time in the same locale style as the
				// action bar, with the year added.
				label = new SimpleDateFormat("MMMM dd yyyy hh:mm a").format(calendar.getTimeInMillis());
			} else {
				label = new SimpleDateFormat("dd MMMM yyyy HH:mm").format(calendar.getTimeInMillis());
			}

			values.put(DBHelper.REMINDER_PARENT_ID, noteGlobalId);
			values.put(DBHelper.REMINDER_LABEL, label);
			// Stored in seconds to match the multiply by 1000 in getDataFromIntent.
			values.put(DBHelper.REMINDER_DATE, calendar.getTimeInMillis() / 1000);
			values.put(DBHelper.REMINDER_LAT, "");
			values.put(DBHelper.REMINDER_LNG, "");
			values.put(DBHelper.REMINDER_PRIORITY, 2);
			values.put(DBHelper.REMINDER_REPEAT, repeat);
			values.put(DBHelper.REMINDER_UNIQUE_USER_NAME, Account.UNIQUE_USER_NAME);

			// The connection is opened only when closed, before each write.
			if (!dbOperation.isOpenDBConnection())
				dbOperation.openDBConnection();
			dbOperation.updateReminder(values, true, SyncLog.WRITE_TRUE);

			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Removes the reminder row for this note, then sets the note's "reminder" column to "false".
	 * The note update passes SyncLog.WRITE_FALSE, while the reminder delete passes
	 * SyncLog.WRITE_TRUE.
	 */
	private void deleteReminder() {
		final DBOperation dbOperation = App.getDBOperation();
		if (!dbOperation.isOpenDBConnection())
			dbOperation.openDBConnection();
		dbOperation.deleteReminder(noteGlobalId, SyncLog.WRITE_TRUE);

		ContentValues values = new ContentValues();
		values.put("global_id", noteGlobalId);
		values.put("reminder", "false");
		if (!dbOperation.isOpenDBConnection())
			dbOperation.openDBConnection();
		dbOperation.updateNote(values, SyncLog.WRITE_FALSE);

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Parses US "12:00 AM" (midnight) and formats it with the locale's long time style. A 12-hour
	 * locale prints "12:00:00 AM …", which contains "12"; a 24-hour one prints "00:00:00 …", so
	 * the result is false. If parsing fails, the result is also false.
	 */
	boolean hasAmPmClock(Locale locale) {
		DateFormat stdFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
		DateFormat localeFormat = DateFormat.getTimeInstance(DateFormat.LONG, locale);
		String midnight = "";
		try {
			midnight = localeFormat.format(stdFormat.parse("12:00 AM"));
		} catch (ParseException e) {
		}
		return (midnight.contains("12"));
	}

	/**
	 * Serves one TimeReminderCalendarFragment for each entry of the activity's calendars array.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(getSupportFragmentManager());

		}

		@Override
		public Fragment getItem(int index) {
			return TimeReminderCalendarFragment.newInstance(calendars[index]);
		}

		@Override
		public int getCount() {
			return calendars.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return calendars[position].getMonthName();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever the adapter's
			// data changes.
			return POSITION_NONE;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls delete on the CalendarTools singleton taken in onCreate, after the superclass
		// teardown.
		calendarTools.delete();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the activity handles a configuration change itself, the selection is taken again
		// from calendar's date and the pager is rebuilt for the new configuration.
		calendarTools.setSelection(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
		setCalendarView();
	}

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }
}
