/*
 * Tests the offline account's notes database through DAO calls in the order the screens make them,
 * and checks what the notes list would show through DbTestApp.notesList. setUp starts the database
 * and chooses the offline account before each test. newTextNote follows the list's create step
 * with the editor's save. The last test closes every open Realm and starts again, to check that
 * notes, folders, tags and favourites are read back from the file.
 */
package co.lorretia.note.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TodoObj;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The notes database of the offline account, through the DAOs as the screens call them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NotesDatabaseTest {

    /**
     * Taken from DaoProvider only after setUp has started the database and chosen offline.
     */
    private NoteObjDao notes;
    private FolderObjDao folders;

    @Before
    public void setUp() {
        DbTestApp.start();
        DbTestApp.useOffline();
        notes = DaoProvider.getNoteObjDao();
        folders = DaoProvider.getFolderObjDao();
    }

    /** The notes list's "new note" button, then the editor's save. */
    private String newTextNote(String folderId, String text) {
        NoteObj note = notes.createTempTextNote(folderId, null);
        notes.updateNoteFromNotesListI(note);
        // Every note made by this helper gets the title "Shopping"; only its text differs.
        notes.updateNoteFromEditor(note.getGlobalId(), "Shopping", "milk", text, 0, false, true, true, () -> null);
        return note.getGlobalId();
    }

    @Test
    public void offlineAccountGetsMyNotesAndTrash() {
        // The offline account starts with "default" under "root", a folder with the id "trash",
        // and an offline current workspace.
        FolderObj myNotes = folders.getUserModel("default");
        assertNotNull(myNotes);
        assertEquals("root", myNotes.getParentId());
        assertEquals("trash", folders.getTrashFolder().globalId);
        assertTrue(DaoProvider.getWorkSpaceDao().getCurrent().isOffline());
    }

    @Test
    public void textNoteIsListedOnceSaved() {
        NoteObj note = notes.createTempTextNote("default", null);
        notes.updateNoteFromNotesListI(note);
        // After only the list's update, the note is not yet shown in "default".
        assertFalse(DbTestApp.notesList("default", null, false).contains(note.getGlobalId()));

        // The editor's save is what makes the note listed; afterwards "default" holds exactly this
        // one id.
        notes.updateNoteFromEditor(note.getGlobalId(), "Shopping", "milk", "<div>milk</div>", 0, false, true, true, () -> null);

        assertEquals(Collections.singletonList(note.getGlobalId()), DbTestApp.notesList("default", null, false));
        NoteObj saved = notes.getUserModel(note.getGlobalId());
        assertEquals("Shopping", saved.getTitle());
        assertEquals("<div>milk</div>", saved.getText());
    }

    @Test
    public void todoNoteKeepsItsItems() throws InterruptedException {
        NoteObj note = notes.createTempTodoNote("default", null);
        notes.updateNoteFromNotesListI(note);
        TodoObjDao todos = DaoProvider.getTodoObjDao();
        todos.addNewTodo("bread", note.getGlobalId(), () -> null);
        Thread.sleep(2); // ids come from the clock's milliseconds: one item a millisecond, as typed
        todos.addNewTodo("eggs", note.getGlobalId(), () -> null);
        // One of the two items is inverted, so the active count is 1; updateNoteTodo copies that
        // count into the note.
        todos.invertTodoState(todos.getFirstTodo(note.getGlobalId()).globalId, () -> null);
        notes.updateNoteTodo(notes.getUserModel(note.getGlobalId()),
                todos.getNoteActiveTodoCount(note.getGlobalId()), false, () -> null);

        List<TodoObj> items = todos.getNoteTodoList(note.getGlobalId());
        assertEquals(2, items.size());
        assertEquals(1, todos.getNoteActiveTodoCount(note.getGlobalId()));
        assertEquals(1, notes.getUserModel(note.getGlobalId()).getTodoCount());
        assertTrue(DbTestApp.notesList("default", null, false).contains(note.getGlobalId()));
    }

    @Test
    public void favouriteShowsInFavourites() {
        String id = newTextNote("default", "<div>a</div>");
        String other = newTextNote("default", "<div>b</div>");

        // Only the first note is a favourite, so the favourites view of "default" holds exactly
        // its id.
        notes.addNoteToFavoritesI(id);

        assertEquals(Collections.singletonList(id), DbTestApp.notesList("default", null, true));
        notes.removeNoteFromFavoritesI(id);
        // After removal the favourites view is empty, while the other note is still in the normal
        // list.
        assertTrue(DbTestApp.notesList("default", null, true).isEmpty());
        assertTrue(DbTestApp.notesList("default", null, false).contains(other));
    }

    @Test
    public void trashRestoreAndErase() {
        String id = newTextNote("default", "<div>a</div>");

        // Trash moves the note out of "default" and into "trash"; restore moves it back.
        DaoProvider.getTrashDao().moveNoteToTrashI(id);
        assertFalse(DbTestApp.notesList("default", null, false).contains(id));
        assertTrue(DbTestApp.notesList("trash", null, false).contains(id));

        DaoProvider.getTrashDao().restoreNoteFromTrashI(id);
        assertTrue(DbTestApp.notesList("default", null, false).contains(id));
        assertFalse(DbTestApp.notesList("trash", null, false).contains(id));

        DaoProvider.getTrashDao().moveNoteToTrashI(id);
        // A note must be in trash before it is erased; afterwards it is gone even from the
        // "ALL_NOTES" list.
        DaoProvider.getTrashDao().eraseNoteFromTrashI(id);
        assertFalse(DbTestApp.notesList("trash", null, false).contains(id));
        assertFalse(DbTestApp.notesList("ALL_NOTES", null, false).contains(id));
    }

    @Test
    public void noteFiledUnderFolderAndTag() {
        FolderObj work = folders.create("Work", "root");
        folders.createFolderFromFoldersI(work);
        DaoProvider.getTagObjDao().createTagFromTagsI("urgent");
        String id = newTextNote("default", "<div>report</div>");

        // Moving the note to Work takes it out of "default"; the tag then puts it in the "urgent"
        // tag list as well.
        notes.changeNoteFolderFromPreviewI(id, work.globalId);
        notes.addTagToNoteFromChangeTagsI(id, "urgent");

        assertEquals(Collections.singletonList(id), DbTestApp.notesList(work.globalId, null, false));
        assertFalse(DbTestApp.notesList("default", null, false).contains(id));
        assertEquals(Collections.singletonList(id), DbTestApp.notesList(null, "urgent", false));
        // getRootFolders must include the new folder, found by id and checked by title.
        assertEquals("Work", folders.getRootFolders().stream()
                .filter(f -> f.globalId.equals(work.globalId)).findFirst().get().getTitle());
    }

    @Test
    public void everythingIsStillThereAfterRestart() {
        FolderObj work = folders.create("Work", "root");
        folders.createFolderFromFoldersI(work);
        DaoProvider.getTagObjDao().createTagFromTagsI("urgent");
        String id = newTextNote(work.globalId, "<div>kept</div>");
        notes.addNoteToFavoritesI(id);

        // The process ends: every Realm of the notes database is closed, and the database is
        // opened again from its file.
        Realm realm = WorkSpaceManager.getCurrentRealm();
        // Realm counts open instances per thread, and each close() lowers the count by one, so
        // close runs until isClosed() reports true.
        while (!realm.isClosed()) {
            realm.close();
        }
        // Starting again opens the database from its file; the missing folder id must answer null,
        // not fail.
        DbTestApp.start();

        NoteObj note = notes.getUserModel(id);
        assertNotNull(note);
        assertEquals(work.globalId, note.getParentId());
        assertTrue(note.isFavorite());
        assertEquals("<div>kept</div>", note.getText());
        assertEquals("Work", folders.getUserModel(work.globalId).getTitle());
        assertTrue(DaoProvider.getTagObjDao().checkIfTagExist("urgent"));
        assertNotNull(folders.getUserModel("trash"));
        assertNull(folders.getUserModel("no such folder"));
    }
}
