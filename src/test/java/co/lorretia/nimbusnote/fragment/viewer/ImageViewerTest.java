/*
 * Drives an offline note's attachments screen into the image viewer and checks rotation from end
 * to end. The test attaches a 40 x 20 picture and taps its row. It then starts the viewer from the
 * intent the attachments screen asked to start for a result, and runs the viewer's rotate toolbar
 * action. Finally it checks the new file's decoded size, the new attachment record in the
 * database, and the command list the viewer returns on Back.
 */
package co.lorretia.nimbusnote.fragment.viewer;

import static co.lorretia.note.fragment.attachments.AttachTestSupport.attachPicture;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.fragment;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.offlineNote;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.picture;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.row;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.start;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.tap;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.fragment.attachments.AttachmentsFragment;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * An image attachment opened from the note's attachments, then rotated in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {

    /** The viewer's toolbar action, as a tap on it runs it. */
    static void menuAction(ToolbarLayoutView toolbar, int itemId) {
        // performIdentifierAction returns false when the menu has no item with this id, so a
        // missing rotate action fails here rather than later as a timeout in waitFor.
        assertTrue(toolbar.getToolbar().getMenu().performIdentifierAction(itemId, 0));
    }

    @Test
    public void rotatedImageIsStoredTurned() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow, so every check of these two permissions during the
        // test answers granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        String noteId = offlineNote();
        Intent intent = OnePanelActivity.getStartIntent(app, AttachmentsFragment.class);
        AttachmentsFragment.addExtrasToBaseIntent(intent, noteId, true);
        OnePanelActivity attachments = start(OnePanelActivity.class, intent);
        // The picture is 40 pixels wide and 20 high; a quarter turn must swap these, which the
        // bounds check below relies on.
        AttachmentObj photo = attachPicture(attachments, noteId, picture("whiteboard.png", 40, 20));

        tap(row(attachments.findViewById(R.id.recyclerView), 0));
        // The viewer is started for a result, so peek waits without consuming the request and the
        // next line takes it.
        waitFor("the viewer", () -> shadowOf(attachments).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult viewerIntent = shadowOf(attachments).getNextStartedActivityForResult();
        OnePanelActivity viewer = start(OnePanelActivity.class, viewerIntent.intent);
        ImageViewerFragment screen = fragment(viewer, ImageViewerFragment.class);
        // Before any edit, the viewer shows the attachment's own file.
        assertEquals(photo.getLocalPath(), screen.getCurrImagePath());

        // The rotate item is looked up on the second of the toolbars the host returns for the
        // viewer's panel mode.
        menuAction(viewer.getActualToolbarsByPanelMode(screen.getPanelMode())[1], R.id.menu_action_bar_rotate);
        // Rotation writes a new file, so the current path moving off the original path marks it
        // done.
        waitFor("the rotated image", () -> !screen.getCurrImagePath().equals(photo.getLocalPath()));

        String rotated = screen.getCurrImagePath();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(rotated, size);
        // 40 x 20 turned a quarter gives 20 wide by 40 high.
        assertEquals(20, size.outWidth);
        assertEquals(40, size.outHeight);
        // The turned file is stored as a new attachment of the same note, with its own global id.
        AttachmentObj copy = DaoProvider.getAttachmentObjDao().getAttachmentByLocalPath(rotated);
        assertEquals(noteId, copy.getParentId());
        assertNotEquals(photo.getGlobalId(), copy.getGlobalId());

        // Back finishes the viewer with RESULT_OK, and its result intent lists the edits made,
        // here one rotation.
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        List<?> commands = (ArrayList<?>) shadowOf(viewer).getResultIntent().getSerializableExtra(ImageViewerView.COMMANDS);
        assertEquals(1, commands.size());
    }
}
