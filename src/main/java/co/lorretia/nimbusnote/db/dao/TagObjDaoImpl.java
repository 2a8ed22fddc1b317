/*
 * Reads and writes tag rows in Realm for the signed-in account, matched through the uniqueUserName
 * from the NimbusSDK account manager. Read methods open a Realm, query through getUserTagsR, and
 * copy results out (with copyFromRealm, plain objects or a list of titles) before closing the
 * instance. Write methods change rows inside DBInjector.exec on that same instance. Sync state is
 * kept on each row: needSync marks unsent changes, oldTitle holds a pending rename, and parentId
 * is null when visible, "trash" when trashed, or "ERASED_FROM_TRASH" when erased. The
 * getXForUploadOnServer methods collect that state, and the callAfterUpload methods clear the
 * flags or delete the rows; note lookups and retagging go through the NoteObjDao from DaoProvider.
 */
package co.lorretia.nimbusnote.db.dao;

import co.lorretia.note.db.DBInjector;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.TagObjDao;
import co.lorretia.note.db.dao.base.BaseDaoImpl;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.SortTypeUtil;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.request.NotesUpdateRequest;

import io.reactivex.Observable;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class TagObjDaoImpl extends BaseDaoImpl<TagObj> implements TagObjDao {
    public TagObjDaoImpl(String workSpaceId) {
        super(workSpaceId);
    }

    @Override
    public TagObj create(final String title) {
        // Builds an unmanaged tag and writes nothing; callers persist it with update inside a
        // transaction. needSync starts true so the next upload includes it, and a null parentId
        // makes it visible. A null oldTitle means it is not a rename until replaceTagFromTagsI
        // sets one, and dateUpdated starts equal to dateAdded, in seconds.
        final TagObj tag = new TagObj();
        tag.setTitle(title);

        tag.realmSet$oldTitle(null);

        tag.realmSet$dateAdded(DateTime.getCurrentTimeInSeconds());
        tag.realmSet$dateUpdated(tag.realmGet$dateAdded());

        tag.realmSet$needSync(true);
        tag.realmSet$parentId(null);

        tag.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        return tag;
    }

    @Override
    public TagObj get(String title) {
        // A null title becomes "" so the equality query always gets a value. The match is
        // case-sensitive and takes the first hit; the row is copied out before the Realm closes so
        // the caller can still use it, and null is returned when nothing matches.
        title = title == null ? "" : title;
        Realm realm = getRealmInstance();
        RealmQuery<TagObj> query = getUserTagsR(realm).equalTo("title", title, Case.SENSITIVE);
        TagObj result = query.findFirst();
        TagObj tagObj = copyFromDb(realm, result);
        closeRealmInstance(realm);
        return tagObj;
    }

    /**
     * Returns a managed row tied to the given Realm, so it is only usable while that instance
     * stays open; trashed and erased tags are found too.
     */
    private TagObj getR(Realm realm, String title) {
        title = title == null ? "" : title;
        RealmQuery<TagObj> query = getUserTagsR(realm).equalTo("title", title, Case.SENSITIVE);
        return query.findFirst();
    }

    private static boolean isValid(TagObj tagObj) {
        return tagObj != null && tagObj.isValid();
    }

    private static boolean isValid(RealmResults<TagObj> tagObj) {
        return tagObj != null && tagObj.isValid();
    }

    /**
     * Yields null rather than an empty list when the results are not valid, so list methods built
     * on it can return null.
     */
    private List<TagObj> copyFromDB(Realm realm, RealmResults<TagObj> tags) {
        List<TagObj> result = null;

        if (isValid(tags)) {
            result = realm.copyFromRealm(tags);
        }

        return result;
    }

    private TagObj copyFromDb(Realm realm, TagObj tags) {
        TagObj result = null;

        if (isValid(tags)) {
            result = realm.copyFromRealm(tags);
        }

        return result;
    }

    /**
     * copyToRealmOrUpdate inserts or overwrites by the model's primary key and needs an open write
     * transaction, which every caller here gets from DBInjector.exec or its own caller.
     */
    private void update(Realm realm, TagObj tagObj) {
        realm.copyToRealmOrUpdate(tagObj);
    }

    private void update(Realm realm, List<TagObj> tagObjs) {
        realm.copyToRealmOrUpdate(tagObjs);
    }

    @Override
    public int getNoteTagsCount(String noteId) {
        NoteObjDao dao = DaoProvider.getNoteObjDao();

        int size = 0;
        // A note that cannot be found counts as having 0 tags.
        NoteObj noteObj = dao.get(noteId);
        if(noteObj != null) {
            size = noteObj.getTagsList().size();
        }
        return size;
    }

    private RealmQuery<TagObj> getAllTagsR(Realm realm) {
        return realm.where(TagObj.class);
    }

    /**
     * The base of every account-scoped query here, so rows of other accounts are invisible until
     * transitOfflineAccountDataToAuthAccountI reassigns them.
     */
    private RealmQuery<TagObj> getUserTagsR(Realm realm) {
        final String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();

        return getAllTagsR(realm)
                .equalTo("uniqueUserName", uniqueUserName);
    }

    @Override
    public List<TagObj> getAllTagsList() {
        Realm realm = getRealmInstance();

        SortTypeUtil.Item sortItem = SortTypeUtil.getTagsSortType();
        // Both trash states are excluded; rows with a null parentId pass both notEqualTo tests and
        // stay in.
        RealmResults<TagObj> result = getUserTagsR(realm)
                .notEqualTo("parentId", "trash")
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders());

        // detached copies holding only the title
        List<TagObj> tagsList = new ArrayList<>();
        for(TagObj tagObj : result) {
            final TagObj tmpTag = new TagObj();
            tmpTag.setTitle(tagObj.getTitle());
            tagsList.add(tmpTag);
        }
        closeRealmInstance(realm);
        return tagsList;
    }

    @Override
    public RealmResults<TagObj> getAllUserTagsR(Realm realm) {
        SortTypeUtil.Item sortItem = SortTypeUtil.getTagsSortType();
        // Returns live results bound to the caller's Realm, so the caller decides when they stop
        // being usable; only tags with a null parentId are included.
        return getUserTagsR(realm)
                .isNull("parentId")
                .findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders());
    }

    @Override
    public long getTagSize(String tagTitle) {
        NoteObjDao dao = DaoProvider.getNoteObjDao();
        return dao.getTagNotesCount(tagTitle);
    }

    @Override
    public List<TagObj> getSelectedTags(String noteGlobalId) {
        Realm realm = getRealmInstance();

        NoteObjDao dao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = dao.get(noteGlobalId);

        String[] selectedTagsArr = noteObj.getTagsArray();

        List<TagObj> result;
        SortTypeUtil.Item sortItem = SortTypeUtil.getTagsSortType();
        // Skips the in() query when the note has no tags and returns an empty list instead.
        // Trashed tags that are still on the note are included, since parentId is not filtered.
        if (selectedTagsArr.length > 0) {
            result = copyFromDB(realm, getUserTagsR(realm)
                    .in("title", selectedTagsArr)
                    .findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders()));
        } else {
            result = new ArrayList<>();
        }
        closeRealmInstance(realm);

        return result;
    }

    @Override
    public List<TagObj> getUnselectedTags(String noteGlobalId) {
        Realm realm = getRealmInstance();

        NoteObjDao dao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = dao.get(noteGlobalId);

        SortTypeUtil.Item sortItem = SortTypeUtil.getTagsSortType();
        RealmQuery<TagObj> query = getUserTagsR(realm);
        // The notEqualTo conditions inside the group are joined by AND. For example, with account
        // tags A, B and C and a note tagged A, the result is B and C.
        query.beginGroup();
        for (String tag : noteObj.getTagsList())
            query.notEqualTo("title", tag);
        query.endGroup();

        RealmResults<TagObj> temp = query.findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders());
        List<TagObj> result = copyFromDB(realm, temp);
        closeRealmInstance(realm);
        return result;
    }

    @Override
    public List<TagObj> getSelectedTagsBySearchQuery(String noteGlobalId, String query) {
        Realm realm = getRealmInstance();

        NoteObjDao dao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = dao.get(noteGlobalId);

        String[] selectedTagsArr = noteObj.getTagsArray();
        List<TagObj> result;
        SortTypeUtil.Item sortItem = SortTypeUtil.getTagsSortType();
        if (selectedTagsArr.length > 0) {
            // The query is lower-cased before the substring match on titleInsensitive, so "Work"
            // matches a tag whose titleInsensitive value contains "work".
            result = copyFromDB(realm, getUserTagsR(realm)
                    .in("title", selectedTagsArr)
                    .contains("titleInsensitive", query.toLowerCase())
                    .findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders()));
        } else {
            result = new ArrayList<TagObj>();
        }
        closeRealmInstance(realm);
        return result;
    }

    @Override
    public List<TagObj> getUnselectedTagsBySearchQuery(String noteGlobalId, String query) {
        Realm realm = getRealmInstance();

        NoteObjDao dao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = dao.get(noteGlobalId);

        SortTypeUtil.Item sortItem = SortTypeUtil.getTagsSortType();
        RealmQuery<TagObj> realmQuery = getUserTagsR(realm);
        realmQuery.beginGroup();
        for (String tag : noteObj.getTagsList())
            realmQuery.notEqualTo("title", tag);
        // The substring condition sits in the same AND group as the exclusions, so a result must
        // be off the note and must also contain the lower-cased query.
        realmQuery.contains("titleInsensitive", query.toLowerCase());
        realmQuery.endGroup();
        RealmResults<TagObj> result = realmQuery.findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders());
        List<TagObj> tags = copyFromDB(realm, result);
        closeRealmInstance(realm);
        return tags;
    }

    @Override
    public List<TagObj> getQueryTags(String query) {
        Realm realm = getRealmInstance();

        SortTypeUtil.Item sortItem = SortTypeUtil.getTagsSortType();

        // The query must be non-null; lower-casing it makes the match on titleInsensitive
        // independent of the caller's case.
        query = query.toLowerCase();

        RealmResults<TagObj> result = getUserTagsR(realm)
                .contains("titleInsensitive", query)
                .isNull("parentId")
                .findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders());
        List<TagObj> tags = copyFromDB(realm, result);
        closeRealmInstance(realm);
        return tags;
    }

    @Override
    public List<TagObj> getRefineTagsSearchList() {
        Realm realm = getRealmInstance();

        SortTypeUtil.Item sortItem = SortTypeUtil.getTagsSortType();
        RealmResults<TagObj> result = getUserTagsR(realm)
                .isNull("parentId")
                .findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders());
        List<TagObj> tags = copyFromDB(realm, result);
        closeRealmInstance(realm);
        return tags;
    }

    @Override
    public boolean isAvailableTagsForUpload() {
        Realm realm = getRealmInstance();
        // Counts pending tags in every state, so a trashed or erased tag waiting to upload also
        // makes this true.
        boolean hasTagsForUpload =
                getUserTagsR(realm)
                        .equalTo("needSync", true)
                        .count() > 0;
        closeRealmInstance(realm);
        return  hasTagsForUpload;
    }

    @Override
    public boolean checkIfTagRenamed(String tag) {
        Realm realm = getRealmInstance();
        // True when some unsent rename started from this title, for example when A was renamed to
        // B and A is passed in.
        boolean hasTagForUpload =
                getUserTagsR(realm)
                        .equalTo("oldTitle", tag)
                        .equalTo("needSync", true)
                        .count() > 0;
        closeRealmInstance(realm);
        return hasTagForUpload;
    }


    @Override
    public void eraseNoNeedSyncTagsI(boolean param) {
        // Both branches delete only tags that are already synced, so unsent local changes survive.
        // They differ only in how the Realm and the transaction are obtained.
        if(param) {
            DBInjector.execWBT(TagObj.class, realm -> {
                getUserTagsR(realm)
                        .equalTo("needSync", false)
                        .findAll()
                        .deleteAllFromRealm();
            });
        } else {
            Realm realm = getRealmInstance();
            DBInjector.exec(realm, () -> {
                getUserTagsR(realm)
                        .equalTo("needSync", false)
                        .findAll()
                        .deleteAllFromRealm();
            });
            closeRealmInstance(realm);
        }
    }

    @Override
    public List<String> getErasedTagsForUploadOnServer() {
        Realm realm = getRealmInstance();
        // blockingGet collects the titles synchronously, before the Realm closes and the managed
        // rows stop being readable.
        List<String> tagList =
                Observable.fromIterable(
                        getUserTagsR(realm)
                                .equalTo("needSync", true)
                                .equalTo("parentId", "ERASED_FROM_TRASH")
                                .findAll())
                        .map(TagObj::getTitle)
                        .toList()
                        .blockingGet();
        closeRealmInstance(realm);
        return tagList;
    }

    @Override
    public void callAfterUploadErasedTagsOnServerI() {
        Realm realm = getRealmInstance();
        // Only tags marked ERASED_FROM_TRASH are deleted here; trashed ones are kept.
        RealmResults<TagObj> result =
                getUserTagsR(realm)
                        .equalTo("parentId", "ERASED_FROM_TRASH")
                        .findAll();
        // Opens no transaction when there is nothing to delete.
        if(isValid(result) && result.size() > 0) {
            DBInjector.exec(realm, () -> {
                result.deleteAllFromRealm();
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public List<String> getNotesIdsWithTag(String tagTitle) {
        NoteObjDao dao = DaoProvider.getNoteObjDao();
        return dao.getNotesIdsWithTag(tagTitle);
    }

    @Override
    public List<String> deleteTagAndAllDataFromDevice(Realm realm, String tagTitle) {
        // The note ids are gathered before the tag is stripped from the notes, so the returned
        // list still names them. The caller's Realm must be in a write transaction, because
        // deleteInNotes and deleteFromRealm write.
        List<String> notesIdsList = getNotesIdsWithTag(tagTitle);

        NoteObjDao dao = DaoProvider.getNoteObjDao();
        dao.deleteTagInNotes(realm, tagTitle);

        TagObj tagObj = getUserTagsR(realm)
                .equalTo("title", tagTitle)
                .findFirst();
        tagObj.deleteFromRealm();
        return notesIdsList;
    }

    @Override
    public List<NotesUpdateRequest.RequestBody.RenameTag> getRenamedTagsForUploadOnServer() {
        Realm realm = getRealmInstance();
        // Pairs each pending rename as oldTitle to title while the rows are still readable. The
        // needSync test means this must run before callAfterUploadStoreTagsI clears that flag on
        // visible tags.
        List<NotesUpdateRequest.RequestBody.RenameTag> list =
                Observable.fromIterable(
                           getUserTagsR(realm)
                                   .isNotNull("oldTitle")
                                   .equalTo("needSync", true)
                                   .findAll())
                        .map(tagObj -> new NotesUpdateRequest.RequestBody.RenameTag(tagObj.realmGet$oldTitle(), tagObj.getTitle()))
                        .toList()
                        .blockingGet();
        closeRealmInstance(realm);

        return list;
    }

    @Override
    public List<String> getUpdatedTagsForUploadOnServer() {
        List<String> tags = new ArrayList<>();
        Realm realm = getRealmInstance();

        // When any visible tag is pending, the titles of every visible tag are returned, not only
        // the pending ones. For example, with visible A, B and C and only B pending, the result is
        // [A, B, C]; with none pending it is an empty list.
        boolean hasForSync =
                getUserTagsR(realm)
                .isNull("parentId")
                .equalTo("needSync", true)
                .count() > 0;
        if (hasForSync) {
            SortTypeUtil.Item sortItem = SortTypeUtil.getTagsSortType();
            RealmResults<TagObj> result = getUserTagsR(realm)
                    .isNull("parentId")
                    .findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders());
            tags = new ArrayList<>();
            for (TagObj noteObj : result)
                tags.add(noteObj.getTitle());
        }
        closeRealmInstance(realm);
        return tags;
    }


    @Override
    public void callAfterUploadStoreTagsI() {
        Realm realm = getRealmInstance();
        // Clears needSync only on visible pending tags, so erased tags stay pending until
        // callAfterUploadErasedTagsOnServerI removes them.
        DBInjector.exec(realm, () -> {
            RealmResults<TagObj> result =
                    getUserTagsR(realm)
                            .isNull("parentId")
                            .equalTo("needSync", true)
                            .findAll();
            for(TagObj obj : result) {
                obj.realmSet$needSync(false);
            }
            update(realm, result);
        });
        closeRealmInstance(realm);
    }

    @Override
    public void callAfterUploadRenamedTagsI() {
        Realm realm = getRealmInstance();
        // Clears oldTitle on every renamed tag, whether or not it is pending, which ends every
        // rename that getRenamedTagsForUploadOnServer would report.
        DBInjector.exec(realm, () -> {
            RealmResults<TagObj> result =
                    getUserTagsR(realm)
                    .isNotNull("oldTitle")
                    .findAll();
            for(TagObj obj : result) {
                obj.realmSet$oldTitle(null);
            }
            update(realm, result);
        });
        closeRealmInstance(realm);
    }

    @Override
    public boolean checkIfTagExist(String tag) {
        Realm realm = getRealmInstance();
        // The match is case-sensitive and also counts tags in the trash or erased.
        boolean result = isValid(getR(realm, tag));
        closeRealmInstance(realm);
        return result;
    }

    @Override
    public void updateTagsDownloadedFromServerI(List<TagObj> tagObjList) {
        Realm realm = getRealmInstance();
        // Upserts the server rows exactly as given, with no change to needSync, so they overwrite
        // local rows that have the same key.
        DBInjector.exec(realm, () -> {
            update(realm, tagObjList);
        });
        closeRealmInstance(realm);
    }

    @Override
    public void updateTagsFromMigrationI(List<TagObj> tagObjList) {
        Realm realm = getRealmInstance();

        // An empty list opens no transaction.
        if(tagObjList.size() > 0) {
            DBInjector.exec(realm, () -> {
                update(realm, tagObjList);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void updateTagFromMigrationSyncLogI(TagObj tagObj) {
        Realm realm = getRealmInstance();
        if(tagObj != null) {
            DBInjector.exec(realm, () -> {
                update(realm, tagObj);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void transitOfflineAccountDataToAuthAccountI() {
        Realm realm = getRealmInstance();
        String offlineAccUniqueUserName = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String currentAccUniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();

        // Does nothing when the offline and current account names are the same. Otherwise every
        // tag of the offline account is moved to the current one.
        if(!offlineAccUniqueUserName.equals(currentAccUniqueUserName)) {
            RealmResults<TagObj> items =
                    getAllTagsR(realm)
                    .equalTo("uniqueUserName", offlineAccUniqueUserName)
                    .findAll();

            if(items.size() > 0) {
                DBInjector.exec(realm, () -> {
                    for(TagObj item : items) {
                      item.realmSet$uniqueUserName(currentAccUniqueUserName);
                    }
                    update(realm, items);
                });
            }
        }
        closeRealmInstance(realm);
    }

    @Override
    public void createTagFromTagsI(String tag) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // The lookup and the insert run in one transaction. An existing tag with this title,
            // trashed or not, is left untouched.
            TagObj tagObj = getR(realm, tag);
            if(!isValid(tagObj)) {
                tagObj = create(tag);
                update(realm, tagObj);
            }
        });

        closeRealmInstance(realm);
    }

    @Override
    public void replaceTagFromTagsI(String oldTag, String newTag) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {

            TagObj tagObj = getR(realm, oldTag);
            if(isValid(tagObj)) {
                // A rename is stored as a new tag whose oldTitle holds the title from before any
                // unsent rename, so getRenamedTagsForUploadOnServer can send the pair. The old row
                // is then deleted. Notes are retagged even when no tag titled oldTag exists.
                TagObj newTagObj = create(newTag);
                // This carries the first title through chained renames. For example, A renamed to
                // B while unsent leaves a row B with oldTitle A; renaming B to C then gives a row
                // C with oldTitle A, so the server receives A to C.
                String previousTitle = tagObj.realmGet$oldTitle();
                newTagObj.realmSet$oldTitle(previousTitle != null ? previousTitle : oldTag);
                update(realm, newTagObj);
                tagObj.deleteFromRealm();
            }
            // Note retagging runs in the same transaction, so the tag and note changes commit
            // together.
            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
            noteObjDao.replaceTagInNotes(realm, oldTag, newTag);
        });
        closeRealmInstance(realm);
    }

    @Override
    public void moveTagToTrashI(String tag) {
        Realm realm = getRealmInstance();
        TagObj tagObj = getR(realm, tag);
        // Only parentId changes and needSync is left as it is; the tag drops out of the lists that
        // require a null parentId.
        if(isValid(tagObj)) {
            DBInjector.exec(realm, () -> {
                tagObj.realmSet$parentId("trash");
                update(realm, tagObj);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void eraseTagFromTrashFromTagsI(String tag) {
        Realm realm = getRealmInstance();
        TagObj tagObj = getR(realm, tag);
        // needSync is set so that getErasedTagsForUploadOnServer reports the tag. The row stays
        // until callAfterUploadErasedTagsOnServerI deletes it, while the notes lose the tag at
        // once.
        if(isValid(tagObj)) {
            DBInjector.exec(realm, () -> {
                tagObj.realmSet$parentId("ERASED_FROM_TRASH");
                tagObj.realmSet$needSync(true);
                tagObj.realmSet$dateUpdated(DateTime.getCurrentTimeInSeconds());
                update(realm, tagObj);

                // remove the tag from all notes
                NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
                noteObjDao.deleteTagInNotes(realm, tag);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void restoreTagFromTrashFromTagsI(String tag) {
        Realm realm = getRealmInstance();
        TagObj tagObj = getR(realm, tag);
        if(isValid(tagObj)) {
            DBInjector.exec(realm, () -> {
                // A null parentId returns the tag to the visible lists; needSync is not changed
                // here.
                tagObj.realmSet$parentId(null);
                update(realm, tagObj);

            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void createTagFromCreateTempNoteI(String query) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // Unlike createTagFromTagsI, there is no lookup first, so the upsert alone decides
            // what happens to a row that matches.
            TagObj tagObj = create(query);
            update(realm, tagObj);
        });
        closeRealmInstance(realm);
    }

    @Override
    public boolean checkIfTagInTrash(String tag) {
        Realm realm = getRealmInstance();
        TagObj tagObj = getR(realm, tag);

        // A tag that does not exist counts as trashed, so callers treat missing and trashed titles
        // the same way.
        boolean inTrash = tagObj == null || !tagObj.isValid()
                || "trash".equals(tagObj.realmGet$parentId())
                || "ERASED_FROM_TRASH".equals(tagObj.realmGet$parentId());
        closeRealmInstance(realm);
        return inTrash;
    }

    @Override
    public List<TagObj> searchTags(String query) {
        return getQueryTags(query);
    }

    /* Tag lists and deletes of the tags screens and sync */

    /** The tags outside the trash. */
    @Override
    public List<TagObj> getVisibleTags() {
        return getUserModels(new DaoGetRequest().isNull("parentId"));
    }

    /** The tags outside the trash whose title contains the query; every one for an empty query. */
    @Override
    public List<TagObj> getVisibleTags(String query) {
        // A blank or whitespace-only query returns every visible tag. Other queries are only
        // lower-cased, not trimmed, so " Ab " searches for " ab ".
        if (query == null || query.trim().isEmpty()) {
            return getVisibleTags();
        }
        return getUserModels(new DaoGetRequest().isNull("parentId").contains("titleInsensitive", query.toLowerCase()));
    }

    /** Every tag of the account, trashed ones included. */
    @Override
    public List<TagObj> getAllTags() {
        return getUserModels(null);
    }

    @Override
    public void delete(List<TagObj> tags) {
        // No callback runs after the delete.
        delete(tags, null);
    }

    @Override
    public void delete(List<TagObj> tags, Function0<Unit> onFinish) {
        List<String> titles = new ArrayList<>();
        // Rows are chosen by title rather than by the passed objects, so every row in scope with a
        // matching title is targeted.
        for (TagObj tag : tags) {
            titles.add(tag.getTitle());
        }
        // An empty list deletes nothing but still runs onFinish, so callers get their callback
        // either way.
        if (titles.isEmpty()) {
            if (onFinish != null) onFinish.invoke();
            return;
        }
        deleteFromDB(new DaoGetRequest().in("title", titles.toArray(new String[0])), onFinish);
    }
}
