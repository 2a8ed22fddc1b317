/*
 * Inflates a popup layout into itself and keeps its text view, so callers can change the displayed
 * text.
 */
package com.taldevo.nimbusnote.material.v4.views.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

public class AudioRecordPopupView extends LinearLayout {

    private TextView textView;

    public AudioRecordPopupView(Context context) {
        super(context);
        setup();
    }

    public AudioRecordPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public AudioRecordPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.v4_popup_view_audio_record, this, true);
        // Every constructor runs this, so setText works only if the inflated layout has a view
        // with id text.
        textView = findViewById(R.id.text);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
