/*
 * Runs the screen that edits the time reminder of one note: it reads the note id from its
 * arguments, builds a presenter for that note and shows whatever the presenter sends back through
 * the view callbacks. loadContentData asks the presenter for the day, period and repeat lists, the
 * date and time and the picker time. The results come back as callbacks that fill the spinners,
 * the toolbar text, the time label and the month pager. Spinner choices, the time dialog and
 * calendar taps go back into presenter methods. A back press with pending changes asks for the
 * notification permission and then saves, and onReminderUpdated or onReminderDeleted set RESULT_OK
 * and close the activity.
 */
package co.lorretia.note.fragment.reminder.time;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.lorretia.core.base.ui.view.Spinner2;
import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.PanelExcludeScrollBehaviorInteractor;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.utils.permission.PERMISSION;
import com.taldevo.norneno.calendar.CalendarMonth;
import com.taldevo.norneno.calendar.CalendarView;
import co.lorretia.note.view.toolbar.TimeReminderToolbarView;

import com.bvblogic.nimbusnote.R;

import java.util.Calendar;
import java.util.List;

/**
 * Acts as both the fragment and the presenter's view, so each update from the presenter lands on
 * this instance's widgets.
 */
public class TimeReminderFragment extends BaseFragment<TimeReminderView, TimeReminderPresenter> implements TimeReminderView {

    /**
     * The same key is used for the fragment arguments in newInstance and for the intent extras in
     * addExtrasToBaseIntent.
     */
    private final static String ARG_NOTE_GLOBAL_ID = "arg_note_global_id";

    private String noteGlobalId;

    private ViewPager viewPager;
    private TextView tvTime;
    private Spinner2 spinnerPeriod, spinnerRepeat, spinnerDay;

    private TimePickerDialog timePickerDialog;

    private TimeReminderToolbarView dateTimeView;

    public static TimeReminderFragment newInstance(String noteGlobalId) {
        TimeReminderFragment fragment = new TimeReminderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE_GLOBAL_ID, noteGlobalId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the id under the same key that getExtrasFromIntent reads back from the fragment
     * arguments.
     */
    public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId) {
        baseIntent.putExtra(ARG_NOTE_GLOBAL_ID, noteGlobalId);
    }

    /**
     * Starts this screen in a one-panel activity for the note named in options.
     */
    public static Intent getIntent(Context context, ReminderOptions options) {
        return getIntent(OnePanelActivity.getStartIntent(context, TimeReminderFragment.class, true), options);
    }

    /**
     * Adds the note named in options to an activity intent that hosts this screen.
     */
    public static Intent getIntent(Intent baseIntent, ReminderOptions options) {
        addExtrasToBaseIntent(baseIntent, options.getNoteGlobalID());
        return baseIntent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a note id the screen has nothing to edit, so it leaves at once through the
        // activity's back handling.
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_time_reminder;
    }

    /**
     * Returns true only when the stored id is non-null; with no argument bundle the field keeps
     * its earlier value, which is null on a fresh instance.
     */
    private boolean getExtrasFromIntent() {
        if(getArguments() != null) {
            noteGlobalId = getArguments().getString(ARG_NOTE_GLOBAL_ID);
        }
        return noteGlobalId != null;
    }

    @Override
    public TimeReminderPresenter createPresenter() {
        // The presenter is bound to noteGlobalId, so it gets null if it is created before
        // getExtrasFromIntent has run.
        return new TimeReminderPresenterImpl(getCurrentNoteId());
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // The host context must implement ActualToolbarsInteraction, or this cast throws; index 0
        // is taken as the main toolbar.
        ToolbarLayoutView[] toolbars =
                ((ActualToolbarsInteraction) getContext())
                        .getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE);

        DeviceUtils.setStatusBarColor(getContext(), co.lorretia.core.R.color.grey_dark_primary_color_dark);

        // main - toolbar
        ToolbarLayoutView toolbar = toolbars[0];
        toolbar.setBackgroundResource(co.lorretia.core.R.color.grey_primary_color_light);
        // Clears views left from any earlier load before the custom date and time view is added
        // below.
        toolbar.removeAllViews();
        // Done marks the reminder as changed before going back, so onBackPressed saves it even
        // when nothing was edited.
        toolbar.setNavigation(com.selvotro.cropper.R.drawable.ic_actionbar_donewhite, () -> {
            getPresenter().setIsReminderChanged(true);
            getActivity().onBackPressed();
        });
        toolbar.setMenu(R.menu.menu_time_reminder_material);

        // When no reminder is stored yet there is nothing to delete, so the delete item is hidden.
        if(!getPresenter().isReminderExist()) {
            toolbar.getToolbar().getMenu().findItem(R.id.menu_delete).setVisible(false);
        }

        toolbar.setOnMenuItemClick(item -> {
            if (item.getItemId() == R.id.menu_delete) {
                getPresenter().deleteReminder();
            }
        });

        TimeReminderToolbarView toolbarView = new TimeReminderToolbarView(getContext());
        // The custom view fills the toolbar and is kept in dateTimeView; date and time updates
        // sent before this point are dropped by the null check in updateDateAndTimeView.
        toolbar.addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), toolbarView);
        setTimeReminderToolbarView(toolbarView);
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The lists load first so each spinner has an adapter before its selection is set. The
        // date is loaded before updateCalendarView so the pager is built from the presenter's
        // current months, and the picker time comes last.
        getPresenter().loadDaysList();
        getPresenter().loadPeriodList();
        getPresenter().loadRepeatList();
        getPresenter().loadDateAndTime();
        updateCalendarView();
        getPresenter().loadPickerTime();
    }

    @Override
    public void initUI(View rootView) {
        viewPager = rootView.findViewById(R.id.view_pager_time_reminder_activity);

        if(getActivity() instanceof PanelExcludeScrollBehaviorInteractor) {
            ((PanelExcludeScrollBehaviorInteractor) getActivity()).setExcludedViewForScrollBehavior(viewPager);
        }

        spinnerDay = rootView.findViewById(R.id.spinnerDay_time_reminder_activity);
        spinnerPeriod = rootView.findViewById(R.id.spinnerPeriod_time_reminder_activity);
        spinnerRepeat = rootView.findViewById(R.id.spinnerRepeat_time_reminder_activity);

        // On pre-Lollipop devices other than API 14–15, the drop-downs of the day and period
        // spinners are moved up by 48dp.
        if(DeviceUtils.isPreLollipop() && !DeviceUtils.isIceCreamSandvichV14_15()) {
            spinnerDay.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(48));
            spinnerPeriod.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(48));
        }

        tvTime = rootView.findViewById(R.id.tvTimePicker_time_reminder_activity);
        // Opens the dialog at the hour and minute of the presenter's calendar, with 24-hour mode
        // as the inverse of the AM/PM setting.
        tvTime.setOnClickListener(v -> {
            Calendar calendar = getPresenter().getCalendar();
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            showTimePickerDialog(hours, minutes, !getPresenter().isAmPmTimeFormat());
        });

        // The listeners are attached only when this posted task runs, so any selection made before
        // then never reaches the presenter.
        spinnerDay.post(() -> {
            spinnerDay.setOnItemSelectedSpinner2Listener((parent, view, position, id) -> {
                getPresenter().onDaySelect(position);
            });

            spinnerPeriod.setOnItemSelectedSpinner2Listener((parent, view, position, id) -> {
                getPresenter().onPeriodSelect(position);
            });

            spinnerRepeat.setOnItemSelectedSpinner2Listener((parent, view, position, id) -> {
                getPresenter().onRepeatSelect(position);
            });
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the excluded view so the activity no longer points at the pager of a destroyed
        // view.
        if(getActivity() instanceof PanelExcludeScrollBehaviorInteractor) {
            ((PanelExcludeScrollBehaviorInteractor) getActivity()).setExcludedViewForScrollBehavior(null);
        }
    }

    /**
     * Shared by both dialog methods: the chosen hour and minute go straight to the presenter.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute) -> {
        getPresenter().onTimeChanged(hourOfDay, minute);
    };

    /**
     * A dark theme picks the dark Holo dialog and any other theme the light one, and the window
     * background is made transparent.
     */
    public void showTimePickerDialog(final int hours, final int minutes, final boolean is24HourTimeFormat) {
        int theme;

        if(ThemeUtils.isDarkTheme()) {
            theme = android.R.style.Theme_Holo_Dialog_NoActionBar;
        } else {
            theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
        }

        // Each call builds a new dialog and replaces the stored reference.
        timePickerDialog = new TimePickerDialog(getActivity(), theme, onTimeSetListener, hours, minutes, is24HourTimeFormat);
        timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        timePickerDialog.show();
    }

    public String getNoteGlobalId() {
        return noteGlobalId;
    }

    private void setTimeReminderToolbarView(TimeReminderToolbarView dateTimeView) {
        this.dateTimeView = dateTimeView;
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void updateDateAndTimeView(String time, String date) {
        if (dateTimeView != null)
            dateTimeView.setDateAndTimeInToolbarView(time, date);
    }

    @Override
    public void updateCalendarView() {
        // The starting page is the middle of the month array plus the presenter's offset; for
        // example 25 months and an offset of 2 give 25 / 2 + 2 = 14.
        CalendarMonth[] calendarMonths = getPresenter().getCalendarMonthList();
        final int count = getPresenter().getCountOfMonthsFromCurrentDate();
        final int currentMonth = calendarMonths.length / 2 + count;

        // A new adapter each time rebuilds every page from the current month list.
        viewPager.setAdapter(new MyFragmentPagerAdapter(calendarMonths));
        viewPager.setCurrentItem(currentMonth);
    }

    @Override
    public void updateTimePickerText(String time) {
        tvTime.setText(time);
    }

    /**
     * Same dialog as showTimePickerDialog, opened when the presenter asks for it.
     */
    @Override
    public void showTimePickerView(int hours, int minutes, boolean is24HourTimeFormat) {
        int theme;

        if(ThemeUtils.isDarkTheme()) {
            theme = android.R.style.Theme_Holo_Dialog_NoActionBar;
        } else {
            theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
        }

        timePickerDialog = new TimePickerDialog(getActivity(), theme, onTimeSetListener, hours, minutes, is24HourTimeFormat);
        timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        timePickerDialog.show();
    }

    @Override
    public void updatePeriodView() {
        spinnerPeriod.setSelection(false, getPresenter().calculateDropDownPeriodListPosition());
    }

    @Override
    public void updateDayView() {
        spinnerDay.setSelection(false, getPresenter().calculateDropDownDayListPosition());
    }

    @Override
    public void updateRepeatView() {
        spinnerRepeat.setSelection(false, getPresenter().calculateDropDownRepeatListPosition());
    }

    @Override
    public void onDayListDataLoaded(List<String> days) {
        // The selection is set right after the adapter so the spinner shows the presenter's
        // current day.
        spinnerDay.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_dropdown_item_with_divider, R.id.tv_title, days), false);
        updateDayView();
    }

    @Override
    public void onPeriodListDataLoaded(List<String> items) {
        spinnerPeriod.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_dropdown_item_with_divider, R.id.tv_title, items), false);
        updatePeriodView();
    }

    @Override
    public void onRepeatListDataLoaded(List<String> items) {
        spinnerRepeat.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_dropdown_item_with_divider, R.id.tv_title, items), false);
        updateRepeatView();
    }

    @Override
    public void onReminderUpdated() {
        // The result is set before going back so the caller sees RESULT_OK when the screen closes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onReminderDeleted() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Unsaved changes consume this press: the permission to show the reminder's notification
        // is asked first, then the reminder is saved whatever the answer. The screen closes from
        // onReminderUpdated once the save finishes.
        if (getPresenter().isReminderChanged()) {
            getPermissionsInteraction().requestNotImportantPermissions(() -> getPresenter().updateReminder(), PERMISSION.NOTIFICATIONS);
            return true;
        }
        // With no pending changes the base class handles the back press.
        return super.onBackPressed();
    }

    /**
     * Month pager adapter in which each page is a new CalendarView built from one CalendarMonth.
     */
    private class MyFragmentPagerAdapter extends PagerAdapter {

        private CalendarMonth[] calendars;

        public MyFragmentPagerAdapter(CalendarMonth[] calendars) {
            this.calendars = calendars;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CalendarView calendarView = new CalendarView(container.getContext());
            calendarView.setOnDayClickListener((day, isCurrentMonth) -> {
                // The presenter turns the tapped day into a calendar; the month passed on is
                // Calendar.MONTH, which counts from zero.
                Calendar calendar = getPresenter().getOnDayChangedCalendar(day.getTime(), isCurrentMonth);

                // A day in the shown month is highlighted in place and reported. A day from a
                // neighbouring month reloads the date and rebuilds the pager, so it moves to that
                // month.
                if (isCurrentMonth) {
                    calendarView.setSelection(day.getTime());
                    onCalendarDayChangeListener.onDayChanged(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
                } else {
                    getPresenter().loadDateAndTime();
                    updateCalendarView();
                }
            });
            calendarView.build(calendars[position].getCalendar());
            container.addView(calendarView, 0);
            return calendarView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The click listener is dropped so a removed page no longer calls into the presenter.
            if (view instanceof CalendarView)
                ((CalendarView) view).setOnDayClickListener(null);
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return calendars.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object content) {
            return view == content;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return calendars[position].getMonthName();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever its data set changes.
            return POSITION_NONE;
        }

        /**
         * Passes the tapped day, month and year on to the presenter.
         */
        private CalendarView.OnCalendarDayChangeListener onCalendarDayChangeListener = new CalendarView.OnCalendarDayChangeListener() {
            @Override
            public void onDayChanged(int day, int month, int year) {
                getPresenter().onDayChanged(day, month, year);
            }
        };
    }
}
