/*
 * Two Robolectric tests of the business-card screen. The first runs the whole path from a
 * signed-in user's new note: the camera menu item, a captured 350 by 200 picture, the card screen
 * the editor starts for a result, two rows typed into its form, saving, the decoded result, and
 * that result handed back so the editor turns the note into a card note with the typed values and
 * one picture attachment. The second starts the card screen with an empty picture list and expects
 * it to finish at once.
 */
package co.lorretia.camera.ui.activity;

import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.cameraTakes;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.note;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.page;
import static co.lorretia.nimbusnote.fragment.editor.EditorTestSupport.pageLoads;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.picture;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.previewImageTap;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.start;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ablack13.bulletor.PageWebView;

import co.lorretia.camera.ui.CameraExtractHelper;
import co.lorretia.camera.ui.fragment.ContactInfoFragment;
import co.lorretia.camera.ui.utils.generator.CardResult;
import co.lorretia.camera.ui.utils.generator.Field;
import co.lorretia.camera.ui.view.SaveLabelToolbarView;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.nimbusnote.activities.EditNoteActivity;
import co.lorretia.nimbusnote.fragment.editor.EditorTestSupport;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.NoteObj;

import com.bvblogic.nimbusnote.R;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A business card taken with the camera of a signed-in user's new note, read by the notes service
 * (the stand-in recognises no text, so its annotation has no fields), the form filled in by hand,
 * the card that saving hands back, and the card note it makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PageWebView.class)
public class ContactInfoActivityTest {

    /**
     * Runs once for the class, before either test.
     */
    @BeforeClass
    public static void startService() throws Exception {
        WorkSpaceTestSupport.startService();
    }

    /**
     * A RecyclerView creates its row views only when laid out, so the list is first measured and
     * laid out at exactly 480 by 1600 pixels. getChildAt takes a child index, which matches the
     * adapter position here only because the three rows start at the top and none has scrolled
     * away.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    @Test
    public void cardTakenInANewNoteBecomesACardNoteWithTheFieldsTypedIn() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        EditorTestSupport.runRxInline();
        WorkSpaceTestSupport.startApp();
        WorkSpaceTestSupport.signUp();
        // Every later check finds the note, its attachments and its list entry through this id.
        String id = EditorTestSupport.newTempNote();
        EditNoteActivity editor = EditorTestSupport.openEditor(id).get();
        pageLoads(editor);

        // The first toolbar of the standalone panel mode holds the camera item, and
        // performIdentifierAction runs that item as a tap on the menu would.
        editor.getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0].getToolbar().getMenu()
                .performIdentifierAction(R.id.menu_action_bar_attach_camera, 0);
        // Answers the camera capture intent with the bytes of a generated 350 by 200 PNG.
        cameraTakes(editor, MediaStore.ACTION_IMAGE_CAPTURE, Files.readAllBytes(picture("card.png", 350, 200).toPath()));
        // The intent is kept because it starts the card screen here and is passed back with the
        // result at the end, so the editor can match the result to its request.
        ShadowActivity.IntentForResult cardScreen = shadowOf(editor).getNextStartedActivityForResult();
        ContactInfoActivity activity = start(ContactInfoActivity.class, cardScreen.intent);
        RecyclerView form = activity.findViewById(R.id.recyclerView);
        // The adapter is null until the screen sets it, so both conditions are checked; three rows
        // means the empty form is showing.
        waitFor("the recognised fields", () -> form.getAdapter() != null && form.getAdapter().getItemCount() == 3);

        // Nothing was recognised, so the form offers an empty name, phone and address.
        assertEquals(app.getString(R.string.ci_name), ((TextView) row(form, 0).findViewById(R.id.tvEntityType)).getText().toString());
        assertEquals(app.getString(R.string.ci_phone), ((TextView) row(form, 1).findViewById(R.id.tvEntityType)).getText().toString());
        assertEquals(app.getString(R.string.ci_address), ((TextView) row(form, 2).findViewById(R.id.tvEntityType)).getText().toString());
        ((EditText) row(form, 0).findViewById(R.id.etText)).setText("Ada Lovelace");
        ((EditText) row(form, 1).findViewById(R.id.etText)).setText("+44 20 7946 0000");

        // Save is a custom action view, so the click goes to its llSave child rather than through
        // the menu item.
        SaveLabelToolbarView save = (SaveLabelToolbarView) activity.getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0].getMenu().findItem(R.id.menu_action_save).getActionView();
        save.findViewById(R.id.llSave).performClick();
        // Saving does not finish within the click, so the test polls until the screen is
        // finishing.
        waitFor("the card", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CardResult result = CameraExtractHelper.Companion.handleOutputFromPhotoCardModeCamera(shadowOf(activity).getResultIntent());
        assertEquals(app.getString(R.string.business_card_note_title, "Ada Lovelace"), result.getName());
        // The test expects two fields for the two rows typed in, with the phone after the name at
        // index 1; the untouched address row is not among them.
        assertEquals(2, result.getFields().size());
        Field phone = result.getFields().get(1);
        assertEquals("phone_field", phone.getId());
        assertEquals("+44 20 7946 0000", phone.getValue());
        assertTrue(result.getHtml().contains("Ada Lovelace"));
        assertTrue(result.getHtml().contains("+44 20 7946 0000"));
        // The single image is the picture that was taken.
        assertEquals(1, result.getImages().size());

        // Delivers the card screen's result to the editor as the system would, for the request the
        // editor started.
        shadowOf(editor).receiveResult(cardScreen.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        waitFor("the card note", () -> NoteObj.ROLE_BUSINESS_CARD.equals(note(id).getRole()));
        // Read from the editor's page rather than the database: the typed phone is already in the
        // page text.
        assertTrue(page(editor).body().contains("+44 20 7946 0000"));
        List<AttachmentObj> pictures = DaoProvider.getAttachmentObjDao().getNoteAttachmentsInNote(id);
        assertEquals(1, pictures.size());
        // idle runs the pending work so that the closed editor's save is in place before the
        // checks below.
        editor.onBackPressed();
        EditorTestSupport.idle();

        assertEquals(app.getString(R.string.business_card_note_title, "Ada Lovelace"), note(id).getTitle());
        assertTrue(note(id).getText().contains("+44 20 7946 0000"));
        assertEquals(1, DaoProvider.getAttachmentObjDao().getNoteAttachmentsInNote(id).size());
        assertTrue(EditorTestSupport.notesList().contains(id));

        // The notes list reopens a new card in its preview; it shows the card and keeps it.
        assertEquals(pictures.get(0).getLocalPath(), previewImageTap(id).getCurrImagePath());
        // Opening the preview must not drop the note from the list.
        assertTrue(EditorTestSupport.notesList().contains(id));
    }

    @Test
    public void cardScreenWithoutPicturesClosesWithoutCrashing() {
        WorkSpaceTestSupport.startApp();
        Intent intent = ContactInfoActivity.getStartIntent(RuntimeEnvironment.getApplication());
        // The card screen gets an empty picture list here.
        ContactInfoFragment.addExtrasToBaseIntent(intent, 0, new ArrayList<>(), true);

        // Given no picture, the screen finishes during start instead of throwing.
        assertTrue(start(ContactInfoActivity.class, intent).isFinishing());
    }
}
