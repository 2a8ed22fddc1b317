/*
 * Overlay screen that sets the one-note widget's opacity with a 0–255 slider placed over the
 * widget's own position. onCreate finds the views, wires the touch and slider listeners, reads the
 * widget's saved bounds from preferences, then sizes and places a container to match them before
 * showing the stored value. The value is written to preferences, and an update broadcast is sent,
 * when the user lifts off the slider and again when the screen stops. A touch outside the
 * container closes the screen.
 */
package com.taldevo.nimbusnote.widgets.one_note;

import ablack13.blackhole_core.mvp.BaseBHActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.core.utils.AppPreferences;

public class OneNoteWidgetTransparentSettingActivity extends AppCompatActivity {

    /**
     * Sized and placed to match the widget's rectangle; touches on it are swallowed so they never
     * reach the root.
     */
    private LinearLayout llContainer;
    /**
     * Full-screen root; any touch that reaches it closes the screen.
     */
    private LinearLayout llRootContainer;
    private SeekBar seekBar;
    /**
     * Widget edges in pixels, read from preferences, or 0 when nothing is stored.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;
    private int widgetVisibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseBHActivity.installSupportViews(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_transparent_one_note_widget);

        initUI();

        initListeners();

        getRectBounds();

        setContainerSize();
        // Runs after initUI has raised the max to 255; under the SeekBar's default max of 100, a
        // stored value such as 200 would be clamped.
        setSeekProgress(getWidgetVisibility());
    }

    /**
     * Defaults to 255, the slider maximum, when nothing has been saved yet.
     */
    private int getWidgetVisibility() {

        return App.getAppPreferences().getInt("note_one_widget_visibility", 255);
    }

    /**
     * Stores the slider value, then broadcasts the update action so the widgets redraw with it.
     */
    private void setWidgetVisibility() {
        App.getAppPreferences().putInt("note_one_widget_visibility", getSeekProgress());
        Intent intent = new Intent();
        intent.setAction("com.bvblogic.nimbusnote.widget.UPDATE_ALL_WIDGET");
        sendBroadcast(intent);
    }

    private void setSeekProgress(int progress) {
        seekBar.setProgress(progress);
    }

    private int getSeekProgress() {
        return seekBar.getProgress();
    }

    private void initUI() {

        getSupportActionBar().hide();

        llContainer = findViewById(R.id.ll_container);
        llRootContainer = findViewById(R.id.ll_root_container);
        seekBar = findViewById(R.id.seek_progress);
        seekBar.setMax(255);
    }

    private void initListeners() {
        // consume touches on the widget area so they don't close the screen
        llContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        llRootContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes with no exit animation, because overridePendingTransition(0, 0) follows
                // the finish call.
                OneNoteWidgetTransparentSettingActivity.this.finish();
                overridePendingTransition(0, 0);
                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving only when the drag ends avoids a preference write and a broadcast for
                // every progress step.
                setWidgetVisibility();
            }
        });
    }

    private void getRectBounds() {
        AppPreferences appPreferences = App.getAppPreferences();
        left = appPreferences.getInt("RECT_LEFT", 0);
        right = appPreferences.getInt("RECT_RIGHT", 0);
        top = appPreferences.getInt("RECT_TOP", 0);
        bottom = appPreferences.getInt("RECT_BOTTOM", 0);
    }

    /**
     * Example: left 100, right 500, top 300 and bottom 600 give a 400 x 300 container at left
     * margin 100, with a top margin of 300 minus what getRealPixelsFromDp returns for 25. Bounds
     * that were never stored give a 0 x 0 container.
     */
    private void setContainerSize() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContainer.getLayoutParams();
        params.width = right - left;
        params.height = bottom - top;
        params.leftMargin = left;
        params.topMargin = top - DeviceUtils.getRealPixelsFromDp(this, 25);
        llContainer.setLayoutParams(params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also saves whenever the screen stops, so the last slider value is kept however the
        // screen was left.
        setWidgetVisibility();
    }
}
