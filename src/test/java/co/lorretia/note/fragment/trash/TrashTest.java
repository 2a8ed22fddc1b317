/*
 * Trashes one of two notes, opens the trash screen on the "trash" folder, and checks that emptying
 * it clears the list while the other note stays in folder "default".
 */
package co.lorretia.note.fragment.trash;

import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.screens.NotesData;

import com.bvblogic.nimbusnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrashTest {

    @Test
    public void emptyingTheTrashLeavesItEmptyAndKeepsTheOtherNotes() {
        NotesData.offlineAccount();
        NoteObj old = note("Old draft", "default");
        NoteObj kept = note("Kept", "default");
        // Only "Old draft" goes to the trash, so the list should hold exactly one item.
        DaoProvider.getTrashDao().moveNoteToTrashI(old.getGlobalId());
        NotesData.idle();

        TrashFragment trash = NotesData.open(NotesData.screen(TrashFragment.class)
                .putExtra("argument_folder_id", "trash"));
        RecyclerView list = trash.getView().findViewById(R.id.recyclerView);
        // The list fills after the screen opens, so the test waits for the count rather than
        // reading it at once.
        NotesData.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        // Runs the presenter's empty action directly instead of the button and its confirmation.
        trash.getPresenter().emptyTrash();
        NotesData.await(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(0, list.getAdapter().getItemCount());
        // The kept note must still have "default" as its parent after the trash is emptied.
        assertEquals("default", DaoProvider.getNoteObjDao().get(kept.getGlobalId()).getParentId());
    }
}
