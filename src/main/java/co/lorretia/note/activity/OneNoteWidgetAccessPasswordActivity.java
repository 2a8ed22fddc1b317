package co.lorretia.note.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.lorretia.note.app.App;

import com.bvblogic.nimbusnote.R;

public class OneNoteWidgetAccessPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_stub_material);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is true only while this activity is started; onStop clears it.
        App.setFirstAppStartedAfterClose(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.setFirstAppStartedAfterClose(false);
    }
}
