package co.lorretia.note.fragment.tags;

import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;

import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.screens.NotesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    @Test
    public void aTagRenamedThenDeletedLeavesItsNotes() {
        NotesData.offlineAccount();
        NoteObj note = note("Trip", "default", "travel");
        DaoProvider.getTagObjDao().createTagFromTagsI("travel");
        MultiPanelInteraction panels = (MultiPanelInteraction) Robolectric.buildActivity(MainActivity.class).setup().get();
        panels.setPanel1(new TagsFragment());
        NotesData.idle();
        TagsFragment tags = (TagsFragment) panels.getPanel1();

        tags.getPresenter().renameTag("travel", "holidays");
        NotesData.idle();
        assertEquals(Collections.singletonList("holidays"), DaoProvider.getNoteObjDao().get(note.getGlobalId()).getTags());

        // Deleting is what the tag's delete snackbar does: to the trash, then erased once it closes.
        // An erased tag stays, marked, until its erasure is uploaded.
        tags.getPresenter().moveToTrashTag("holidays");
        NotesData.idle();
        tags.getPresenter().eraseTag("holidays");
        NotesData.idle();
        assertEquals("ERASED_FROM_TRASH", DaoProvider.getTagObjDao().get("holidays").realmGet$parentId());
        assertEquals(Collections.emptyList(), DaoProvider.getNoteObjDao().get(note.getGlobalId()).getTags());
    }
}
