package com.taldevo.nimbusnote.material.v3.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.lorretia.note.fragment.settings.SettingsScreens;

import com.taldevo.nimbusnote.material.v3.fragments.PhoneReminderKeyboardFragment;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older screens run on the support library's AppCompatActivity: one of them opens with its window and toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Test
    public void thePhoneReminderScreenOpensOnItsKeypad() {
        SettingsScreens.startOffline();
        Note note = new Note();
        note.setGlobalId("older-note-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneReminderActivity.class).putExtra("NOTE", note);

        PhoneReminderActivity activity = Robolectric.buildActivity(PhoneReminderActivity.class, intent).setup().get();
        SettingsScreens.idle();

        assertTrue(activity.getFragmentManager().findFragmentById(com.bvblogic.nimbusnote.R.id.fl_container)
                instanceof PhoneReminderKeyboardFragment);
    }
}
