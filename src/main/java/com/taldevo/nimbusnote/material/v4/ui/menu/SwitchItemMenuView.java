/*
 * Menu item showing an on/off icon whose state lives in this view. init sets the starting state
 * and icon, and each tap on menu_button flips the state, redraws the icon, then notifies the
 * listener.
 */
package com.taldevo.nimbusnote.material.v4.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;

public class SwitchItemMenuView extends LinearLayout {

    public interface OnClickListener {
        void onClick();
    }

    /**
     * Checked on every tap, so it may be set before or after init.
     */
    private SwitchItemMenuView.OnClickListener onClickListener;

    /**
     * The current on/off value. It has no getter in this class, so the listener is told only that
     * a tap happened.
     */
    private boolean state;

    public SwitchItemMenuView(Context context) {
        super(context);
        setup();
    }

    public SwitchItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SwitchItemMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup(){

        LayoutInflater.from(getContext()).inflate(R.layout.menu_item_switch, this, true);
    }

    private void invalidateIco(){
        ImageButton iButton = findViewById(R.id.menu_button);
        iButton.setImageResource(state ? R.drawable.todo_switch_on : R.drawable.todo_switch_off);
    }

    public void init(final boolean defaultState){

        this.state = defaultState;
        invalidateIco();
        findViewById(R.id.menu_button).setOnClickListener(view -> {
            // The state is flipped and redrawn before the listener runs, so the icon already
            // matches the new state when the listener is called.
            state = !state;
            invalidateIco();

            if(onClickListener != null){
                onClickListener.onClick();
            }

        });
    }

    /**
     * This overload takes the nested listener type rather than View.OnClickListener, so it stores
     * the callback instead of changing the view's own click handling.
     */
    public void setOnClickListener(SwitchItemMenuView.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
