/*
 * Contract between the notes screen and the code that drives it. Results are pushed in through the
 * on... callbacks: loaded notes, toolbar folders and tags, newly created temporary notes, sync
 * progress, shared-link changes, sort and view-mode changes. The getters expose which list the
 * view is showing. MODE tells whether all notes, one folder's notes or one tag's notes are listed,
 * including preview and standalone variants, and TAB_MODE separates the all-notes tab from the
 * favorites tab. The interface also takes on the members of BaseView and
 * PreloadContentInteraction.
 */
package co.lorretia.nimbusnote.fragment.notes;

import co.lorretia.core.interaction.PreloadContentInteraction;
import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.tables.NoteObj;

import java.util.List;

public interface NotesView extends BaseView, PreloadContentInteraction {

    public enum MODE {
        ALL_NOTES, FOLDER_NOTES, TAG_NOTES, FOLDER_NOTES_PREVIEW, TAG_NOTES_PREVIEW, STANDALONE_FOLDER_NOTES, STANDALONE_TAG_NOTES
    }

    public enum TAB_MODE {
        ALL_NOTES, FAVORITES
    }

    void onCurrentNoteChanged(String currentNoteId);

    /**
     * Receives the whole ordered list to display, not a change set.
     */
    void onNotesLoaded(OrderedCollection<NoteObj> newNotesList);

    /**
     * Gives both the moved note's id and the parent it left.
     */
    void onNoteParentChanged(String noteId, String oldParentId);

    void onTempTextNoteCreated(String noteId);

    void onTempVideoNoteCreated(String noteId);

    void onTempPhotoNoteCreated(String noteId);

    void onTempAudioNoteCreated(String noteId);

    void onTempTextNoteCreatedBySwipe(String noteId);

    void onTempTodoNoteCreated(String noteId);

    /**
     * These getters report the current list: the mode and tab, plus the folder, tag and note ids
     * that mode refers to.
     */
    public MODE getCurrentMode();

    public TAB_MODE getCurrentTabMode();

    public String getCurrentFolderId();

    public String getCurrentTagId();

    public String getCurrentNoteId();

    public void loadFolderNotes(String rawFolderId);

    public boolean isNeedToLoadToolbarList();

    public void loadTagNotes(String text);

    void onChangeWorkSpace();

    void onToolbarFoldersLoaded(List<FolderToolbarObj> list);

    void onToolbarTagsLoaded(List<String> list);

    void onRefreshWorkSpaces();

    void onWorkSpaceAdded();

    void onSyncStarted();

    void onSyncFinished();

    void onSyncFailed();

    void onGetSharedLink(String url);

    void onRemoveSharedLink(String url);

    void onNotesSortChanged();

    void onNotesViewModeChanged();

    void changeBasisVisibility(boolean visible);

    void openNoteAfterComeFromEditor(String noteId);

    void onDrawerStateChanged(boolean isClose);

    void collapseFab();

}
