/*
 * Renames and recolours a folder through the folders panel's presenter, waits for both writes, and
 * reads them back from the folder table. It then opens that folder's notes in the same panel. The
 * list must show only the note filed in that folder, not the one in the default folder.
 */
package co.lorretia.note.fragment.folders;

import static co.lorretia.note.screens.NotesData.folder;
import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.adapter.notes.BaseNotesListAdapter;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.screens.NotesData;

import com.bvblogic.nimbusnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Test
    public void aRenamedAndColouredFolderOpensWithOnlyItsNotes() {
        NotesData.offlineAccount();
        FolderObj folder = folder("Work", "root");
        note("Budget", folder.getGlobalId());
        // Filed in the default folder, this note must not appear in the Work folder's list.
        note("Shopping", "default");
        // The main activity is used through its panel interface, so fragments can be swapped into
        // panel 1 directly.
        MultiPanelInteraction panels = (MultiPanelInteraction) Robolectric.buildActivity(MainActivity.class).setup().get();

        panels.setPanel1(new FoldersFragment());
        NotesData.idle();
        // Read back from the panel so the presenter belongs to the fragment that was actually
        // attached.
        FoldersFragment folders = (FoldersFragment) panels.getPanel1();
        folders.getPresenter().renameFolder(folder.getGlobalId(), "Projects");
        folders.getPresenter().updateFolderColor(folder.getGlobalId(), "#00FF00");
        // Both are written off the main thread.
        NotesData.await(() -> {
            FolderObj written = DaoProvider.getFolderObjDao().getUserModel(folder.getGlobalId());
            return "Projects".equals(written.getTitle()) && "#00FF00".equals(written.getColor());
        });

        FolderObj changed = DaoProvider.getFolderObjDao().getUserModel(folder.getGlobalId());
        assertEquals("Projects", changed.getTitle());
        assertEquals("#00FF00", changed.getColor());

        // Replaces panel 1 with the notes list in folder mode for the renamed folder's id.
        panels.setPanel1(NotesFragment.newFolderNotesModeInstance(folder.getGlobalId()));
        NotesData.idle();
        RecyclerView list = ((NotesFragment) panels.getPanel1()).getView().findViewById(R.id.recyclerView);
        BaseNotesListAdapter<?> adapter = (BaseNotesListAdapter<?>) list.getAdapter();
        // The adapter fills asynchronously, so the test waits for one item before checking that it
        // is "Budget".
        NotesData.await(() -> adapter.getItems().size() == 1);
        assertEquals(1, adapter.getItems().size());
        assertEquals("Budget", adapter.getItems().get(0).getTitle());
    }
}
