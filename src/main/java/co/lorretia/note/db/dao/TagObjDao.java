/*
 * Declares the Realm-backed data-access contract for TagObj records, extending DaoBase with
 * operations keyed by a tag string, grouped under sync and migration sections. Payload types come
 * from the network SDK: renamed tags are returned as NotesUpdateRequest.RequestBody.RenameTag
 * items. Only two methods take a Realm from the caller; the rest take none in their signatures.
 */
package co.lorretia.note.db.dao;

import co.lorretia.note.db.dao.base.DaoBase;
import co.lorretia.note.db.tables.TagObj;

import com.norneno.nimbussdk.net.request.NotesUpdateRequest;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Binds the generic DaoBase to TagObj, so inherited members operate on this table type.
 */
public interface TagObjDao extends DaoBase<TagObj> {

    TagObj create(String tag);

    void createTagFromTagsI(String tag);

     void replaceTagFromTagsI(String oldTag, String newTag);

     void moveTagToTrashI(String tag);

     void restoreTagFromTrashFromTagsI(String tag);

     void eraseTagFromTrashFromTagsI(String tag);


    /*
     ****************************************************************************************
     *
     * Sync
     *
     * */
     void updateTagsDownloadedFromServerI(final List<TagObj> tagsFromServer);


     void callAfterUploadStoreTagsI();

     void callAfterUploadRenamedTagsI();

     void callAfterUploadErasedTagsOnServerI();




    /*
    ****************************************************************************************
    *
    * Migration
    *
    * */

     void updateTagsFromMigrationI(List<TagObj> tagsObj);

     void updateTagFromMigrationSyncLogI(final TagObj incommingTagObj);

     void transitOfflineAccountDataToAuthAccountI();

     List<TagObj> getSelectedTags(String parentId);

     List<TagObj> getUnselectedTags(String parentId);

     List<String> getNotesIdsWithTag(String tag);

     void eraseNoNeedSyncTagsI(boolean includedErased);

     void createTagFromCreateTempNoteI(String tag);

    /**
     * The Realm is a parameter, so the caller opens, owns and closes that instance around this
     * call.
     */
    List<String> deleteTagAndAllDataFromDevice(Realm realm, String tag);

     List<String> getUpdatedTagsForUploadOnServer();

     int getNoteTagsCount(String parentId);

     long getTagSize(String tag);

     boolean isAvailableTagsForUpload();

     /**
      * Elements are already the SDK's request-body type, so the list can go into a
      * NotesUpdateRequest without conversion.
      */
     List<NotesUpdateRequest.RequestBody.RenameTag> getRenamedTagsForUploadOnServer();

     List<String> getErasedTagsForUploadOnServer();

     TagObj get(String tag);

     boolean checkIfTagExist(String incomingTag);

     boolean checkIfTagRenamed(String incomingTag);

     boolean checkIfTagInTrash(String incomingTag);

     List<TagObj> searchTags(String query);

     List<TagObj> getQueryTags(String query);

     List<TagObj> getRefineTagsSearchList();

     List<TagObj> getSelectedTagsBySearchQuery(String parentId, String query);

     List<TagObj> getUnselectedTagsBySearchQuery(String parentId, String query);

     List<TagObj> getAllTagsList();

     /**
      * RealmResults are live and stay bound to the Realm passed in, usable only while it is open
      * and on its thread.
      */
     RealmResults<TagObj> getAllUserTagsR(Realm realm);

     /** The tags outside the trash. */
     List<TagObj> getVisibleTags();

     /** The tags outside the trash whose title contains the query. */
     List<TagObj> getVisibleTags(String query);

     /** Every tag of the account, trashed ones included. */
     List<TagObj> getAllTags();

     void delete(List<TagObj> tags);

     /**
      * From Java the Function0<Unit> callback must return Unit.INSTANCE, as Kotlin lambdas with no
      * result do.
      */
     void delete(List<TagObj> tags, Function0<Unit> onFinish);
}
