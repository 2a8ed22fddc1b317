/*
 * A RelativeLayout subclass that only passes the context to its parent.
 */
package com.taldevo.nimbusnote.material.v4.views.audio;

import android.content.Context;
import android.widget.RelativeLayout;

public class AudioRecordButtonView extends RelativeLayout {

    public AudioRecordButtonView(Context context) {
        super(context);
    }
}
