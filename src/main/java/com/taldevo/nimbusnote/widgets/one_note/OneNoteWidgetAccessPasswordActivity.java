/*
 * Activity that shows a stub layout and keeps the App first-started-after-close flag true while it
 * is visible. The flag is set in onStart and cleared in onStop.
 */
package com.taldevo.nimbusnote.widgets.one_note;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;

public class OneNoteWidgetAccessPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_stub_material);
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.setFirstAppStartedAfterClose(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hidePasswordDialog();
        App.setFirstAppStartedAfterClose(false);
    }

    private void hidePasswordDialog() {
    }
}
