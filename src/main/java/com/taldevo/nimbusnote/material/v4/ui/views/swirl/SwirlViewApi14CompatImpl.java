/*
 * Shows the fingerprint prompt as a plain ImageView. Each constructor inflates a layout into this
 * LinearLayout and keeps its swirl_view child, and setState turns each SwirlViewCompat state into
 * a visibility or drawable change on that child.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.swirl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;

class SwirlViewApi14CompatImpl extends LinearLayout implements SwirlViewCompat {

    private ImageView swirlView;

    public SwirlViewApi14CompatImpl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SwirlViewApi14CompatImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this layout, so
     * findViewById finds swirl_view straight away.
     */
    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v4_swirl_view_api_compat, this, true);
        swirlView = findViewById(R.id.swirl_view);
    }

    @Override
    public void setState(State state) {
        switch (state) {
            case ON:
                swirlView.setVisibility(View.VISIBLE);
                swirlView.setImageResource(R.drawable.ic_fingerprint_white_48dp);
                break;
            case OFF:
                swirlView.setVisibility(View.INVISIBLE);
                break;
            // Only the drawable changes here, so an ERROR that follows OFF stays invisible until
            // ON makes the view visible again.
            case ERROR:
                swirlView.setImageResource(R.drawable.ic_error_outline_24dp);
                break;
            default:
                break;
        }
    }
}
