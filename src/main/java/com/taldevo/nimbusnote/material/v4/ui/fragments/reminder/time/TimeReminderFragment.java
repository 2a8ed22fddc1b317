/*
 * A retained screen for editing a note's time reminder. It reads the note id from its arguments,
 * builds a toolbar with done and delete, three spinners, a time field and a paged month calendar,
 * and passes each user choice to the presenter. The presenter answers through the TimeReminderView
 * methods, filling the spinners, the toolbar's date and time text and the calendar. On back press
 * with unsaved changes it asks the presenter to save instead of leaving, and onReminderUpdated or
 * onReminderDeleted later sets RESULT_OK and presses back again.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.time;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.PanelExcludeScrollBehaviorInteractor;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.ui.views.toolbar.TimeReminderToolbarView;
import com.taldevo.norneno.calendar.CalendarMonth;
import com.taldevo.norneno.calendar.CalendarView;
import com.taldevo.spinner2.Spinner2;

import java.util.Calendar;
import java.util.List;

public class TimeReminderFragment extends BaseFragment<TimeReminderView, TimeReminderPresenter> implements TimeReminderView {
    /**
     * The same key is used for fragment arguments and for intent extras.
     */
    private static final String ARG_NOTE_GLOBAL_ID = "arg_note_global_id";

    private TextView tvTime;
    private TimePickerDialog timePickerDialog;
    private Spinner2 spinnerDay;
    private Spinner2 spinnerPeriod;
    private Spinner2 spinnerRepeat;
    private ViewPager viewPager;
    private String noteGlobalId;
    private TimeReminderToolbarView dateTimeView;
    /**
     * Shared by both time-dialog methods; the chosen hour and minute go straight to the presenter.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute) -> {
        getPresenter().onTimeChanged(hourOfDay, minute);
    };

    public static TimeReminderFragment newInstance(String noteGlobalId) {
        TimeReminderFragment f = new TimeReminderFragment();
        Bundle args = new Bundle();

        args.putString(ARG_NOTE_GLOBAL_ID, noteGlobalId);

        f.setArguments(args);
        return f;
    }

    /**
     * Puts the id under the key that getExtrasFromIntent reads.
     */
    public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId) {
        baseIntent
                .putExtra(ARG_NOTE_GLOBAL_ID, noteGlobalId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a note id the screen has nothing to edit and closes itself.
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

    private boolean getExtrasFromIntent() {
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString(ARG_NOTE_GLOBAL_ID);
        }

        // True only when the arguments hold a non-null id.
        return noteGlobalId != null;
    }

    @Override
    public TimeReminderPresenter createPresenter() {
        // The presenter gets the note id read from the arguments.
        return new TimeReminderPresenterImpl(getCurrentNoteId());
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // The host context must implement ActualToolbarsInteraction, or this cast throws.
        ActualToolbarsInteraction toolbarsInteraction = (ActualToolbarsInteraction) getContext();
        ToolbarLayoutView[] toolbars = toolbarsInteraction.getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE);

        DeviceUtils.setStatusBarColor(getContext(), R.color.grey_dark_primary_color_dark);

        {
            //first toolbar
            ToolbarLayoutView toolbarLayoutView = toolbars[0];
            toolbarLayoutView.setBackgroundResource(R.color.grey_primary_color_light);
            // Views left by earlier screens are removed before this screen's toolbar content is
            // added.
            toolbarLayoutView.removeAllViews();
            // Done marks the reminder as changed before pressing back, so onBackPressed saves even
            // when nothing was edited.
            toolbarLayoutView.setNavigation(R.drawable.ic_actionbar_donewhite, () -> {
                getPresenter().setIsReminderChanged(true);
                getActivity().onBackPressed();
            });
            toolbarLayoutView.setMenu(R.menu.menu_time_reminder_material);
            // Delete is offered only when the presenter reports a stored or edited reminder.
            if (!getPresenter().isReminderExist()) {
                toolbarLayoutView.getToolbar().getMenu().findItem(R.id.menu_delete).setVisible(false);
            }
            toolbarLayoutView.setOnMenuItemClick(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        getPresenter().deleteReminder();
                        break;
                }
            });

            TimeReminderToolbarView toolbarView = new TimeReminderToolbarView(getContext());

            toolbarLayoutView.addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT), toolbarView);

            // Kept for updateDateAndTimeView, which checks for null because presenter calls can
            // come before this point.
            setTimeReminderToolbarView(toolbarView);
        }

    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The spinner lists load first, then the date and time; the calendar is built after that,
        // and the picker time is loaded last.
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
        // The pager is excluded from the panel's scroll behaviour; onDestroyView clears this
        // again.
        if (getActivity() instanceof PanelExcludeScrollBehaviorInteractor) {
            ((PanelExcludeScrollBehaviorInteractor) getActivity()).setExcludedViewForScrollBehavior(viewPager);
        }
        spinnerDay = rootView.findViewById(R.id.spinnerDay_time_reminder_activity);
        spinnerPeriod = rootView.findViewById(R.id.spinnerPeriod_time_reminder_activity);
        spinnerRepeat = rootView.findViewById(R.id.spinnerRepeat_time_reminder_activity);
        // On pre-Lollipop devices other than API 14–15, the day and period dropdowns are shifted
        // up by 48 dp; the repeat spinner is not shifted.
        if (DeviceUtils.isPreLollipop() && !DeviceUtils.isIceCreamSandvichV14_15()) {
            int verticalOffset = -DeviceUtils.getRealPixelsFromDp(48);
            spinnerDay.setDropDownVerticalOffset(verticalOffset);
            spinnerPeriod.setDropDownVerticalOffset(verticalOffset);
        }
        tvTime = rootView.findViewById(R.id.tvTimePicker_time_reminder_activity);
        tvTime.setOnClickListener(v -> {
            // The dialog opens at the presenter's current time, and it uses 24-hour mode when the
            // AM/PM format is off.
            Calendar calendar = getPresenter().getCalendar();
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            showTimePickerDialog(hours, minutes, !getPresenter().isAmPmTimeFormat());
        });

        // The listeners are registered from a runnable posted to spinnerDay, so they are attached
        // only when that runnable runs, after initUI has returned.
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
        // Removes the excluded view from the host so the host does not keep the destroyed pager.
        if (getActivity() instanceof PanelExcludeScrollBehaviorInteractor) {
            ((PanelExcludeScrollBehaviorInteractor) getActivity()).setExcludedViewForScrollBehavior(null);
        }
    }

    /**
     * Works the same as showTimePickerView: a Holo dialog that matches the theme, with a
     * transparent window background.
     */
    public void showTimePickerDialog(int hour, int minutes, boolean is24HourView) {
        int theme = ThemeUtils.isDarkTheme() ? android.R.style.Theme_Holo_Dialog_NoActionBar : android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
        timePickerDialog = new TimePickerDialog(getActivity(), theme, onTimeSetListener, hour, minutes, is24HourView);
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
        // Null until loadToolbarsData creates the toolbar view.
        if (dateTimeView != null) {
            dateTimeView.setDateAndTimeInToolbarView(time, date);
        }
    }

    @Override
    public void updateCalendarView() {
        CalendarMonth[] calendarMonths = getPresenter().getCalendarMonthList();
        int monthFromCurrent = getPresenter().getCountOfMonthsFromCurrentDate();
        // Index length/2 is taken as the current month; for example, 25 months and a selection 2
        // months ahead give 12 + 2 = 14.
        int current = ((calendarMonths.length / 2) + monthFromCurrent);
        // A new adapter is set on every call, so all pages are rebuilt from the presenter's
        // current month list.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(calendarMonths);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(current);
    }

    @Override
    public void updateTimePickerText(String time) {
        tvTime.setText(time);
    }

    @Override
    public void showTimePickerView(int hour, int minutes, boolean is24HourView) {
        int theme = ThemeUtils.isDarkTheme() ? android.R.style.Theme_Holo_Dialog_NoActionBar : android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
        timePickerDialog = new TimePickerDialog(getActivity(), theme, onTimeSetListener, hour, minutes, is24HourView);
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
        // The adapter is set before the selection, because the position comes from the presenter's
        // state.
        spinnerDay.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, days), false);
        updateDayView();
    }

    @Override
    public void onPeriodListDataLoaded(List<String> items) {
        spinnerPeriod.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, items), false);
        updatePeriodView();
    }

    @Override
    public void onRepeatListDataLoaded(List<String> items) {
        spinnerRepeat.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, items), false);
        updateRepeatView();
    }

    @Override
    public void onReminderUpdated() {
        // Pressing back again leaves the screen through the base handling when the presenter no
        // longer reports a change.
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
        boolean result;

        // With unsaved changes, the back press is consumed and a save is started; leaving happens
        // later from onReminderUpdated.
        if (getPresenter().isReminderChanged()) {
            getPresenter().updateReminder();
            result = true;
        } else {
            result = super.onBackPressed();
        }

        return result;
    }

    /**
     * Builds one CalendarView for each month page when the pager asks for it.
     */
    private class MyFragmentPagerAdapter extends PagerAdapter {
        private CalendarMonth[] calendars;
        /**
         * Sends a chosen day, with a zero-based month as Calendar gives it, to the presenter.
         */
        private CalendarView.OnCalendarDayChangeListener onCalendarDayChangeListener = new CalendarView.OnCalendarDayChangeListener() {
            @Override
            public void onDayChanged(int day, int month, int year) {
                getPresenter().onDayChanged(day, month, year);
            }
        };

        public MyFragmentPagerAdapter(CalendarMonth[] calendars) {
            this.calendars = calendars;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            CalendarView view = new CalendarView(container.getContext());
            // The presenter turns the clicked day into a calendar. When isMonthClicked is true,
            // the page marks the day and forwards the date; otherwise the date is reloaded and the
            // whole calendar is rebuilt around the new selection.
            view.setOnDayClickListener((calendarDay, isMonthClicked) -> {
                Calendar calendar = getPresenter().getOnDayChangedCalendar(calendarDay.getTime(), isMonthClicked);
                if (isMonthClicked) {
                    view.setSelection(calendarDay.getTime());
                    onCalendarDayChangeListener.onDayChanged(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
                } else {
                    getPresenter().loadDateAndTime();
                    updateCalendarView();
                }
            });
            // Each page is built from the month at its own position.
            CalendarMonth calendarMonth = calendars[position];
            view.build(calendarMonth.getCalendar());
            ViewPager viewPager = ((ViewPager) container);
            viewPager.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, final Object object) {
            // The click listener is cleared so that a removed page no longer calls the presenter.
            if (object instanceof CalendarView) {
                ((CalendarView) object).setOnDayClickListener(null);
            }
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return calendars.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return calendars[position].getMonthName();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and recreate it.
            return POSITION_NONE;
        }
    }

}
