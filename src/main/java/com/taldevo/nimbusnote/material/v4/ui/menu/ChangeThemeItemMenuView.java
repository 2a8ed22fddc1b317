/*
 * Toolbar item holding a dark-theme switch. init sets the switch's starting state and then reports
 * each later toggle to the listener with the switch's checked value.
 */
package com.taldevo.nimbusnote.material.v4.ui.menu;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;

public class ChangeThemeItemMenuView extends LinearLayout {

    public interface OnClickListener {
        void onClick(boolean isChecked);
    }

    public ChangeThemeItemMenuView(Context context) {
        super(context);
        setup();
    }

    public ChangeThemeItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ChangeThemeItemMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup(){

        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_item_change_theme, this, true);
    }


    public void init(boolean isDarkThemeActive, final ChangeThemeItemMenuView.OnClickListener listener){

        final SwitchCompat switchCompat = findViewById(R.id.switch_view);
        // The state is set before the change listener is attached, so the initial value is not
        // reported back as a toggle.
        switchCompat.setChecked(isDarkThemeActive);
        switchCompat.setHighlightColor(getResources().getColor(R.color.white));
        // The callback reads isChecked from the switch rather than the b argument. Both carry the
        // new checked state.
        switchCompat.setOnCheckedChangeListener((compoundButton, b) -> {
            if(listener != null){
                listener.onClick(switchCompat.isChecked());
            }
        });
    }



}
