/*
 * Shows a month calendar where the user picks a day, and reports the picked day to the host
 * activity. newInstance stores the starting month in the arguments, onCreate reads it back,
 * onCreateView finds the calendar view, and onActivityCreated calls refreshCalendar, which needs
 * both. The fragment lifecycle runs those steps in that order, so both values are set before
 * refreshCalendar is called. The host activity must implement OnCalendarDayChangeListener, which
 * onAttach enforces and onDetach releases.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bvblogic.nimbusnote.R;
import com.taldevo.norneno.calendar.CalendarDay;
import com.taldevo.norneno.calendar.CalendarMonth;
import com.taldevo.norneno.calendar.CalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TimeReminderCalendarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TimeReminderCalendarFragment extends Fragment {
    /**
     * Arguments key under which newInstance stores the month and onCreate reads it back.
     */
    private static final String CURR_DATE = "curr_date";

    /**
     * Month the calendar is built from; it is set only in onCreate, from the arguments.
     */
    private CalendarMonth currentDate;

    private View rootView;
    private CalendarView calendarView;

    /**
     * The host activity, held from onAttach until onDetach; the day-click handler reports through
     * it.
     */
    private OnCalendarDayChangeListener calendarDayChangeListener;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment TimeReminderCalendarFragment.
     */
    public static TimeReminderCalendarFragment newInstance(CalendarMonth currDate) {
        TimeReminderCalendarFragment fragment = new TimeReminderCalendarFragment();
        Bundle args = new Bundle();
        // CalendarMonth goes in as a Serializable inside the arguments bundle, so it is still
        // there when the fragment is recreated from its arguments.
        args.putSerializable(CURR_DATE, currDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentDate = (CalendarMonth) getArguments().getSerializable(CURR_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_nncalendar, container, false);
        initUI(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        calendarView = rootView.findViewById(R.id.nn_calendar_fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here means a host activity that lacks the interface fails as soon as it
        // attaches, not on the first day click.
        if (!(activity instanceof OnCalendarDayChangeListener)){
            throw new Fragment.InstantiationException("Activity"+activity.getClass().getName()+" must implement OnCalendarDayChangeListener interface" , new Exception());
        }
        calendarDayChangeListener = (OnCalendarDayChangeListener)activity;
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps the fragment from holding the activity after it detaches.
        calendarDayChangeListener = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshCalendar();
    }

    public void refreshCalendar() {
        // Calling this again replaces the click listener and rebuilds the calendar from
        // currentDate.
        calendarView.setOnDayClickListener(new CalendarView.OnDayClickListener() {
            @Override
            public void onDayClick(CalendarDay selectedCalendarDay, boolean isLongClick) {
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.setTime(new Date(selectedCalendarDay.getTime()));
                // Rebuilding from year, month and day drops the time of day, so any click on a
                // given day yields midnight of that day.
                Calendar selectedDateCalendar = new GregorianCalendar(selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH), selectedCal.get(Calendar.DAY_OF_MONTH));
                calendarView.setSelection(selectedCalendarDay.getTime());
                Log.d("refreshCalendar", "selected day: " + selectedDateCalendar.get(Calendar.DAY_OF_MONTH)+" " +selectedDateCalendar.get(Calendar.MONTH)+" " + selectedDateCalendar.get(Calendar.YEAR));
                // The month comes from Calendar.MONTH and is zero-based: a click on the 5th of the
                // third month calls onDayChanged(5, 2, year).
                calendarDayChangeListener.onDayChanged(selectedDateCalendar.get(Calendar.DAY_OF_MONTH), selectedDateCalendar.get(Calendar.MONTH), selectedDateCalendar.get(Calendar.YEAR));
            }
        });
        calendarView.build(currentDate.getCalendar());
    }

    public interface OnCalendarDayChangeListener {
        /**
         * Implementations receive the day of month, the month and the full year, in that order,
         * with the month zero-based.
         */
        void onDayChanged(int DD, int MM, int YYYY);
    }
}
