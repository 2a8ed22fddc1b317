/*
 * Grid adapter that renders CalendarDay items as styled text cells and tracks one selected cell.
 * getView picks a style by day type, and each styling method except the label one stores that type
 * as the cell's tag. The click handler reads the tag back to restore the previously selected cell
 * before it highlights the new one. The selection lives in a static field shared by all adapter
 * instances, and each click records the day's time in CalendarTools before notifying the caller's
 * listener.
 */
package com.taldevo.norneno.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.lorretia.core.utils.ThemeUtils;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;

public class CalendarAdapter extends BaseAdapter {

    /**
     * Static, so a selection made through one adapter is seen by every other. Only
     * styleSelectedDay, styleCurrentAndSelectedDay and the click handler assign it.
     */
    private static TextView tvSelectedDay;
    private ArrayList<CalendarDay> days;
    private Context context;
    private CalendarView.OnDayClickListener onDayClickListener;
    private CalendarTools calendarTools;
    private LayoutInflater inflater;
    /**
     * These five fields hold resource ids, not resolved values; getColor or getDrawable resolves
     * them each time a cell is styled.
     */
    private int calendarDayCurrentMonthColor;
    private int calendarDayOtherMonthColor;
    private int calendarDayLabelColor;
    private int calendarSelectorToday;
    private int calendarSelectorSelectedDay;

    public CalendarAdapter(Context context, ArrayList<CalendarDay> days, CalendarView.OnDayClickListener onDayClickListener) {
        this.context = context;
        this.days = days;
        this.onDayClickListener = onDayClickListener;
        calendarTools = CalendarTools.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Dark theme picks the dark resources and light theme the light ones. The choice is made
        // once, so it holds for the adapter's whole lifetime.
        boolean theme = ThemeUtils.isDarkTheme();
        calendarDayLabelColor = theme
                ? R.color.calendar_day_label_dark : R.color.calendar_day_label_light;
        calendarDayCurrentMonthColor = theme
                ? R.color.calendar_day_current_month_dark : R.color.calendar_day_current_month_light;

        calendarDayOtherMonthColor = theme
                ? R.color.calendar_day_other_month_dark : R.color.calendar_day_other_month_light;

        calendarSelectorToday = theme
                ? R.drawable.calendar_selector_today_dark : R.drawable.calendar_selector_today_light;

        calendarSelectorSelectedDay = theme
                ? R.drawable.calendar_selector_selected_day_dark : R.drawable.calendar_selector_selected_day_light;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public CalendarDay getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses a recycled cell and its holder when one is given; otherwise it inflates the day
        // layout with no parent and caches the TextView lookup in the row's tag.
        if(rowView == null){
            rowView = inflater.inflate(R.layout.nn_calendar_day_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvDay = rowView.findViewById(R.id.tvDay_nn_calendar_day_item);
            rowView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) rowView.getTag();
        }
        CalendarDay day = days.get(position);
        // A null entry leaves a recycled cell showing whatever it showed before.
        if(day != null){
            switch (day.getType()){
                case CURRENT_AND_SELECTED_DAY:
                    styleCurrentAndSelectedDay(viewHolder.tvDay, CalendarDay.TYPES.CURRENT_AND_SELECTED_DAY);
                    setOnClickListener(viewHolder.tvDay, day, true);
                    break;

                case SELECTED_DAY:
                    styleSelectedDay(viewHolder.tvDay, CalendarDay.TYPES.SELECTED_DAY);
                    setOnClickListener(viewHolder.tvDay, day, true);
                    break;

                case DAY_CURRENT_MONTH:
                    styleDayOfCurrentMonth(viewHolder.tvDay, CalendarDay.TYPES.DAY_CURRENT_MONTH);
                    setOnClickListener(viewHolder.tvDay, day, true);
                    break;

                case CURRENT_DAY_OF_MONTH:
                    styleCurrentDayOfMonth(viewHolder.tvDay, CalendarDay.TYPES.CURRENT_DAY_OF_MONTH);
                    setOnClickListener(viewHolder.tvDay, day, true);
                    break;

                case DAY_OTHER_MONTH:
                    styleDayOfOtherMonth(viewHolder.tvDay, CalendarDay.TYPES.DAY_OTHER_MONTH);
                    // Other-month days also get a listener, but with false, so clicking one does
                    // not paint the selected look.
                    setOnClickListener(viewHolder.tvDay, day, false);
                    break;

                // Labels get neither a click listener nor a type tag here.
                case DAY_LABEL:
                    styleDayLabel(viewHolder.tvDay);
                    break;

                default:break;
            }
            viewHolder.tvDay.setText(day.getDay());
        }
        return rowView;
    }

    /**
     * A click first returns the previous selection to its unselected look, chosen by its type tag,
     * then makes this cell the selection. Example: day 10 is selected (tag SELECTED_DAY) and day
     * 14 is tapped (tag DAY_CURRENT_MONTH). Cell 10 gets the normal background and current-month
     * color, cell 14 turns white on the selected background, and the listener receives (day 14,
     * true). Cell 14's tag still reads DAY_CURRENT_MONTH, so the next click restores it as a
     * normal day.
     */
    private void setOnClickListener(final TextView tvDay, final CalendarDay day, final boolean isCurrentMonth) {
        tvDay.setOnClickListener((v) -> {
            if (tvSelectedDay != null) {
                // The click handler never changes tags, so this is the type the cell was last
                // bound with.
                CalendarDay.TYPES selectedDay = (CalendarDay.TYPES) tvSelectedDay.getTag();
                switch (selectedDay) {
                    case CURRENT_AND_SELECTED_DAY:
                        tvSelectedDay.setTextColor(context.getResources().getColor(calendarDayCurrentMonthColor));
                        tvSelectedDay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_selector_today_light));
                        break;

                    case SELECTED_DAY:
                        tvSelectedDay.setTextColor(context.getResources().getColor(calendarDayCurrentMonthColor));
                        tvSelectedDay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_selector_normal_day_light));
                        break;

                    case DAY_CURRENT_MONTH:
                        tvSelectedDay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_selector_normal_day_light));
                        tvSelectedDay.setTextColor(context.getResources().getColor(calendarDayCurrentMonthColor));
                        break;

                    case CURRENT_DAY_OF_MONTH:
                        tvSelectedDay.setTextColor(context.getResources().getColor(calendarDayCurrentMonthColor));
                        tvSelectedDay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_selector_today_light));
                        break;

                    case DAY_OTHER_MONTH:
                        tvSelectedDay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_selector_normal_day_light));
                        tvSelectedDay.setTextColor(context.getResources().getColor(calendarDayOtherMonthColor));
                        break;

                    // DAY_LABEL, the only type without its own case, falls back to the today look.
                    default:
                        tvSelectedDay.setTextColor(context.getResources().getColor(calendarDayCurrentMonthColor));
                        tvSelectedDay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_selector_today_light));
                        break;
                }
            }
            // This is reassigned even for other-month days, so such a cell is restored on the next
            // click although it was never highlighted.
            tvSelectedDay = tvDay;
            if (isCurrentMonth) {
                tvSelectedDay.setTextColor(context.getResources().getColor(android.R.color.white));
                tvSelectedDay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_selector_selected_day_dark));
            }
            // The time is recorded in CalendarTools before the caller's listener is notified.
            calendarTools.setSelection(day.getTime());
            onDayClickListener.onDayClick(day, isCurrentMonth);
        });
    }

    /**
     * ================================== [STYLING]
     * ============================================================================
     */
    private void styleDayLabel(final TextView tvDay) {
        // Labels are 12sp, against 14sp for day cells, and set only their size and color.
        tvDay.setTextSize(12f);
        tvDay.setTextColor(context.getResources().getColor(calendarDayLabelColor));
    }

    private void styleDayOfOtherMonth(final TextView tvDay, final CalendarDay.TYPES type) {
        tvDay.setTextSize(14f);
        tvDay.setTextColor(context.getResources().getColor(calendarDayOtherMonthColor));
        tvDay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_selector_normal_day_light));
        tvDay.setTypeface(null, Typeface.NORMAL);
        tvDay.setTag(type);
    }

    private void styleDayOfCurrentMonth(final TextView tvDay, final CalendarDay.TYPES type) {
        tvDay.setTextSize(14f);
        tvDay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_selector_normal_day_light));
        tvDay.setTypeface(null, Typeface.BOLD);
        tvDay.setTextColor(context.getResources().getColor(calendarDayCurrentMonthColor));
        tvDay.setTag(type);
    }

    /**
     * Differs from styleDayOfCurrentMonth only in using the theme's today background.
     */
    private void styleCurrentDayOfMonth(final TextView tvDay, final CalendarDay.TYPES type) {
        tvDay.setTextSize(14f);
        tvDay.setBackgroundDrawable(context.getResources().getDrawable(calendarSelectorToday));
        tvDay.setTypeface(null, Typeface.BOLD);
        tvDay.setTextColor(context.getResources().getColor(calendarDayCurrentMonthColor));
        tvDay.setTag(type);
    }

    /**
     * Also records this cell as the selection, so a later click can restore it from its tag.
     */
    private void styleSelectedDay(final TextView tvDay, final CalendarDay.TYPES type) {
        tvSelectedDay = tvDay;
        tvDay.setTextSize(14f);
        tvDay.setTextColor(context.getResources().getColor(android.R.color.white));
        tvDay.setBackgroundDrawable(context.getResources().getDrawable(calendarSelectorSelectedDay));
        tvDay.setTypeface(null, Typeface.BOLD);
        tvDay.setTag(type);

    }

    /**
     * Looks the same as styleSelectedDay; only the tag differs, so the click handler later
     * restores this cell with the today background instead of the normal one.
     */
    private void styleCurrentAndSelectedDay(final TextView tvDay, final CalendarDay.TYPES type) {
            tvSelectedDay = tvDay;
            tvDay.setTextSize(14f);
            tvDay.setTextColor(context.getResources().getColor(android.R.color.white));
            tvDay.setBackgroundDrawable(context.getResources().getDrawable(calendarSelectorSelectedDay));
            tvDay.setTypeface(null, Typeface.BOLD);
            tvDay.setTag(type);
    }

    /**
     * ================================== [/STYLING]
     * =========================================================================
     */

    private static class ViewHolder {
        /**
         * The holder sits in the row view's tag, while this TextView's own tag holds the day type.
         */
        TextView tvDay;
    }
}
