/*
 * Each test sends an ACTION_SEND intent to ShareToEditorTransparentActivity on an offline setup
 * and checks what the share leaves behind. Plain text becomes a note that opens in the editor,
 * with the line break kept as <br> in the text and turned into a space in the title. An image
 * file, with opening after sharing turned off, becomes a listed note that holds a copy of the file
 * as an image attachment, and a toast is shown. A file that does not exist ends the share with an
 * error toast.
 */
package co.lorretia.nimbusnote.activities;

import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.app;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.idle;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.note;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.notesList;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.openEditor;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.pageLoads;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.previewImageTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ablack13.bulletor.PageWebView;

import co.lorretia.nimbusnote.fragment.editor.EditNoteFragment;
import co.lorretia.nimbusnote.fragment.editor.EditorTestSupport;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.utils.AppConf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Another app shares into Nimbus Note: ShareToEditorTransparentActivity gets the ACTION_SEND.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class ShareToEditorTest {

    @Before
    public void setUp() {
        EditorTestSupport.startOffline();
    }

    private static Activity share(Intent send) {
        // setup runs create, start and resume, and idle follows so that any work the share queued
        // has run before the checks.
        Activity activity = Robolectric.buildActivity(ShareToEditorTransparentActivity.class, send).setup().get();
        idle();
        return activity;
    }

    @Test
    public void sharedTextBecomesANote() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Call Anna\nat 5");

        Activity sharing = share(send);

        // The share starts the editor rather than showing the note itself, and the editor's intent
        // carries the new note's id.
        Intent opened = shadowOf(sharing).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), opened.getComponent().getClassName());
        String id = opened.getStringExtra(EditNoteFragment.NOTE_GLOBAL_ID_ARG);
        // The note is already stored with the newline as <br> before the editor opens.
        assertEquals("Call Anna<br>at 5", note(id).getText());
        Activity editor = openEditor(opened).get();
        pageLoads(editor);
        editor.onBackPressed();
        // The title is checked only after the editor has been opened and left, and that pass must
        // leave the text unchanged.
        idle();

        assertTrue(notesList().contains(id));
        assertEquals("Call Anna at 5", note(id).getTitle());
        assertEquals("Call Anna<br>at 5", note(id).getText());
    }

    @Test
    public void sharedImageFileBecomesANoteWithThatAttachment() throws IOException {
        // With this setting off, the test checks only a toast and the stored note.
        AppConf.get().setOpenAppAfterSharedInEditor(false);
        File image = new File(app().getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Seven bytes are enough, since only the copy's length is compared below.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));

        share(send);

        assertEquals("Saved in Nimbus Note", ShadowToast.getTextOfLatestToast());
        List<String> listed = notesList();
        // The share makes a single listed note, and the checks below use its id.
        assertEquals(1, listed.size());
        String id = listed.get(0);
        List<AttachmentObj> attachments = DaoProvider.getAttachmentObjDao().getNoteAttachmentsInNote(id);
        assertEquals(1, attachments.size());
        assertEquals("image", attachments.get(0).getType());
        File kept = new File(attachments.get(0).getLocalPath());
        assertEquals(image.length(), kept.length());
        // The note text refers to the attachment through a marker that holds the attachment's
        // global id.
        assertTrue(note(id).getText().contains("#attacheloc:" + attachments.get(0).getGlobalId() + "#"));
        // Tapping the note's image preview opens the stored attachment's path.
        assertEquals(kept.getPath(), previewImageTap(id).getCurrImagePath());
    }

    @Test
    public void aSharedFileThatIsGoneEndsTheShareWithAnError() {
        // This file is never written, so the shared stream points at nothing.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app().getCacheDir(), "gone.pdf")));

        Activity sharing = share(send);

        // The share ends after the failed read rather than during setup, so the test polls for it.
        WorkSpaceTestSupport.waitUntil("the share to end", sharing::isFinishing);
        // The message comes from another module's R class, so the string is checked through its
        // resource id.
        assertEquals(app().getString(com.selvotro.cropper.R.string.text_some_error), ShadowToast.getTextOfLatestToast());
    }
}
