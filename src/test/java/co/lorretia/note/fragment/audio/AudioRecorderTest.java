/*
 * Records an audio attachment into a note and plays it back under Robolectric, with the Microphone
 * shadow writing a short AMR stream when recording starts. record() opens the recorder for a new
 * audio note and builds the recording service from the intent the screen started. It waits until
 * the file has bytes, then presses back, which stops the service and finishes the screen with
 * RESULT_OK once the attachment is saved. play() reopens the recorder on that attachment, presses
 * play and builds the player service it starts. Tests then check the saved attachment, the
 * player's notification, and a player whose file is gone.
 */
package co.lorretia.note.fragment.audio;

import static co.lorretia.note.fragment.attachments.AttachTestSupport.fragment;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.offlineNote;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.start;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import androidx.core.content.FileProvider;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.service.AudioPlayerService;
import co.lorretia.note.service.AudioRecordService;

import com.bvblogic.nimbusnote.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Recording an audio attachment into a note and playing it back, as the attachments screen's
 * microphone button opens the recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class AudioRecorderTest {

    private Application app;
    private String noteId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Each test has its own data folder, while FileProvider keeps the folder roots it first
        // read for the life of the process.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Runs after the cache is cleared, so every file path of this test's note resolves against
        // this test's own data folder.
        noteId = offlineNote();
    }

    private OnePanelActivity openRecorder(String attachmentId, AudioRecorderView.ACTION action) {
        Intent intent = OnePanelActivity.getStartIntent(app, AudioRecorderFragment.class, true);
        // A null id opens a fresh recording; otherwise the overload that names an existing
        // attachment is used.
        if (attachmentId == null) {
            AudioRecorderFragment.addExtrasToBaseIntent(intent, noteId, action);
        } else {
            AudioRecorderFragment.addExtrasToBaseIntent(intent, noteId, attachmentId, action);
        }
        return start(OnePanelActivity.class, intent);
    }

    /** A new audio note: the recorder starts on its own; "done" stops and saves it. */
    private AttachmentObj record() {
        OnePanelActivity recorder = openRecorder(null, AudioRecorderView.ACTION.NEW_AUDIO_NOTE);
        // Robolectric only records a started service, so the test builds one from that same intent
        // and runs its onStartCommand itself.
        Intent recordIntent = shadowOf(app).getNextStartedService();
        assertEquals(AudioRecordService.class.getName(), recordIntent.getComponent().getClassName());
        ServiceController<AudioRecordService> service = Robolectric.buildService(AudioRecordService.class, recordIntent)
                .create().startCommand(0, 1);
        // The file path is built from the attachment id the fragment generated plus the note id;
        // isRunning is the service's static flag.
        waitFor("the recording", () -> AudioRecordService.isRunning
                && new File(AudioRecordService.getFilePath(fragment(recorder, AudioRecorderFragment.class).getCurrentAttachId(), noteId)).length() > 0);

        // Back is the recorder's "done": it asks the service to stop, and the test then destroys
        // the service it built.
        recorder.onBackPressed();
        assertEquals(AudioRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The result code turns OK only once the attachment is saved, so polling it waits for that
        // save.
        waitFor("the saved attachment", () -> shadowOf(recorder).getResultCode() == Activity.RESULT_OK);

        List<AttachmentObj> attachments = DaoProvider.getAttachmentObjDao().getNoteAttachmentsInList(noteId);
        // Exactly one attachment proves the recording was saved once and nothing else was added to
        // the note.
        assertEquals(1, attachments.size());
        return attachments.get(0);
    }

    @Test
    public void recordingBecomesTheNotesAudioAttachment() {
        AttachmentObj audio = record();

        assertEquals("audio", audio.getType());
        // The extension "amr" agrees with the stream header that the Microphone shadow writes.
        assertEquals("amr", audio.getExtension());
        assertTrue(audio.getDisplayName().endsWith(".amr"));
        assertTrue(new File(audio.getLocalPath()).length() > 0);
        assertEquals(1, DaoProvider.getNoteObjDao().get(noteId).getAttachmentsInListCount());
    }

    @Test
    public void playingShowsItsNotification() {
        AttachmentObj audio = record();
        // Gives the file a 3000 ms duration with no preparation delay, so the notification text
        // ends "/00:00:03" and the progress max is 3000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getLocalPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        AudioPlayerService service = play(audio);
        waitFor("the play notification", () -> shadowOf(service).getLastForegroundNotification() != null);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.text_play_audio), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("/00:00:03"));
        assertEquals(3000, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // The service was built by hand, so the test ends it itself.
        service.onDestroy();
    }

    @Test
    public void aMissingRecordingFileLetsThePlayerStop() {
        AttachmentObj audio = record();
        // Deleting the saved file leaves the player nothing to open; the test expects the service
        // to stop itself and clear isRunning.
        new File(audio.getLocalPath()).delete();

        AudioPlayerService service = play(audio);
        waitFor("the player to stop", () -> shadowOf(service).isStoppedBySelf());
        assertFalse(AudioPlayerService.isRunning);
    }

    /** The recorder's play button on that recording, then the player service it starts. */
    private AudioPlayerService play(AttachmentObj audio) {
        OnePanelActivity player = openRecorder(audio.getGlobalId(), AudioRecorderView.ACTION.EDIT_ADD_AUDIO);
        player.findViewById(R.id.iv_play_record_ico_audio_record_activity).performClick();
        Intent playIntent = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), playIntent.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start request.
        return Robolectric.buildService(AudioPlayerService.class, playIntent).create().startCommand(0, 1).get();
    }
}
