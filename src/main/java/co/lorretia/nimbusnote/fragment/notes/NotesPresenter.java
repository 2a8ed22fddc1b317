/*
 * Declares the operations the notes screen's presenter must provide for its NotesView: loading the
 * list and toolbar data, view mode and sorting, sync, favorites and sharing, creating notes of
 * each media kind, trash, reminders, folder and color changes, and lookups of notes, folders and
 * tags by id. Every method is abstract and package-private, so only classes in this package can
 * implement them.
 */
package co.lorretia.nimbusnote.fragment.notes;

import android.app.Activity;
import android.content.Intent;

import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.fragment.BasePanelPresenter;

import java.util.List;

/**
 * The type parameter binds the base presenter to NotesView as its view.
 */
abstract class NotesPresenter extends BasePanelPresenter<NotesView> {
    NotesPresenter() {
    }

    abstract void loadList();

    abstract void loadToolbarList();

    abstract void changeNotesViewMode(int viewMode);

    abstract void changeNotesSort(int sort);

    abstract void changeNotesSortByColor(String color);

    abstract void autoSync();

    abstract void makeSync();

    abstract void addToFavorites(String noteId);

    abstract void removeFromFavorites(String noteId);

    abstract void shareNote(String noteId);

    abstract void unShareNote(String noteId);

    abstract void handleEditorResult(Intent data);

    abstract void createTextNote();

    abstract void createTextNoteBySwipe();

    abstract void createPhotoNote();

    abstract void createAudioNote();

    abstract void createVideoNote();

    abstract void createTodoNote();

    abstract boolean canEdit();

    abstract void onPostResumeTrigger();

    abstract boolean isNeedToShowNotesFavoritesBar();

    abstract boolean isNeedToShowFabPanelLabels();

    abstract boolean isSyncRunning();

    abstract boolean isBusinessCard(String noteId);

    abstract boolean canInviteMembers();

    abstract NoteObj getNote(String noteId);

    abstract List<FolderObj> getRootFolders();

    abstract FolderObj getFolder(String folderId);

    abstract TagObj getTag(String tagId);

    abstract int getTransferNoteStatus(NoteObj note);

    abstract boolean isEmptyHolderStateToShowIsLock();

    abstract long getAvailableFoldersCount();

    abstract void moveNoteToTrash(String noteId);

    abstract void restoreNoteFromTrash(String noteId);

    abstract boolean isNoteReady(String noteId);

    abstract ReminderObj getNoteReminder(String noteId);

    abstract void deleteNoteReminder(String noteId);

    /**
     * The result comes back through Callback, whose single method carries no data, so it can
     * signal only success.
     */
    abstract void checkIfNoteCanEdit(String noteId, NotesPresenter.Callback callback);

    abstract boolean checkIfCanGetSharedLinkNote(String noteId);

    abstract void changeNoteFolder(String noteId, String folderId);

    abstract void updateNoteColor(String noteId, String color);

    abstract boolean checkIfCurrentFolderInTrash();

    abstract boolean checkIfCurrentTagInTrash();

    abstract void createShortcut(Activity activity, String noteId);

    /**
     * Single-method interface, so callers may pass a lambda.
     */
    public interface Callback {
        void onSucessfull();
    }
}
