/*
 * Declares the storage contract for notes kept in Realm: single-note lookups and status checks,
 * counts, many per-screen update and delete operations, trash and favorites handling, creation of
 * temp notes by kind, and the queries and entities that the sync, search, place and map features
 * use. Methods that take a Realm work through the caller's instance and return RealmQuery or
 * RealmResults bound to it. The other methods take only ids or models. A few methods hand back
 * RxJava Observables, so callers get those results by subscribing.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

import android.support.annotation.Nullable;

import com.taldevo.nimbusnote.material.v4.adapters.model.NoteBottomSheetItem;
import com.taldevo.nimbusnote.material.v4.adapters.model.PlaceDrawerItem;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.change_place.ChangePlaceView;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;
import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SearchItem;
import com.norneno.nimbussdk.net.response.entities.SyncFullNoteUpdateEntity;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface NoteObjDao {

    /**
     * Returns a query that has not run yet, so the caller can chain more conditions; Realm ties it
     * to the passed instance, and it can be used only on that instance's thread while the instance
     * is open.
     */
    RealmQuery<NoteObj> getUserNotesR(Realm realm);

    boolean isNoteTemp(String noteId);

    boolean isAvailableNotesForSync();

    /**
     * Both the id and the result are marked nullable, so callers must accept a null id and check
     * the returned note before using it.
     */
    @Nullable
    NoteObj get(@Nullable String noteId);

    /**
     * Unlike get, this lookup takes a Realm from the caller, so the caller decides the lifetime
     * and thread of the instance the note is read through.
     */
    NoteObj getNoteR(Realm realm, String noteId);

    boolean checkIfNoteInTrash(String noteId);

    boolean isNoteLocationExist(String noteId);
    boolean isNoteReminderExist(String noteId);

    long getTagNotesCount(String tagId);

    String getAvailableForRestoreNoteParentId(String noteId);


    /**
     * The answer arrives through an Observable, so subscribers must handle the error path as well
     * as the true or false value.
     */
    Observable<Boolean> isNotEncryptedWithThrow(String noteId);

    void clearAllMoreThanLimitInNotesI();

    void invernNoteEditnoteModeI(String noteId);
    void disableNeedSyncForAllNotesI();

    void updateNoteDateAddedOnNoteInfoI       (String noteId, long dateAdded);
    void updateNoteFromChangePlaceI           (String noteId, double lat, double lng);
    void updateNotesFromMigrationI            (List<NoteObj> list);
    void updateNoteFromChangeTagsI            (String noteId);
    void updateNoteFromNotesListI             (NoteObj noteToUpdate);
    void updateNoteParentIdI                  (String noteId, String parentId);
    void updateFullNoteDownloadedFromServerI(NoteObj serverNote);
    void updateStructureNotesDownloadedFromServerI(List<NoteObj> serverNotes);
    void updateNoteFromTodoTabOneNoteWidget   (@NotNull String noteId, long position);
    void updateNoteFromAttachmentsI           (String noteId, long position);
    /**
     * Takes every editor field in one call, so a caller changing only the title must still supply
     * values for content, folder, color, timestamp and both coordinates.
     */
    void updateNoteFromEditorI                (String noteId, String title, String content, String folderId, String color, long lastModified, double lat, double lng);
    void updateNoteContentFromPreviewI        (String noteId, String content);
    void updateNoteFromLocationReminderI(String noteId, String reminderId);
    void updateNoteFromTimeReminderI          (String noteId, String reminderId);
    void updateNoteFromUpdateAttachNotePluginI(String noteId);
    void updateNoteFromPhoneReminderI         (String noteId, String reminderId);
    void updateNoteColorI                     (String noteId, String color);
    void updateNoteRoleOnlyI                  (String noteId, String role);

    void moveNoteToTrashI                     (String noteId);
    /**
     * Takes a Realm and a lastModified value from the caller, unlike the single-note restore
     * below, which needs only an id.
     */
    void restoreMyNotesFromTrash              (Realm realm, long lastModified);
    void restoreNoteFromTrashI                (String noteId);
    void emptyTrash                           (Realm realm);
    void eraseNoteFromTrashI                  (String noteId);

    void changeNoteFolderFromPreviewI         (String noteId, String newFolderId);
    void changeNoteFolderFromEditorI          (String noteId, String newFolderId);
    void changeNoteFolderFromNotesI           (String noteId, String newFolderId);

    void updateNoteCreatedOnFoldersI         (NoteObj noteWithoutData);
    void createTempNoteWithTagFromTagsI       (String tagId, String folderId);
    void deleteTagFromNoteFromChangeTagsI     (String noteId, String tagId);
    void addTagToNoteFromChangeTagsI          (String noteId, String tagId);
    /**
     * Returns the size as a float rather than an integer type, so callers that compare it with
     * integer limits work with a fractional value.
     */
    float getNoteSizeInBytes                  (String noteId);

    void addNoteToFavoritesI                  (String noteId);
    boolean isNoteInFavorite                  (String noteId);
    void removeNoteFromFavoritesI(String noteId);

    void deleteNoteTodoI(String noteId);

    /**
     * Like isNotEncryptedWithThrow, reports through an Observable, so callers must subscribe and
     * handle onError as well as the boolean.
     */
    Observable<Boolean> isDownloadedWithThrow(String noteId);

    boolean checkIfNoteIsEncrypted            (String noteId);
    boolean checkIfNoteNotMoreThanLimitNoteSize(String noteId);
    boolean checkIfCanGetSharedLinkNote       (String noteId);

    NoteObj getUpdatedNoteForUploadOnServer();

    boolean isDownloaded(String noteId);

    NoteObj createTempTodoNote                       (String noteTitle, String firstUpdateDeviceId);
    NoteObj createTempTextNote                       (String noteTitle, String firstUpdateDeviceId);
    NoteObj createTempPlaceReminderNote              (String noteTitle, String firstUpdateDeviceId);
    NoteObj createTempTimeReminderNote               (String noteTitle, String firstUpdateDeviceId);
    NoteObj createTempAudioNote                      (String noteTitle, String firstUpdateDeviceId);
    NoteObj createTempVideoNote                      (String noteTitle, String firstUpdateDeviceId);
    NoteObj createTempPhotoNote                      (String noteTitle, String firstUpdateDeviceId);
    NoteObj createTempPaintNote                      (String noteTitle, String firstUpdateDeviceId);
    void deleteNoteI(String noteId);
    void deleteNoteReminderI(String noteId);

    void deleteFolderNotesAndAllDataFromDevice(Realm realm, String folderId);

    /**
     * Sorting comes from a string key and a direction flag; the returned RealmResults is tied to
     * the passed Realm and its thread.
     */
    RealmResults<NoteObj> getNotesListR(Realm realm, String folderId, String sortType, boolean ascending);
    /**
     * Returns a plain ArrayList and takes no Realm, unlike getNotesListR, which needs one from the
     * caller.
     */
    ArrayList<NoteObj> getFolderNotesLite(String folderId);
    /**
     * Takes the same arguments as getNotesListR but returns the query unexecuted, so the caller
     * can add conditions before it runs.
     */
    RealmQuery<NoteObj> getNotesListRQuery(Realm realm, String folderId, String sortType, boolean ascending);
    long getFolderNotesCount(String folderId);
    long getFolderNotTempNotesCount(String folderId);
    /**
     * Takes a list of search items and returns a list of the same type; requestFields is an array,
     * while types and folder ids are lists.
     */
    List<SearchItem> getNotesByIds(List<SearchItem> inList, String[] requestFields, List<String> typesList, List<String> foldersIdsList);

    void updateNoteTodoI(NoteObj noteModel, long dateAdded, boolean inEdit);

    /**
     * Because the result is a Set, drawer items that are equal under PlaceDrawerItem's equals and
     * hashCode appear only once.
     */
    Set<PlaceDrawerItem> getPlacesDrawerList();

    /**
     * Overload of the method above that also takes a selected folder id; it returns a Set too, so
     * the same duplicate rule applies.
     */
    Set<PlaceDrawerItem> getPlacesDrawerList(String selectedFolderId);

    List<NoteBottomSheetItem> getNotesListFromPlace(List<ChangePlaceView.Item> placesList);

    List<SearchItem> getSearchQueryNotes(String searchQuery, List<String> folderIds, List<String> tagIds);

    String getAvailableNoteForDownloadFromServer();

    long getAvailableNotesCountForDownloadFromServer();

    void deleteTagInNotes(Realm realm, String tagId);
    void replaceTagInNotes(Realm realm, String oldTagId, String newTagId);
    long getUpdatedFullNotesCountForUploadOnServer();
    List<AbstractNote> getUpdatedHeaderNotesForUploadOnServer();

    void updateNoteSyncDateI(NoteObj noteWithNewSyncDate);

    List<String> getNotesIdsWithTag(String tagId);

    void deleteRemovedItemsDownloadedFromServerI(List<String> tagsIds);
    void callAfterUploadFullSyncI(String globalId, long date);
    void updateNoteFromShareI(NoteObj noteObj, boolean isShared);

    void updateNoteReminderLabel(Realm realm, String noteId);

    boolean checkIfNoteCanBePassedInAvailableTrafficQuotaForUploadOnServer(String noteId);

    void transitOfflineAccountDataToAuthAccountI();
    void callAfterUploadUpdatedHeaderNotesOnServerI();
    void callAfterUploadErasedFromTrashNotesOnServerI();

    /**
     * Returns a String through an Observable, so the value is available only to subscribers, and
     * failures arrive through onError.
     */
    Observable<String> sharedNote(String noteId);

    List<String> getErasedFromTrashNotesForUploadOnServer();

    String generateGlobalId();

    void updateNoteFromMigrationSyncLogI(NoteObj note);

    void moveFolderNotesToTrash(Realm realm, String folderId);

    void restoreFolderNotesFromTrash(Realm realm, String folderId);

    void setFolderNotesIsMaybeInTrashStatus(Realm realm, String folderId, boolean isMaybeInTrash);

    float getNeedForUploadNoteSizeInBytes(String noteId);

    boolean createNoteShortcut(String globalId);

    SyncFullNoteUpdateEntity getSyncNoteEntity(String globalId);

    List<MapClusterItem> getClusterNotesListWithLocation();

    /**
     * List counterpart of getNotesByMapClusterItemsR: it takes the same clusters but no Realm and
     * returns a plain List.
     */
    List<NoteObj> getNotesByMapClusterItems(List<MapClusterItem> clusters);

    /**
     * The RealmResults returned belongs to the passed Realm, so it can be used only while that
     * instance is open and only on its thread.
     */
    RealmResults<NoteObj> getNotesByMapClusterItemsR(Realm realm, List<MapClusterItem> clusters);

    RealmResults<NoteObj> getNotesListFromPlaceR(Realm realm, List<ChangePlaceView.Item> places);

    void updateNoteFromRemovedAttachmentItems(Realm realm, String noteId);
}
