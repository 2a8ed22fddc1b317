/*
 * Drives a note's attachments screen under Robolectric. Setup grants the media, camera and
 * microphone permissions, creates an offline account with one saved note, and opens the
 * attachments screen for that note inside a one-panel activity. Tests then act through the
 * screen's buttons, or call its presenter directly. Afterwards they read the list's first row, the
 * attachment table and the presenter's flags. Pictures are attached through the shared
 * file-chooser helper, which returns only after the list has grown by one row.
 */
package co.lorretia.note.fragment.attachments;

import static co.lorretia.note.fragment.attachments.AttachTestSupport.fragment;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.idle;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.offlineNote;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.picture;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.row;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.start;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.fragment.audio.AudioRecorderFragment;
import co.lorretia.note.utils.validation.SizeFormat;

import com.bvblogic.nimbusnote.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A note's attachments screen, opened as the note preview opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsFragmentTest {

    /**
     * What SDK 35 grants an app that targets 34 when photos and videos are allowed (one dialog); it refuses the storage
     * ones, and music and audio (the other dialog) stay refused.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    /**
     * Global id of the note made in setup; every attach, lookup and trash call below is keyed by
     * it.
     */
    private String noteId;
    private OnePanelActivity activity;
    /**
     * Kept so tests can call the presenter directly, skipping the snackbar and rename dialog that
     * would normally drive it.
     */
    private AttachmentsFragment screen;
    private RecyclerView list;

    @Before
    public void openAttachments() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so each add button starts its picker at once; the last test denies
        // these two again to reach the permission request.
        shadowOf(app).grantPermissions(MEDIA);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        noteId = offlineNote();
        Intent intent = OnePanelActivity.getStartIntent(app, AttachmentsFragment.class);
        AttachmentsFragment.addExtrasToBaseIntent(intent, noteId, true);
        activity = start(OnePanelActivity.class, intent);
        screen = fragment(activity, AttachmentsFragment.class);
        list = activity.findViewById(R.id.recyclerView);
    }

    /**
     * The helper has already waited for the new row and checked that the note's attachments are
     * all downloaded; only the id is needed here.
     */
    private String attachPicture(File picture) {
        return AttachTestSupport.attachPicture(activity, noteId, picture).getGlobalId();
    }

    /**
     * Reads row 0 only, which is enough because each test attaches a single picture; row() lays
     * the list out first so that row exists as a view.
     */
    private String rowText(int id) {
        return ((TextView) row(list, 0).findViewById(id)).getText().toString();
    }

    @Test
    public void pictureFileIsListedWithItsSize() {
        File picture = picture("receipt.png", 40, 20);
        String id = attachPicture(picture);

        // The display name "receipt.png" is split across two views: "receipt" in the title and
        // ".png" in the extension.
        assertEquals("receipt", rowText(R.id.text));
        assertEquals(".png", rowText(R.id.extension));
        // The subtext is the PNG's byte length run through the same formatter, and the stored size
        // must equal that same length.
        assertEquals(SizeFormat.humanReadableFileByteCount(picture.length()), rowText(R.id.subtext));
        AttachmentObj attachment = DaoProvider.getAttachmentObjDao().get(id);
        assertEquals(picture.length(), attachment.getSize());
        assertTrue(new File(attachment.getLocalPath()).isFile());
    }

    @Test
    public void renamedAttachmentKeepsItsExtension() {
        String id = attachPicture(picture("receipt.png", 40, 20));

        // The list refreshes off the main thread, so the row is polled; it shows "Taxi" while the
        // table keeps the full "Taxi.png".
        screen.getPresenter().renameAttach(id, "Taxi.png");
        waitFor("the new name in the list", () -> "Taxi".equals(rowText(R.id.text)));

        assertEquals("Taxi.png", DaoProvider.getAttachmentObjDao().get(id).getDisplayName());
    }

    @Test
    public void trashedAttachmentLeavesTheNote() {
        String id = attachPicture(picture("receipt.png", 40, 20));

        // The delete snackbar moves it to the trash when shown and erases it when it times out.
        screen.getPresenter().moveAttachToTrash(id);
        // Moving to the trash empties the list at once, and the screen then shows its
        // no-attachments placeholder.
        waitFor("the empty list", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_attachments_container).getVisibility());
        // Erasing leaves the row for the sync that removes it from the service.
        screen.getPresenter().eraseAttachFromTrash(id);
        idle();

        // After erasing, the note lists no attachments, and the presenter reports that the
        // attachments changed.
        assertTrue(DaoProvider.getAttachmentObjDao().getNoteAttachmentsInList(noteId).isEmpty());
        assertTrue(screen.getPresenter().isAttachmentsChanged());
    }

    @Test
    public void eachAddButtonStartsItsPickerOnceMediaIsAllowed() {
        // Paired by index with pickers: gallery expects the image capture action, voice the
        // recorder fragment, file the chooser, and video the video capture action.
        int[] buttons = {R.id.iv_insert_photo_from_gallery_attachments_activity, R.id.iv_insert_voice_file_attachments_activity,
                R.id.iv_insert_file_attachments_activity, R.id.iv_insert_video_attachments_activity};
        String[] pickers = {MediaStore.ACTION_IMAGE_CAPTURE, AudioRecorderFragment.class.getName(), Intent.ACTION_CHOOSER,
                MediaStore.ACTION_VIDEO_CAPTURE};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            idle();
            Intent started = shadow.getNextStartedActivityForResult().intent;
            // The recorder opens as a fragment inside a one-panel activity, so its intent names it
            // in this extra; for the system pickers the extra is null and the action is compared
            // instead.
            String picker = started.getStringExtra("fragment_class_name_arg");
            assertEquals(pickers[i], picker != null ? picker : started.getAction());
        }

        // The user refuses photos and videos in the system's dialog: nothing more starts.
        shadowOf(activity.getApplication()).denyPermissions(MEDIA);
        // With media denied, the gallery button starts the system's permission request instead of
        // the camera.
        activity.findViewById(buttons[0]).performClick();
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The request names exactly the two media permissions, in the same order as MEDIA.
        assertEquals(Arrays.asList(MEDIA), Arrays.asList(names));
        // Answers the request with both permissions refused, as the system dialog would return
        // them.
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, -1})); // PERMISSION_DENIED
        idle();
        // Nothing further is queued, so the camera never starts after the refusal.
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
