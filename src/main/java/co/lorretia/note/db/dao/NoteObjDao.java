package co.lorretia.note.db.dao;

import android.util.Pair;

import co.lorretia.nimbusnote.db.table.NoteObj;
import co.lorretia.note.db.dao.base.NoteDaoBase;

import io.reactivex.Observable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Data access for notes: counts, size and traffic checks, sharing and field updates. Update
 * methods report completion through their result callback.
 */
public interface NoteObjDao extends NoteDaoBase {

    long getTotalNotesCount();

    /* FOLDER */
    long getNotesCount(String folderGlobalId);

    /**
     * Computes off the calling thread; result is not called if the query fails.
     */
    void getNotesCount(String folderGlobalId, Function1<Long, Unit> result);

    float getNoteSize(String globalId);

    boolean hasAvailableNotesForSync();

    long getAvailableNotesCountForDownloadFromServer();

    /**
     * Returns (globalId, title) of the next note to download, or null when none is left.
     */
    Pair<String, String> getAvailableNoteForDownloadFromServer();

    /* SHARE */
    boolean isNoteMoreTrafficLimit(String noteGlobalId, String orgGlobalId);

    boolean isNoteMoreTrafficLimitWithAttach(String noteGlobalId,
                                             String orgGlobalId, String attachGlobalId);

    /**
     * Bytes of note text plus attachments still waiting for upload.
     */
    float getNeedForUploadNoteSizeInBytes(String noteId);

    boolean checkIfCanGetSharedLinkNote(String globalId);

    Observable<String> shareNote(String globalId);

    Observable<String> unShareNote(String globalId);

    void deleteNoteReminder(String globalId, Function0<Unit> result);

    long getTagNotesCount(String tag);

    void deleteTagInNotes(String tag, Function0<Unit> result);

    String getAvailableForRestoreNoteParentId(String noteGlobalId);

    /* UPDATE NOTE */
    void updateNoteTodo(NoteObj obj, long countTodo, boolean needUpSert, Function0<Unit> result);

    void updateNoteFromAttachmentsCount(String globalId, long attCount, Function0<Unit> result);

    void updateReminderLabel(String globalId, String label, Function0<Unit> result);

    boolean isNoteReminderExist(String globalId);

    void updateNotePlace(String globalId, double latitude, double longitude, Function0<Unit> result);

    void restoreNoteFromTrash(String globalId, Function0<Unit> result);

    void eraseNoteFromTrash(String globalId, Function0<Unit> result);

    /**
     * The first argument is used as the note's global id.
     */
    void changeNoteFolder(String oldFolderGlobalId, String newFolderGlobalId, Function0<Unit> result);

    void moveNoteToTrash(String globalId, Function0<Unit> result);

    void updateNoteFromEditor(String globalId, String title, String shortText, String text, long attachmentsInListCount, boolean isTextAttachmentNote, boolean isNoteWasChanged, boolean updateSyncDate, Function0<Unit> result) throws RuntimeException;

    void updateNoteFromTodoTabOneNoteWidget(String globalId, long count, Function0<Unit> result);

    void updateNoteReminderLabel(String globalId, Function0<Unit> result);

    void updateNoteFromRemovedAttachmentItems(String globalID, Function0<Unit> result);

    /* Favorite Item */
    void addNoteToFavorite(String globalID, Function0<Unit> result);

    void removeNoteFromFavorite(String globalID, Function0<Unit> result);
}
