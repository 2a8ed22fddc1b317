/*
 * Compound toolbar view showing a reminder's date and time in two text views. Each constructor
 * inflates the layout into this view and then binds both text views, so
 * setDateAndTimeInToolbarView works any time after construction.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

public class TimeReminderToolbarView extends LinearLayout {
    private TextView tvDate, tvTime;

    public TimeReminderToolbarView(Context context) {
        super(context);
        setup();
    }

    public TimeReminderToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TimeReminderToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.time_reminder_actionbar_custom_view, this, true);
        initUI();
    }

    private void initUI() {
        tvDate = findViewById(R.id.tv_day_month_time_reminder_custom_view);
        tvTime = findViewById(R.id.tv_hours_minutes_time_reminder_custom_view);
    }

    /**
     * The time comes first and the date second, the reverse of the method name's order. Swapped
     * arguments at a call site would put each value in the other field.
     */
    public void setDateAndTimeInToolbarView(String time, String date) {
        tvTime.setText(time);
        tvDate.setText(date);
    }

}
