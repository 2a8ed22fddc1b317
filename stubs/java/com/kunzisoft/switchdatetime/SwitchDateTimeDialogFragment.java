/*
 * Stand-in for SwitchDateTimePicker (com.github.Kunzisoft:Android-SwitchDateTimePicker) written for
 * this build: Maven Central does not serve it. Instead of the switching date and time pages, the
 * dialog shows a date picker above a time picker, with the title and the two button labels given to
 * newInstance. Both buttons hand the date on the pickers to the listener. The views are built in
 * code, so the stand-in needs no resources.
 */
package com.kunzisoft.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    private static final String ARG_LABEL = "label";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_TIME = "time";
    private static final String ARG_24_HOURS = "is24Hours";

    /** Receives the date on the pickers when a button is pressed. */
    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    private OnButtonClickListener onButtonClickListener;

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        Bundle args = new Bundle();
        args.putString(ARG_LABEL, label);
        args.putString(ARG_POSITIVE, positiveButton);
        args.putString(ARG_NEGATIVE, negativeButton);
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The date and time the pickers start at; now when none is set. */
    public void setDefaultDateTime(Date date) {
        arguments().putLong(ARG_TIME, date.getTime());
    }

    public void set24HoursMode(boolean is24HoursMode) {
        arguments().putBoolean(ARG_24_HOURS, is24HoursMode);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    private Bundle arguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = arguments();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(args.getLong(ARG_TIME, System.currentTimeMillis()));
        Context context = getActivity();

        DatePicker datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(args.getBoolean(ARG_24_HOURS));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(datePicker);
        column.addView(timePicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(scroll)
                .setPositiveButton(args.getString(ARG_POSITIVE), (dialog, which) -> {
                    if (onButtonClickListener != null) {
                        onButtonClickListener.onPositiveButtonClick(chosenDate(datePicker, timePicker));
                    }
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE), (dialog, which) -> {
                    if (onButtonClickListener != null) {
                        onButtonClickListener.onNegativeButtonClick(chosenDate(datePicker, timePicker));
                    }
                });
        String label = args.getString(ARG_LABEL);
        if (!TextUtils.isEmpty(label)) {
            builder.setTitle(label);
        }
        return builder.create();
    }

    private static Date chosenDate(DatePicker datePicker, TimePicker timePicker) {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        return chosen.getTime();
    }
}
