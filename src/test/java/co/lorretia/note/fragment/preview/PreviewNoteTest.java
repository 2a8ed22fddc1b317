/*
 * Robolectric tests of the note preview screen, each opening it through openPreview for the
 * "Quarterly plan" note that setUp creates in the "Work" folder on an offline account. Header
 * texts are read from TextViews, and the page content is read from the PageWebView shadow
 * extracted from the preview view. The last test changes the colour through the presenter, the
 * folder through onActivityResult and the tags through a ChangeTagsPresenter, then checks both the
 * stored note and the header.
 */
package co.lorretia.note.fragment.preview;

import static co.lorretia.note.screens.NotesData.folder;
import static co.lorretia.note.screens.NotesData.idle;
import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import ablack13.bulletor.PageWebView;

import co.lorretia.nimbusnote.fragment.folders.ChoiceFolderFragment;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.tags_change.ChangeTagsOptions;
import co.lorretia.note.fragment.tags_change.ChangeTagsPresenter;
import co.lorretia.note.screens.NotesData;
import co.lorretia.note.utils.AppConf;

import com.bvblogic.nimbusnote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class PreviewNoteTest {

    private FolderObj work;
    private NoteObj note;

    @Before
    public void setUp() {
        NotesData.offlineAccount();
        work = folder("Work", "root");
        note = note("Quarterly plan", work.getGlobalId(), "plans");
    }

    private PreviewNoteFragment openPreview() {
        Intent intent = NotesData.screen(PreviewNoteFragment.class);
        // The note is found by its global id, so the preview shows whatever content the test wrote
        // before calling this.
        PreviewNoteFragment.addExtrasToBaseIntent(intent, note.getGlobalId());
        return NotesData.open(intent);
    }

    private static String text(PreviewNoteFragment preview, int id) {
        return ((TextView) preview.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aNoteOpensInThePreviewWithItsTitleFolderTagsAndBody() {
        // The body is written before the preview opens, so the preview reads it while loading.
        DaoProvider.getNoteObjDao().updateNoteContentFromPreviewI(note.getGlobalId(), "<div>milk bread cheese</div>");
        PreviewNoteFragment preview = openPreview();

        assertEquals("Quarterly plan", text(preview, R.id.tv_title));
        assertEquals("Work", text(preview, R.id.tv_nimbus_label_action));
        assertEquals("1", text(preview, R.id.tv_tags_count));
        PageWebView page = Shadow.extract(preview.getView().findViewById(R.id.preview_view));
        assertEquals("<div>milk bread cheese</div>", page.body());
    }

    @Test
    public void aYoutubeLinkWithItsSchemeIsShownAsWritten() {
        String body = "<iframe src=\"https://www.youtube.com/embed/abc\"></iframe>";
        DaoProvider.getNoteObjDao().updateNoteContentFromPreviewI(note.getGlobalId(), body);
        PreviewNoteFragment preview = openPreview();

        PageWebView page = Shadow.extract(preview.getView().findViewById(R.id.preview_view));
        // The iframe keeps its https scheme, and the body must equal the input character for
        // character.
        assertEquals(body, page.body());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h1280dp")
    public void aTabletPreviewScalesImagesAsTheScaleImagesSettingSays() {
        // Turned off before the preview opens, so the page must read false when it loads.
        AppConf.get().setEditorScaleImagesEnabled(false);
        PreviewNoteFragment preview = openPreview();

        PageWebView page = Shadow.extract(preview.getView().findViewById(R.id.preview_view));
        assertEquals(false, page.run("JSInterfaceActionCallback.isScaleImagesAvailable()"));
    }

    @Test
    public void colourFolderAndTagsChangedFromThePreviewShowInItsHeader() {
        FolderObj home = folder("Home", "root");
        PreviewNoteFragment preview = openPreview();

        preview.getPresenter().updateNoteColor("#FF0000");
        // Delivers the folder chooser's result straight to the fragment, with request code 12122
        // and the Home folder's id under RESULT_FOLDER_ID.
        preview.onActivityResult(12122, Activity.RESULT_OK,
                new Intent().putExtra(ChoiceFolderFragment.RESULT_FOLDER_ID, home.getGlobalId()));
        ChangeTagsOptions options = new ChangeTagsOptions.Builder(null, note.getGlobalId()).build();
        // A presenter whose workspace id is null saves the tag list ["home"] for the note; the
        // callback's return value is null.
        new ChangeTagsPresenter() {
            @Override
            public String getWorkSpaceId() {
                return null;
            }
        }.saveSelection(options, Collections.singletonList(DaoProvider.getTagObjDao().create("home")), saved -> null);
        // idle lets the queued saves finish before the note is read back and the header is
        // checked.
        idle();

        NoteObj changed = DaoProvider.getNoteObjDao().get(note.getGlobalId());
        assertEquals("#FF0000", changed.getColor());
        assertEquals(home.getGlobalId(), changed.getParentId());
        // After the save, the note's tag list is exactly ["home"].
        assertEquals(Collections.singletonList("home"), changed.getTags());
        assertEquals("Home", text(preview, R.id.tv_nimbus_label_action));
    }
}
