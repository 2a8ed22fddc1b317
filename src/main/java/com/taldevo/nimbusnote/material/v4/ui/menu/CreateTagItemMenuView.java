/*
 * Menu item that inflates a create-tag layout into itself. init wires only the inner menu_button,
 * not the whole item, to the listener.
 */
package com.taldevo.nimbusnote.material.v4.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;

public class CreateTagItemMenuView extends LinearLayout {

    public interface OnClickListener {
        void onClick();
    }

    public CreateTagItemMenuView(Context context) {
        super(context);
        setup();
    }

    public CreateTagItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CreateTagItemMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup(){

        LayoutInflater.from(getContext()).inflate(R.layout.menu_item_create_tag, this, true);
    }

    public void init(final TodoItemMenuView.OnClickListener listener){

        // A null listener means taps are ignored. Calling init again replaces the previous click
        // handler on menu_button.
        findViewById(R.id.menu_button).setOnClickListener(view -> {
            if(listener != null){
                listener.onClick();
            }
        });
    }
}
