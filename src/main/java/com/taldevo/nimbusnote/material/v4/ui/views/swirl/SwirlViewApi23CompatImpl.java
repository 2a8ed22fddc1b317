/*
 * Drives the SwirlView from the swirl library through the SwirlViewCompat contract. Each
 * constructor inflates a layout into this LinearLayout and keeps its swirl_view child, and
 * setState forwards each state to the library state of the same name.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.swirl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;
import com.mattprecious.swirl.SwirlView;

class SwirlViewApi23CompatImpl extends LinearLayout implements SwirlViewCompat {

    private SwirlView swirlView;

    public SwirlViewApi23CompatImpl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SwirlViewApi23CompatImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Attaching the inflated layout to this view lets findViewById find swirl_view straight after
     * inflation.
     */
    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v4_swirl_view_api_compat, this, true);
        swirlView = findViewById(R.id.swirl_view);
    }

    @Override
    public void setState(State state) {
        // Each state maps one-to-one onto the library's state. A null state throws
        // NullPointerException at the switch.
        switch (state) {
            case ON:
                swirlView.setState(SwirlView.State.ON);
                break;
            case OFF:
                swirlView.setState(SwirlView.State.OFF);
                break;
            case ERROR:
                swirlView.setState(SwirlView.State.ERROR);
                break;
            default:
                break;
        }
    }
}
