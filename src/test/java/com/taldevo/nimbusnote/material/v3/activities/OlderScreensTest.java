package com.taldevo.nimbusnote.material.v3.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import co.lorretia.note.db.DBHelper;
import co.lorretia.note.fragment.settings.SettingsScreens;

import com.norneno.nimbus_image_viewer.rx.RxImage;
import com.norneno.nimbus_image_viewer.ui.activities.ImageOperationsHolderActivity;
import com.taldevo.image_picker.ui.ImagePickActivity;
import com.taldevo.image_picker.ui.OnebitImgPickerActivity;
import com.taldevo.image_picker.ui.activities.NimbusGalleryActivity;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.fragments.PhoneReminderKeyboardFragment;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.widgets.WidgetAccessControlActivity;
import com.taldevo.nimbusnote.widgets.one_note.OneNoteWidgetTransparentSettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older screens (support-library activities on the 3.x SQLite store) open by their explicit intents.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private Context context;
    private Note note;

    @Before
    public void setUp() {
        SettingsScreens.startOffline();
        context = RuntimeEnvironment.getApplication();
        note = new Note();
        note.setGlobalId("older-note-1");
        ContentValues values = new ContentValues();
        values.put(DBHelper.NOTE_GLOBAL_ID, note.getGlobalId());
        values.put(DBHelper.NOTE_TITLE, "Older note");
        App.getDBOperation().updateNote(values, 0);
    }

    private Intent intent(Class<?> cls) {
        return new Intent(context, cls).putExtra("NOTE", note).putExtra("note_global_id", note.getGlobalId());
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        SettingsScreens.idle();
        return activity;
    }

    @Test
    public void everyOlderScreenOpens() {
        List<Intent> intents = new ArrayList<>(Arrays.asList(intent(NoteInfoActivity.class), intent(TimeReminderActivity.class),
                intent(PhoneReminderActivity.class), intent(PlaceReminderActivity.class),
                intent(ChangePlaceMapActivity.class), intent(ChangeTagsActivity.class), intent(PainterActivity.class),
                intent(AttachementsActivity.class).setAction("com.bvblogic.nimbusnote.activities.attachementsactivity.EDIT_ATTACHEMENTS"),
                intent(AudioRecordActivity.class).setAction("com.bvblogic.nimbusnote.activities.audiorecordactivity.ADD_AUDIO_ATTACHEMENT"), intent(OneNoteWidgetTransparentSettingActivity.class),
                intent(OnebitImgPickerActivity.class), intent(NimbusGalleryActivity.class),
                ImageOperationsHolderActivity.getIntent(context, "image.jpg", RxImage.OPERATION.EDIT),
                intent(ImagePickActivity.class).putExtra("type_arg", 912),
                intent(WidgetAccessControlActivity.class).setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_NOTE")
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)));
        // 101 and 108 are the 3.x notes list, whose host is the 3.x MainActivity (not in the tree)
        for (int fragment : new int[]{102, 103, 105, 106, 107, 109, 110, 111}) {
            intents.add(intent(PhoneStubActivity.class).putExtra("current_fragment", fragment));
        }
        for (Intent intent : intents) {
            Activity activity = open(classOf(intent), intent);
            assertFalse(intent.toString(), activity.isFinishing());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void thePhoneReminderScreenOpensOnItsKeypad() {
        PhoneReminderActivity activity = open(PhoneReminderActivity.class, intent(PhoneReminderActivity.class));

        assertTrue(activity.getFragmentManager().findFragmentById(com.bvblogic.nimbusnote.R.id.fl_container)
                instanceof PhoneReminderKeyboardFragment);
    }
}
