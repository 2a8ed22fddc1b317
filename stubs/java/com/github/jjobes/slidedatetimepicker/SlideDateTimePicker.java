/*
 * Stand-in for SlideDateTimePicker (com.github.jjobes:slidedatetimepicker) written for this build:
 * Maven Central does not serve it. Instead of the sliding date and time pages, one dialog shows a
 * date picker above a time picker; OK hands the chosen minute to the listener, Cancel closes it.
 * The views are built in code, so the stand-in needs no resources.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Left unset, 24-hour time stays false here and the clock shows 12-hour time. The library instead
 * follows the device's 24-hour setting when the caller never sets it.
 */
public class SlideDateTimePicker {

    public static final int HOLO_DARK = 1;
    public static final int HOLO_LIGHT = 2;

    private static final String TAG = "SlideDateTimePicker";

    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;
    private final boolean is24HourTime;
    private final int theme;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate != null ? builder.initialDate : new Date();
        is24HourTime = builder.is24HourTime;
        theme = builder.theme;
    }

    public void show() {
        PickerFragment fragment = PickerFragment.newInstance(initialDate, is24HourTime, theme);
        fragment.listener = listener;
        fragment.show(fragmentManager, TAG);
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        private boolean is24HourTime;
        private int theme = HOLO_LIGHT;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    /** The dialog; after the activity is recreated it has no listener and OK only closes it. */
    public static class PickerFragment extends DialogFragment {

        private static final String ARG_TIME = "time";
        private static final String ARG_24_HOUR = "is24Hour";
        private static final String ARG_THEME = "theme";

        SlideDateTimeListener listener;

        static PickerFragment newInstance(Date initialDate, boolean is24HourTime, int theme) {
            Bundle args = new Bundle();
            args.putLong(ARG_TIME, initialDate.getTime());
            args.putBoolean(ARG_24_HOUR, is24HourTime);
            args.putInt(ARG_THEME, theme);
            PickerFragment fragment = new PickerFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        @SuppressWarnings("deprecation")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(args.getLong(ARG_TIME));
            int dialogTheme = args.getInt(ARG_THEME) == HOLO_DARK
                    ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT;
            Context context = getActivity();

            DatePicker datePicker = new DatePicker(context);
            datePicker.setCalendarViewShown(false);
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            TimePicker timePicker = new TimePicker(context);
            timePicker.setIs24HourView(args.getBoolean(ARG_24_HOUR));
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(datePicker);
            column.addView(timePicker);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(column);

            return new AlertDialog.Builder(context, dialogTheme)
                    .setView(scroll)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Without a listener, OK only closes this dialog. The library's show()
                        // throws a NullPointerException when no listener was set.
                        if (listener != null) {
                            Calendar chosen = Calendar.getInstance();
                            chosen.clear();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), timePicker.getMinute());
                            listener.onDateTimeSet(chosen.getTime());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
