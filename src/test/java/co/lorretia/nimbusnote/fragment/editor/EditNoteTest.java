/*
 * Robolectric tests of the note editor after an offline start. EditorTestSupport creates a
 * temporary note, opens EditNoteActivity on it and waits for its page to load. The tests type a
 * title and body into the page, press back, and then check the stored note and the notes list.
 * They cover saving and restarting, an empty new note, favourite and colour from the toolbar menu,
 * permission prompts for camera and audio, paste, and photo and video notes whose capture result
 * is fed back to the activity. The answers helper takes the place of the system permission screen:
 * it reads the request intent and replies with a result.
 */
package co.lorretia.nimbusnote.fragment.editor;

import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.cameraTakes;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.idle;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.listed;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.newTempNote;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.note;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.notesList;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.openEditor;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.page;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.pageLoads;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.types;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.picture;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.previewImageTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;

import ablack13.bulletor.PageWebView;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.nimbusnote.activities.EditNoteActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.fragment.audio.AudioRecorderFragment;

import com.bvblogic.nimbusnote.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The note editor as the notes list opens it, on its own page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PageWebView.class)
public class EditNoteTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh offline setup.
        EditorTestSupport.startOffline();
    }

    @Test
    public void newNoteIsSavedWithItsTitleAndTextOnLeaving() {
        // A temporary note is not in the list until the editor saves it.
        String id = newTempNote();
        assertFalse(notesList().contains(id));
        Activity editor = openEditor(id).get();
        // typing goes through the page, so each test waits for it to load first.
        pageLoads(editor);

        types(editor, "Shopping", "<div>milk and bread</div>");
        editor.onBackPressed();
        // Saving on back runs through posted work, so the looper is drained before the note is
        // read.
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(notesList().contains(id));
        assertEquals("Shopping", note(id).getTitle());
        assertEquals("<div>milk and bread</div>", note(id).getText());
    }

    @Test
    public void changedTextOfANoteStaysAfterRestart() {
        String id = newTempNote();
        Activity first = openEditor(id).get();
        pageLoads(first);
        types(first, "Plan", "<div>old</div>");
        first.onBackPressed();
        idle();

        Activity editor = openEditor(id).get();
        // The second opening shows the body from the first save before anything is typed, so that
        // save reached storage.
        assertEquals("<div>old</div>", pageLoads(editor));
        assertEquals("Plan", page(editor).run("title.value"));
        types(editor, "Plan", "<div>new</div>");
        editor.onBackPressed();
        idle();
        // The note is read after a restart, so the values must come from stored data.
        EditorTestSupport.restart();

        assertEquals("<div>new</div>", note(id).getText());
        assertEquals("Plan", note(id).getTitle());
    }

    @Test
    public void aYoutubeLinkWithItsSchemeOpensAsWritten() {
        String body = "<iframe src=\"https://www.youtube.com/embed/abc\"></iframe>";
        String id = newTempNote();
        // The embed is stored as the note's body through the preview's update path.
        DaoProvider.getNoteObjDao().updateNoteContentFromPreviewI(id, body);
        Activity editor = openEditor(id).get();

        // The page shows the stored body unchanged, so the link's scheme is not rewritten.
        assertEquals(body, pageLoads(editor));
    }

    @Test
    public void leavingANewEmptyNoteAddsNothing() {
        // The list size is taken before the temporary note exists.
        int before = notesList().size();
        String id = newTempNote();
        Activity editor = openEditor(id).get();
        pageLoads(editor);

        editor.onBackPressed();
        idle();

        assertTrue(editor.isFinishing());
        // Leaving without typing discards the temporary note completely, so the list size stays as
        // it was.
        assertNull(note(id));
        assertEquals(before, notesList().size());
    }

    @Test
    public void favouriteAndColourChosenInTheEditorAreKeptOnTheNote() {
        String id = newTempNote();
        EditNoteActivity editor = openEditor(id).get();
        pageLoads(editor);
        // For standalone mode the editor's menu is on the first toolbar of the pair.
        Menu menu = ((ActualToolbarsInteraction) editor)
                .getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0].getToolbar().getMenu();

        menu.performIdentifierAction(R.id.menu_action_bar_add_to_favorite, 0);
        idle();
        menu.performIdentifierAction(R.id.menu_action_bar_note_color, 0);
        idle();
        // The colour picker appears as the latest dialog once the colour item has run.
        Dialog colours = ShadowDialog.getLatestDialog();
        colours.findViewById(R.id.btnColorRed).performClick();
        idle();
        types(editor, "Red", "<div>red</div>");
        editor.onBackPressed();
        idle();

        assertTrue(note(id).isFavorite());
        // The note keeps the colour value the red button sets.
        assertEquals("ED5454", note(id).getColor());
        assertFalse(colours.isShowing());
        // After the note is marked favourite, the add-to-favourite item is hidden.
        assertFalse(menu.findItem(R.id.menu_action_bar_add_to_favorite).isVisible());
        assertTrue(notesList().contains(id));
    }

    /** The system's permission dialog asks for this one permission and the user answers it. */
    private static void answers(Activity editor, String permission, boolean allow) {
        ShadowActivity shadow = shadowOf(editor);
        // A permission request shows up as an activity started for a result, so its intent holds
        // the requested names.
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Only the one expected permission may be asked for.
        assertEquals(Arrays.asList(permission), Arrays.asList(names));
        if (allow) {
            // Granting before the reply means any permission check the editor makes after the
            // reply sees the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // The reply carries the same names and one result code per name, in the form Activity
        // expects from the permission screen.
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{allow ? 0 : -1})); // GRANTED : DENIED
        idle();
    }

    @Test
    public void cameraAndRecorderAskFirstAndStartOnlyOnAllow() {
        EditNoteActivity editor = openEditor(newTempNote()).get();
        pageLoads(editor);
        Menu menu = editor.getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0].getToolbar().getMenu();
        ShadowActivity shadow = shadowOf(editor);

        menu.performIdentifierAction(R.id.menu_action_bar_attach_camera, 0);
        idle();
        answers(editor, Manifest.permission.CAMERA, false);
        // After a denial, no camera is started.
        assertNull(shadow.getNextStartedActivityForResult());
        menu.performIdentifierAction(R.id.menu_action_bar_attach_camera, 0);
        idle();
        answers(editor, Manifest.permission.CAMERA, true);
        // After allowing, the camera capture intent is started.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());

        menu.performIdentifierAction(R.id.menu_action_bar_attach_audio, 0);
        idle();
        answers(editor, Manifest.permission.RECORD_AUDIO, true);
        // Audio recording opens AudioRecorderFragment, named in the started intent's extra.
        assertEquals(AudioRecorderFragment.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getStringExtra("fragment_class_name_arg"));
    }

    @Test
    public void pastedTextArrivesAsCopied() {
        Activity editor = openEditor(newTempNote()).get();
        pageLoads(editor);
        ((ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "Anna's \"plan\"\nline 2"));

        // The paste button reads the clipboard and appends its text to the page.
        editor.findViewById(R.id.ibPaste).performClick();
        idle();

        // Quotes stay as they are, and the newline becomes a line break in the body.
        assertTrue(page(editor).body().endsWith("Anna's \"plan\"<br/>line 2"));
    }

    @Test
    public void photoNoteFromTheNotesListOpensTheCameraAndKeepsThePhoto() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera permission is granted above, so opening a photo note starts the camera at once.
        String id = listed(DaoProvider.getNoteObjDao().createTempPhotoNote("default", null));
        Activity editor = openEditor(id).get();
        pageLoads(editor);

        // cameraTakes hands the editor an image-capture result with these bytes, a 40 by 20
        // picture.
        cameraTakes(editor, MediaStore.ACTION_IMAGE_CAPTURE, Files.readAllBytes(picture("shot.png", 40, 20).toPath()));
        AttachmentObj photo = DaoProvider.getAttachmentObjDao().getNoteAttachmentsInNote(id).get(0);
        // The page refers to the stored photo by file name.
        assertTrue(page(editor).body().contains(new File(photo.getLocalPath()).getName()));
        editor.onBackPressed();
        idle();

        assertTrue(notesList().contains(id));
        // The saved text refers to the photo through a placeholder that holds the attachment's
        // global id, not its path.
        assertTrue(note(id).getText().contains("<img src=\"#attacheloc:" + photo.getGlobalId() + "#\">"));
        assertTrue(new File(photo.getLocalPath()).isFile());
        // Tapping the image in the preview opens the same local file.
        assertEquals(photo.getLocalPath(), previewImageTap(id).getCurrImagePath());
    }

    @Test
    public void aPhotoTakenWhileTheEditorWasRecreatedIsKept() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String id = newTempNote();
        ActivityController<EditNoteActivity> editor = openEditor(id);
        pageLoads(editor.get());
        editor.get().getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0].getToolbar().getMenu()
                .performIdentifierAction(R.id.menu_action_bar_attach_camera, 0);
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(editor.get()).getNextStartedActivityForResult();
        // The photo is written to the camera intent's output uri before the result is delivered,
        // as the camera would do.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture("shot.png", 40, 20).toPath()));
        }

        // The activity is recreated between starting the camera and getting its result.
        editor.recreate();
        // The result goes to the new instance with the original request code. It must still know
        // where the photo was written.
        shadowOf(editor.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        idle();

        // Exactly one attachment means the photo was kept once, neither lost nor added twice.
        assertEquals(1, DaoProvider.getAttachmentObjDao().getNoteAttachmentsInNote(id).size());
    }

    @Test
    public void videoNoteFromTheNotesListOpensTheVideoCameraAndKeepsTheVideo() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String id = listed(DaoProvider.getNoteObjDao().createTempVideoNote("default", null));
        Activity editor = openEditor(id).get();
        pageLoads(editor);

        // The video bytes arrive as a video-capture result.
        cameraTakes(editor, MediaStore.ACTION_VIDEO_CAPTURE, "a short clip".getBytes(StandardCharsets.UTF_8));
        // The title is left empty and only a body is typed before leaving.
        types(editor, "", "<div>beach</div>");
        editor.onBackPressed();
        idle();

        assertTrue(notesList().contains(id));
        // Exactly one attachment of type video, holding the bytes the camera wrote.
        List<AttachmentObj> attached = DaoProvider.getAttachmentObjDao().getNoteAttachmentsInList(id);
        assertEquals(1, attached.size());
        assertEquals("video", attached.get(0).getType());
        assertEquals("a short clip", new String(Files.readAllBytes(new File(attached.get(0).getLocalPath()).toPath()), StandardCharsets.UTF_8));
    }
}
