/*
 * Compound LinearLayout that inflates its own layout into itself and offers a place-name label
 * plus show and hide controls. All three constructors go through init, which looks up the label
 * only when not in the layout editor's edit mode.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

public class LocationReminderBottomPanelView extends LinearLayout {

    private LayoutInflater inflater;
    private TextView tvPlaceName;

    public LocationReminderBottomPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LocationReminderBottomPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocationReminderBottomPanelView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated children are added directly into this view.
        inflater.inflate(R.layout.location_reminder_bottom_panel_view, this, true);
        // In edit mode tvPlaceName stays null, so setTvPlaceName must not be called there.
        if (!isInEditMode())
            initUI();
    }

    private void initUI() {
        tvPlaceName = findViewById(R.id.tv_place_name_label_location_reminder_bottom_panel_view);
    }

    public void setTvPlaceName(String name){
        // Leading and trailing whitespace is trimmed, and name must not be null.
        tvPlaceName.setText(name.trim());
    }

    public void showPanel(){
        setVisibility(VISIBLE);
    }

    public void hidePanel(){
        // INVISIBLE hides the panel but keeps its space in the layout, unlike GONE.
        setVisibility(INVISIBLE);
    }
}
