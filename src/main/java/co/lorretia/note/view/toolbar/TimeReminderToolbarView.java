/*
 * Shows a reminder's date and time as two text fields inside a toolbar layout. Every constructor
 * inflates the layout and looks up both fields, so callers only pass ready-made strings.
 */
package co.lorretia.note.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

public class TimeReminderToolbarView extends LinearLayout {
    private TextView tvDate;
    private TextView tvTime;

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
        // Passing this as the root attaches the inflated children to this LinearLayout, which is
        // why findViewById finds them right after.
        inflate(getContext(), R.layout.time_reminder_actionbar_custom_view, this);
        initUI();
    }

    private void initUI() {
        tvDate = findViewById(R.id.tv_day_month_time_reminder_custom_view);
        tvTime = findViewById(R.id.tv_hours_minutes_time_reminder_custom_view);
    }

    /**
     * Time comes first, then date; both strings are shown exactly as given, with no formatting
     * here.
     */
    public void setDateAndTimeInToolbarView(String time, String date) {
        tvTime.setText(time);
        tvDate.setText(date);
    }
}
