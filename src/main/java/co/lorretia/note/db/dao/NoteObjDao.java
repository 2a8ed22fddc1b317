/*
 * Declares the note DAO contract: counts, sizes and download candidates, traffic and share-link
 * checks, sharing calls, and edits that take a globalId and report completion through a Kotlin
 * callback. NoteDaoImpl in this package implements that first group by loading a note, changing
 * its fields and saving it with upSert. The later group mixes plain lookups, methods that return
 * Realm queries or results bound to a caller's Realm, and calls for creating and deleting notes.
 */
package co.lorretia.note.db.dao;

import android.app.Activity;
import android.util.Pair;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.db.table.Version;
import co.lorretia.note.adapter.model.PlaceDrawerItem;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.fragment.bottom_sheets.change_place.ChangePlaceView;
import co.lorretia.note.utils.map.MapClusterItem;

import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.dao.base.NoteDaoBase;

import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SearchItem;
import com.norneno.nimbussdk.net.response.entities.SyncFullNoteUpdateEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * In NoteDaoImpl, each Function0<Unit> result parameter is passed to upSert and runs after the
 * save.
 */
public interface NoteObjDao extends NoteDaoBase {

    /**
     * Includes trashed notes but leaves out temp and imported notes and four built-in roles.
     */
    long getTotalNotesCount();

    /* FOLDER */
    long getNotesCount(String folderGlobalId);

    /**
     * Asynchronous form: the count arrives on a background thread, and if the query fails, result
     * is never called.
     */
    void getNotesCount(String folderGlobalId, Function1<Long, Unit> result);

    /**
     * The sum of text bytes, short text chars and attachment sizes; 0 when the note is absent.
     */
    float getNoteSize(String globalId);

    /**
     * True if any non-temp note is waiting to be synced.
     */
    boolean hasAvailableNotesForSync();

    /**
     * Candidates are synced, non-temp, not-yet-downloaded notes outside trash.
     */
    long getAvailableNotesCountForDownloadFromServer();

    /**
     * Returns the globalId and title of the first candidate after sorting, or null when there is
     * none.
     */
    Pair<String, String> getAvailableNoteForDownloadFromServer();

    /* SHARE */
    boolean isNoteMoreTrafficLimit(String noteGlobalId, String orgGlobalId);

    /**
     * True when the upload size plus this attachment's size reaches the workspace's remaining
     * traffic. False for an unknown workspace or on any error.
     */
    boolean isNoteMoreTrafficLimitWithAttach(String noteGlobalId,
                                             String orgGlobalId, String attachGlobalId);

    /**
     * Text bytes plus the size of attachments still to upload; short text is not counted.
     */
    float getNeedForUploadNoteSizeInBytes(String noteId);

    /**
     * Requires an authorized account, a working connection and a note that exists on the server.
     */
    boolean checkIfCanGetSharedLinkNote(String globalId);

    /**
     * Emits the server's string after marking the local note shared.
     */
    Observable<String> shareNote(String globalId);

    /**
     * Emits the globalId after clearing the local shared flag.
     */
    Observable<String> unShareNote(String globalId);

    /**
     * Deletes the reminder first, then clears the note's label and queues the note for sync.
     */
    void deleteNoteReminder(String globalId, Function0<Unit> result);

    /**
     * Counts non-temp notes outside trash whose tags contain the tag wrapped in quotes.
     */
    long getTagNotesCount(String tag);

    /**
     * Removes the tag from every note that holds it, including trashed and temp notes.
     */
    void deleteTagInNotes(String tag, Function0<Unit> result);

    /**
     * Returns the folder the note came from when it is still usable, else "default".
     */
    String getAvailableForRestoreNoteParentId(String noteGlobalId);

    /* UPDATE NOTE */
    void updateNoteTodo(NoteObj obj, long countTodo, boolean needUpSert, Function0<Unit> result);

    /**
     * Marks the note permanent, downloaded and queued for sync.
     */
    void updateNoteFromAttachmentsCount(String globalId, long attCount, Function0<Unit> result);

    /**
     * Stores the label as given and queues the note for sync.
     */
    void updateReminderLabel(String globalId, String label, Function0<Unit> result);

    /**
     * True only for a valid note that has a reminder.
     */
    boolean isNoteReminderExist(String globalId);

    void updateNotePlace(String globalId, double latitude, double longitude, Function0<Unit> result);

    /**
     * Sends the note back to its former folder or to "default", and clears rootParentId.
     */
    void restoreNoteFromTrash(String globalId, Function0<Unit> result);

    /**
     * Keeps the record but marks it erased so the server is told.
     */
    void eraseNoteFromTrash(String globalId, Function0<Unit> result);

    /**
     * The first argument is the id of the record being moved.
     */
    void changeNoteFolder(String oldFolderGlobalId, String newFolderGlobalId, Function0<Unit> result);

    /**
     * Records the current folder in rootParentId so a later restore can return the note there.
     */
    void moveNoteToTrash(String globalId, Function0<Unit> result);

    /**
     * When isTextAttachmentNote is set, the text is encrypted into the attachment first. needSync
     * is raised only when isNoteWasChanged.
     */
    void updateNoteFromEditor(String globalId, String title, String shortText, String text, long attachmentsInListCount, boolean isTextAttachmentNote, boolean isNoteWasChanged, boolean updateSyncDate, Function0<Unit> result) throws RuntimeException;

    void updateNoteFromTodoTabOneNoteWidget(String globalId, long count, Function0<Unit> result);

    /**
     * Copies the label from the reminder stored under the same globalId.
     */
    void updateNoteReminderLabel(String globalId, Function0<Unit> result);

    /**
     * Recounts in-list attachments and moves dateUpdated forward by one.
     */
    void updateNoteFromRemovedAttachmentItems(String globalID, Function0<Unit> result);

    /* Favorite Item */
    void addNoteToFavorite(String globalID, Function0<Unit> result);

    /**
     * Both favorite toggles raise needSync and stamp syncDate.
     */
    void removeNoteFromFavorite(String globalID, Function0<Unit> result);

    /* Older note operations (NoteObjDaoImpl): those without a Realm open their own; those with one
       work in the caller's write transaction on it. */
    NoteObj createTempTextNote(String parentID, String tagTitle);
    /**
     * The temp-note creators share one shape, taking a parent id and a tag title.
     */
    NoteObj createTempTodoNote(String parentID, String tagTitle);
    NoteObj createTempPhotoNote(String parentID, String tagTitle);
    NoteObj createTempAudioNote(String parentID, String tagTitle);
    NoteObj createTempVideoNote(String parentID, String tagTitle);
    NoteObj createTempPaintNote(String parentID, String tagTitle);
    NoteObj createTempTimeReminderNote(String parentID, String tagTitle);
    NoteObj createTempPlaceReminderNote(String parentID, String tagTitle);
    NoteObj get(String globalId);
    boolean isContain(String globalID);
    boolean isDownloaded(String noteGlobalId);
    Observable<Boolean> isDownloadedWithThrow(String noteGlobalId);
    boolean checkIfNoteIsEncrypted(String globalId);
    /**
     * A RealmQuery is unexecuted and tied to the given Realm, so it must be used on that Realm's
     * thread while the Realm is open.
     */
    RealmQuery<NoteObj> getUserNotesR(Realm realm);
    float getNoteSizeInBytes(String noteGlobalId);
    boolean createNoteShortcut(Activity activity, String globalId);
    NoteObj getNoteR(Realm realm, String globalId);
    /**
     * RealmResults are live and tied to the passed Realm; they cannot be read once that Realm is
     * closed.
     */
    RealmResults<NoteObj> getNotesListR(Realm realm, String folderGlobalId, String tagTitle, boolean isShowFavorites);
    /**
     * Returns the query unexecuted, so callers can add conditions or sorting before running it.
     */
    RealmQuery<NoteObj> getNotesListRQuery(Realm realm, String folderGlobalId, String tagTitle, boolean isShowFavorites);
    ArrayList<NoteObj> getNotesByFolderID(String folderGlobalId);
    List<SearchItem> getNotesByIds(List<SearchItem> searchResultItems, String[] globalIDs, List<String> filteredFolders, List<String> filteredTags);
    List<SearchItem> getSearchQueryNotes(String query, List<String> filteredFolders, List<String> filteredTags);
    SyncFullNoteUpdateEntity getSyncNoteEntity(String noteGlobalId);
    boolean isAvailableNotesForSync();
    void deleteFolderNotesAndAllDataFromDevice(Realm realm, String parentId);
    List<String> getErasedFromTrashNotesForUploadOnServer();
    void callAfterUploadErasedFromTrashNotesOnServerI();
    List<NoteObj> getUpdatedNotesForUploading();
    void callAfterUploadFullSyncI(String noteGlobalId, long itemSyncDate);
    void deleteNoteReminderI(String noteGlobalId);
    List<String> getNotesIdsWithTag(String tagTitle);
    /**
     * Realm-taking counterpart of the callback form of deleteTagInNotes.
     */
    void deleteTagInNotes(Realm realm, String tagTitle);
    void replaceTagInNotes(Realm realm, String oldTagTitle, String newTagTitle);
    void emptyTrash(Realm realm);
    void setFolderNotesIsMaybeInTrashStatus(Realm realm, String parentId, boolean status);
    boolean checkIfNoteInTrash(String parentIdOfNote);
    void restoreMyNotesFromTrash(Realm realm, long timeInSecForRestoreFrom);
    void restoreFolderNotesFromTrash(Realm realm, String folderGlobalId);
    void deleteRemovedItemsDownloadedFromServerI(List<String> noteGlobalIds);
    void updateStructureNotesDownloadedFromServerI(List<NoteObj> items);
    void updateFullNoteDownloadedFromServerI(NoteObj item);
    void updateNotesFromMigrationI(List<NoteObj> noteList);
    void disableNeedSyncForAllNotesI();
    void updateNoteSyncDateI(NoteObj note);
    void updateNoteFromMigrationSyncLogI(NoteObj note);
    void transitOfflineAccountDataToAuthAccountI();
    void updateNoteDateAddedOnNoteInfoI(String noteGlobalId, long dateAdded);
    void invernNoteEditnoteModeI(String noteGlobalId);
    void deleteNoteTodoI(String noteGlobalId);
    void updateNoteTodoI(NoteObj note, long activeTodoCount, boolean isTemp);
    void updateNoteFromAttachmentsI(String globalID, long attachmentsCount);
    void deleteNoteI(String noteGlobalId);
    void deleteNoteAttachments(String noteGlobalId);
    void deleteAllNotes();
    boolean isNoteTemp(String noteGlobalID);
    void updateNoteFromTimeReminderI(String globalId, String reminderLabel);
    void updateNoteFromPhoneReminderI(String noteId, String reminderLabel);
    boolean isNoteLocationExist(String globalID);
    void updateNoteFromLocationReminderI(String noteGlobalId, String reminderLabel);
    Set<PlaceDrawerItem> getPlacesDrawerList();
    Set<PlaceDrawerItem> getPlacesDrawerList(String excludeNoteGUID);
    void updateNoteFromChangePlaceI(String globalId, double lat, double lng);
    RealmResults<NoteObj> getNotesListFromPlaceR(Realm realm, List<ChangePlaceView.Item> items);
    List<MapClusterItem> getClusterNotesListWithLocation();
    RealmResults<NoteObj> getNotesByMapClusterItemsR(Realm realm, List<MapClusterItem> items);
    void updateNoteCreatedOnFoldersI(NoteObj note);
    String generateGlobalId();
    void createTempNoteWithTagFromTagsI(String tagTitle, String noteGlobalId);
    void restoreNoteFromTrashI(String noteGlobalId);
    void eraseNoteFromTrashI(String noteGlobalId);
    List<AbstractNote> getUpdatedHeaderNotesForUploadOnServer();
    void callAfterUploadUpdatedHeaderNotesOnServerI();
    void addTagToNoteFromChangeTagsI(String noteGlobalId, String tagTitle);
    void deleteTagFromNoteFromChangeTagsI(String noteGlobalId, String tagTitle);
    void updateNoteFromChangeTagsI(String noteGlobalId);
    void changeNoteFolderFromPreviewI(String noteGlobalId, String newGlobalId);
    void changeNoteFolderFromEditorI(String noteGlobalId, String newGlobalId);
    void changeNoteFolderFromNotesI(String noteGlobalId, String newGlobalId);
    void updateNoteFromUpdateAttachNotePluginI(String parentId);
    void moveNoteToTrashI(String noteGlobalId);
    void moveFolderNotesToTrash(Realm realm, String folderGlobalId);
    /**
     * Reports completion or failure through the returned Completable rather than through a
     * callback.
     */
    Completable updateNoteFromEditorI(String noteGlobalID, String noteTitle, String shortText, String noteText, String firstImage, long countOfAttachmentInList, boolean isNeedToDecryptAttachments);
    void updateNoteFromNotesListI(NoteObj note);
    void updateNoteFromShareI(NoteObj note, boolean isTemp);
    void updateNoteRoleOnlyI(String globalId, String role);
    /**
     * Realm-taking counterpart of updateNoteReminderLabel, which takes a callback.
     */
    void updateNoteReminderLabel(Realm realm, String noteGlobalId);
    /**
     * Overload without a completion callback.
     */
    void updateNoteFromTodoTabOneNoteWidget(String noteGlobalId, long todosCount);
    /**
     * Realm-taking counterpart of the callback form.
     */
    void updateNoteFromRemovedAttachmentItems(Realm realm, String parentId);
    void updateNoteColorI(String noteGlobalID, String rawColor);
    void addNoteToFavoritesI(String noteGlobalID);
    void removeNoteFromFavoritesI(String noteGlobalID);
    boolean isNoteInFavorite(String noteGlobalID);
    void updateNoteContentFromPreviewI(String noteGlobalID, String contentToSave);
    void updateNoteFromNoteCryptManagerI(NoteObj noteObj);
    void updateNoteFromEncryptNoteFromCryptManagerI(NoteObj noteObj, List<AttachmentObj> deleteAttachments);
    boolean updateNoteAfterAutomaticEncryptAttachmentsFromPreviewI(String noteId);
    void updateNoteAfterHandleCreateBusinessCardI(String noteId);
    List<NoteObj> getSyncedNotesAndDownloadedNotes();
    List<NoteObj> getFolderEncryptedNotes(String parentID, boolean isLongTap);

    /* Creating and deleting notes */

    NoteObj create(String parentId, String title, String role, Version textVersion, boolean isDownloaded,
                   IWorkSpace workSpace, boolean isTemp);

    /**
     * Three overloads delete by note objects, by an array of ids or by a single id, and each takes
     * the same allData flag.
     */
    void deleteNotes(List<NoteObj> notes, boolean allData);

    void deleteNotes(String[] globalIds, boolean allData);

    void deleteNote(String globalId, boolean allData);

    ArrayList<NoteObj> getFolderNotesLite(String folderId);

    long getFolderNotTempNotesCount(String folderId);

    /** Switches the note between editable and read-only. */
    void invertNoteEditMode(String globalId, Function0<Unit> onFinish);
}
