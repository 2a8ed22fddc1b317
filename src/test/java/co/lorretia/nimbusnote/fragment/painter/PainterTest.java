/*
 * Drives the whole flow of replacing a note's picture with a drawing. The test opens the image
 * viewer in edit mode on a 40 × 20 picture of an offline note, picks the third row of the Replace
 * dialog, and starts the painter from the intent the viewer recorded. It draws a horizontal
 * stroke, accepts the insert dialog on back, and hands the painter's result intent back to the
 * viewer by hand. Robolectric records started activities and results without delivering them, so
 * each hop is replayed through start and receiveResult. The test then checks the stored
 * attachment, the saved pixels, and the command list the viewer returns when it closes.
 */
package co.lorretia.nimbusnote.fragment.painter;

import static co.lorretia.note.fragment.attachments.AttachTestSupport.fragment;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.idle;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.offlineNote;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.picture;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.start;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerFragment;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerView;
import co.lorretia.nimbusnote.views.painter.DrawView;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A note's picture replaced by a drawing: the viewer's "Replace with > Paint", a stroke drawn in
 * the painter, "insert into the note", and the drawing becomes the note's image attachment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterTest {

    /**
     * Sends one continuous touch gesture along row y. For 20 to 300 that is a DOWN at x 20, MOVEs
     * at 30, 40 … 300 (28 events, each stamped t + x), and an UP at 300 with time t + 1000. All of
     * them share the down time t, so the view treats them as a single stroke.
     */
    private static void stroke(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The loop stops at toX only when toX − fromX is a multiple of 10; otherwise the last MOVE
        // falls short and the UP jumps to toX.
        for (float x = fromX + 10; x <= toX; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP finishes the path, so the stroke is part of the drawing before back is pressed.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void drawingIsAttachedToTheNote() {
        Application app = RuntimeEnvironment.getApplication();
        String noteId = offlineNote();
        // A real 40 × 20 image file is needed so that, after the replace, the viewer's current
        // path can be told apart from this one.
        File photo = picture("photo.png", 40, 20);
        Intent viewerIntent = OnePanelActivity.getStartIntent(app, ImageViewerFragment.class);
        // EDIT mode gives the viewer its Replace action. This single picture is both the current
        // image and the whole list.
        ImageViewerFragment.Companion.addExtrasForBaseIntent(viewerIntent, ImageViewerView.MODE.EDIT, noteId,
                photo.getAbsolutePath(), Collections.singletonList(photo.getAbsolutePath()), null);
        OnePanelActivity viewer = start(OnePanelActivity.class, viewerIntent);
        ImageViewerFragment viewerScreen = fragment(viewer, ImageViewerFragment.class);

        // "Replace" in the toolbar, then "Paint" in the list it shows.
        assertTrue(viewer.getActualToolbarsByPanelMode(viewerScreen.getPanelMode())[1].getToolbar().getMenu()
                .performIdentifierAction(R.id.menu_action_bar_replace, 0));
        // A RecyclerView creates its row views only during layout, so the dialog's list is
        // measured and laid out by hand before its third row (index 2, Paint in the comment above)
        // can be clicked.
        MaterialDialog replaceWith = (MaterialDialog) ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView choices = replaceWith.getRecyclerView();
        choices.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 400, 600);
        choices.getChildAt(2).performClick();
        idle();

        // The painter was only recorded as started for a result, so it is built here from that
        // same intent.
        ShadowActivity.IntentForResult painterIntent = shadowOf(viewer).getNextStartedActivityForResult();
        OnePanelActivity painter = start(OnePanelActivity.class, painterIntent.intent);
        DrawView canvas = painter.findViewById(R.id.drawView);
        stroke(canvas, 20, 300, 100);

        // Back from the painter raises the insert dialog; its positive button saves the drawing
        // and finishes with RESULT_OK and the intent checked below.
        painter.onBackPressed();
        MaterialDialog insert = (MaterialDialog) ShadowDialog.getLatestDialog();
        insert.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(painter).getResultCode());
        Intent drawing = shadowOf(painter).getResultIntent();

        // The painter's result is delivered to the viewer with the original request intent, so the
        // viewer matches it to its pending request.
        shadowOf(viewer).receiveResult(painterIntent.intent, Activity.RESULT_OK, drawing);
        // The viewer swaps its current image path once the drawing has been saved, which is the
        // signal that the replace has finished.
        waitFor("the drawing in the viewer", () -> !viewerScreen.getCurrImagePath().equals(photo.getAbsolutePath()));

        // The new path must resolve to an attachment of this note of type image, found by local
        // path.
        AttachmentObj attachment = DaoProvider.getAttachmentObjDao().getAttachmentByLocalPath(viewerScreen.getCurrImagePath());
        assertNotNull(attachment);
        assertEquals(noteId, attachment.getParentId());
        assertEquals("image", attachment.getType());
        // All of the note's attachments must count as downloaded, or the note would not open in
        // its preview offline.
        assertTrue("the note opens in its preview offline", DaoProvider.getAttachmentObjDao().checkIfAllNoteAttachmentsAreDownloaded(noteId));
        Bitmap saved = BitmapFactory.decodeFile(attachment.getLocalPath());
        // (150, 100) lies inside the stroke's x range 20..300 on its row y = 100, and (150, 300)
        // is 200 px below it, where no stroke was drawn.
        assertTrue("the stroke is dark", Color.red(saved.getPixel(150, 100)) < 60);
        assertTrue("the paper is white", Color.red(saved.getPixel(150, 300)) > 200);

        // On back the viewer reports its edits in the COMMANDS extra; the single replace must
        // produce exactly one command.
        viewer.onBackPressed();
        List<?> commands = (ArrayList<?>) shadowOf(viewer).getResultIntent().getSerializableExtra(ImageViewerView.COMMANDS);
        assertEquals(1, commands.size());
    }
}
