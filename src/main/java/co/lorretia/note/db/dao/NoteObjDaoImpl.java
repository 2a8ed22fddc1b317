package co.lorretia.note.db.dao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import co.lorretia.core.ui.base.activity.BaseActivity;
import co.lorretia.core.utils.BuiltInConverter;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.nimbusnote.crypt.NoteCryptManager;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater;
import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.adapter.model.PlaceDrawerItem;
import co.lorretia.note.app.App;
import co.lorretia.note.db.DBInjector;
import co.lorretia.note.db.dao.base.BaseDaoImpl;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.exception.NoConnectionException;
import co.lorretia.note.exception.OnlyWifiConnectionException;
import co.lorretia.note.fragment.bottom_sheets.change_place.ChangePlaceView;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.ConnectionChecker;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.SortTypeUtil;
import co.lorretia.note.utils.TempNoteTitleHelper;
import co.lorretia.note.utils.geofence.GeofencingManager;
import co.lorretia.note.utils.map.MapClusterItem;
import co.lorretia.note.utils.search.FoldersFilterManager;
import co.lorretia.note.utils.search.TagsFilterManager;

import com.selvotro.cropper.R;
import com.google.android.gms.maps.model.LatLng;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.NoteIsNotDownloadedException;
import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SearchItem;
import com.norneno.nimbussdk.net.response.entities.SyncFullNoteUpdateEntity;
import com.norneno.nimbussdk.net.response.entities.SyncHeaderNoteUpdateEntity;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base for the note DAO, which NoteObjDao callers reach through DaoProvider. The
 * workspace id goes up to BaseDaoImpl, but the queries here select notes by the account's unique
 * user name through getUserNotesR, not by workspace.
 */
public abstract class NoteObjDaoImpl extends BaseDaoImpl<NoteObj> implements NoteObjDao {

    /**
     * Only hands the workspace id to BaseDaoImpl; the class has no fields of its own, so all state
     * lives in Realm and in the settings singletons it reads.
     */
    protected NoteObjDaoImpl(String workSpaceId) {
        super(workSpaceId);
    }

    private NoteObj createTemp(String parentID, String noteRole, String tagTitle) {
        NoteObj createTemp = createTemp(parentID, noteRole);
        List<String> tags = createTemp.getTagsList();

        if (AppConf.get().isNeedToAddDefaultTagsForNewNote()) {
            String defaultTag = null;
            // The switch runs on the role string as given, so the role passed here must not be
            // null; the public creators below always pass a literal.
            switch (noteRole) {
                case "note" : {
                    break;
                }
                case "todo" : {
                    defaultTag = "todo";
                    break;
                }
                case "picture" : {
                    defaultTag = "photo";
                    break;
                }
                case "audio" : {
                    defaultTag = "audio";
                    break;
                }
                case "video" : {
                    defaultTag = "video";
                    break;
                }
            }

            // The tag row is created in the tag table before the name is put on the note, so the
            // tag table contains the tag the note now refers to.
            if (StringUtils.isNotEmpty(defaultTag)) {
                TagObjDao tagObjDao = DaoProvider.getTagObjDao();
                if (!tagObjDao.checkIfTagExist(defaultTag)) {
                    tagObjDao.createTagFromCreateTempNoteI(defaultTag);
                }
                if (StringUtils.isNotEmpty(defaultTag)) {
                    tags.add(defaultTag);
                }
            }
        }

        if (StringUtils.isNotEmptyWithTrim(tagTitle)) {
            tags.add(tagTitle);
        }
        // getTagsList hands out a list, and only setTags writes changes back into the note, so the
        // additions above are stored by this call.
        createTemp.setTags(tags);
        return createTemp;
    }

    /**
     * Fills a new NoteObj with defaults and never stores it; saving is left to the caller, for
     * example through update or the updateNote...I methods. A null parentID falls back to the
     * default folder and a null role to "note". The note starts as temporary, downloaded, needing
     * sync and not yet on the server. List and count queries here filter isTemp false, so the note
     * stays hidden until an edit method clears that flag.
     */
    private NoteObj createTemp(String parentID, String noteRole)  {
        if (parentID == null) {
            FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
            parentID = folderObjDao.getDefaultFolder();
        }

        if (noteRole == null) noteRole = "note";

        // The setting and the last known location are read once, before the note is filled, and
        // are only used together at the end.
        boolean isAddLocation = AppConf.get().isAddLocationFroNewNotesActive();
        Location lastLocation = GeofencingManager.getLastLocation();
        // The id comes from IdGenerator through generateGlobalId; createTempNoteWithTagFromTagsI
        // later overwrites it with a caller-chosen id.
        String idNote = generateGlobalId();
        // One seconds-based timestamp is used for dateAdded, dateUpdated and syncDate, so all
        // three start equal.
        long now = DateTime.getCurrentTimeInSeconds();

        NoteObj note = new NoteObj();
        note.realmSet$parentId(parentID);
        note.realmSet$globalId(idNote);
        note.realmSet$index((long) 0);
        note.realmSet$dateAdded(now);
        note.realmSet$dateUpdated(now);
        note.setSyncDate(now);
        note.realmSet$rootParentId(null);
        // The type stays "note" for every kind of note; the kind itself is held in the role field
        // set further down.
        note.realmSet$type("note");

        String noteTitle = TempNoteTitleHelper.getTitle(noteRole);
        note.setTitle(noteTitle);

        // setText is wrapped because it can throw. A failure only prints the stack trace, and the
        // note is still returned.
        try {
            note.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        note.realmSet$shortText("");
        note.setTodoCount(0);
        note.realmSet$url(null);
        note.realmSet$role(noteRole);
        // isEncrypted is an int flag: 0 here, and checkIfNoteIsEncrypted treats only the value 1
        // as encrypted.
        note.realmSet$isEncrypted(0);

        // The owner is the account's unique user name at creation time; getUserNotesR filters on
        // this field, so a note stored under another name is invisible to every user-scoped query.
        String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        note.realmSet$uniqueUserName(uniqueUserName);
        note.setFirstImage(null);
        note.realmSet$isDownloaded(true);
        // needSync true with existOnServer false describes a note the server has never seen.
        // isAvailableNotesForSync still ignores it while isTemp is true.
        note.realmSet$needSync(true);
        note.realmSet$existOnServer(false);

        note.realmSet$isTemp(true);
        // reminders
        note.setReminderLabel(null);
        // all about editnote mode
        note.realmSet$editnote(1);
        // editnote starts at 1; invernNoteEditnoteModeI flips it between 1 and 0.
        note.setColor(null);

        note.realmSet$textAttachmentGlobalId(null);
        note.setAttachmentsInListCount(0);

        // Coordinates are stored only when the setting is on and a last location exists; otherwise
        // (0, 0) is stored. The place and map queries below skip a note when either coordinate
        // equals 0.0.
        if (isAddLocation && lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            note.setLocationWithoutAddressLabel(latitude, longitude);
        } else {
            note.setLocation(0, 0);
        }

        return note;
    }

    /**
     * Each public creator only fixes the role string it passes to createTemp; parent folder and
     * extra tag come from the caller.
     */
    @Override
    public NoteObj createTempTextNote(String parentID, String tagTitle) {
        return createTemp(parentID, "note", tagTitle);
    }

    @Override
    public NoteObj createTempTodoNote(String parentID, String tagTitle) {
        return createTemp(parentID, "todo", tagTitle);
    }

    @Override
    public NoteObj createTempPhotoNote(String parentID, String tagTitle) {
        return createTemp(parentID, "picture", tagTitle);
    }

    @Override
    public NoteObj createTempAudioNote(String parentID, String tagTitle) {
        return createTemp(parentID, "audio", tagTitle);
    }

    @Override
    public NoteObj createTempVideoNote(String parentID, String tagTitle) {
        return createTemp(parentID, "video", tagTitle);
    }

    /**
     * "paint" has no case in the default-tag switch, so a paint note only receives the caller's
     * tagTitle.
     */
    @Override
    public NoteObj createTempPaintNote(String parentID, String tagTitle) {
        return createTemp(parentID, "paint", tagTitle);
    }

    /**
     * Reminder roles also get no default tag; the reminder itself is attached later, and its label
     * is written by the updateNoteFrom...ReminderI methods.
     */
    @Override
    public NoteObj createTempTimeReminderNote(String parentID, String tagTitle) {
        return createTemp(parentID, "time_reminder", tagTitle);
    }

    @Override
    public NoteObj createTempPlaceReminderNote(String parentID, String tagTitle) {
        return createTemp(parentID, "place_reminder", tagTitle);
    }

    /**
     * Returns a detached copy of the current user's note, or null when no row matches. A null id
     * becomes an empty string, so the query simply finds nothing. Because the copy is unmanaged,
     * changes made to it are stored only by passing it back through an update path
     * (copyToRealmOrUpdate).
     */
    @Override
    public NoteObj get(String globalId) {
        final String id = globalId == null ? "" : globalId;
        Realm realm = getRealmInstance();

        NoteObj result = getUserNotesR(realm)
                .equalTo("globalId", id)
                .findFirst();

        // The copy is taken before the instance is closed, since Realm refuses access to managed
        // objects once their realm is closed.
        if (isValid(result)) result = copyFromDB(realm, result);

        closeRealmInstance(realm);
        return result;
    }

    /**
     * Only tests for a row and copies nothing. Unlike get, the id is passed unchanged, without the
     * null-to-empty substitution.
     */
    @Override
    public boolean isContain(String globalID) {

        Realm realm = getRealmInstance();

        boolean result = getUserNotesR(realm)
                .equalTo("globalId", globalID)
                .findFirst() != null;

        closeRealmInstance(realm);
        return result;

    }

    /**
     * Managed lookup used by methods that already hold a realm; the result is valid only while
     * that realm stays open, and its setters need a write scope. A null id becomes "" and finds
     * nothing.
     */
    private NoteObj getR(final Realm realm, String globalId) {
        final String id = globalId == null ? "" : globalId;
        return getUserNotesR(realm)
                .equalTo("globalId", id)
                .findFirst();
    }

    /**
     * Guards copyFromRealm, which accepts only valid managed objects; a null or deleted note
     * yields null instead.
     */
    private NoteObj copyFromDB(Realm realm, NoteObj dbObj) {
        if (isValid(dbObj)) return realm.copyFromRealm(dbObj);
        else return null;
    }

    /**
     * Detaches a whole result set. getNotesByFolderID casts the returned list to ArrayList, so
     * that method depends on the concrete list type copyFromRealm gives back.
     */
    private List<NoteObj> copyFromDB(Realm realm, RealmResults<NoteObj> dbObjs) {
        return realm.copyFromRealm(dbObjs);
    }

    /**
     * copyToRealmOrUpdate inserts the note or overwrites the row with the same primary key. A
     * managed note is written back as is; a detached copy from get replaces the stored fields with
     * the copy's values. The caller must be in a write scope.
     */
    private void update(Realm realm, NoteObj note) {
        realm.copyToRealmOrUpdate(note);
    }

    /**
     * List form of update, used after loops that change many notes so that all of them are stored
     * in one call.
     */
    private void update(Realm realm, List<NoteObj> notes) {
        realm.copyToRealmOrUpdate(notes);
    }

    /**
     * Returns false both for a missing note and for one whose body has not been downloaded;
     * callers cannot tell the two apart.
     */
    @Override
    public boolean isDownloaded(String noteGlobalId) {
        boolean result;

        Realm realm = getRealmInstance();
        NoteObj note = getR(realm, noteGlobalId);
        if (isValid(note) && note.realmGet$isDownloaded()) {
            result = true;
        } else {
            result = false;
        }

        closeRealmInstance(realm);

        return result;
    }

    /**
     * Reports a missing or not-downloaded note by throwing NoteIsNotDownloadedException
     * synchronously from this call, not as an error inside the Observable, so callers must catch
     * it around the call itself.
     */
    @Override
    public Observable<Boolean> isDownloadedWithThrow(String noteGlobalId) {
        NoteObj note = get(noteGlobalId);
        if (note != null && note.realmGet$isDownloaded()) {
            return Observable.just(true);
        } else {
            throw new NoteIsNotDownloadedException(noteGlobalId);
        }
    }

    /**
     * A missing note counts as not encrypted; otherwise only isEncrypted == 1 returns true.
     */
    @Override
    public boolean checkIfNoteIsEncrypted(String globalId) {

        NoteObj obj = get(globalId);

        boolean result = false;
        if (obj != null) {
            result = obj.realmGet$isEncrypted() == 1;
        }

        return result;
    }

    /**
     * Query over every stored note of every account; the callers that use it add their own
     * uniqueUserName condition.
     */
    private RealmQuery<NoteObj> getAllNotesR(Realm realm) {
        return realm.where(NoteObj.class);
    }

    /**
     * Starting point of nearly every query here. The user name is read on each call, so queries
     * follow the account that is active at that moment.
     */
    @Override
    public RealmQuery<NoteObj> getUserNotesR(Realm realm) {
        String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        return getAllNotesR(realm).equalTo("uniqueUserName", uniqueUserName);
    }

    /**
     * The folder id "ALL_NOTES" counts across all folders. Both branches leave out temporary notes
     * and notes flagged isMaybeInTrash. Example: a folder with 5 saved notes and 1 unsaved draft
     * counts 4.
     */
    @Override
    public long getNotesCount(final String folderID) {
        long count;
        Realm realm = getRealmInstance();

        if ("ALL_NOTES".equals(folderID)) {
            count = getUserNotesR(realm)
                    .equalTo("isTemp", false)
                    .equalTo("isMaybeInTrash", false)
                    .count();
        } else {
            count = getUserNotesR(realm)
                    .equalTo("parentId", folderID)
                    .equalTo("isTemp", false)
                    .equalTo("isMaybeInTrash", false)
                    .count();
        }

        closeRealmInstance(realm);
        return count;
    }

    /**
     * Local size estimate: the byte length of the text, plus the shortText length in characters,
     * plus the recorded size of each attachment. Example: text "abc" (3 bytes), shortText "ab" (2)
     * and attachments of 100 and 50 give 155. A missing note gives 0.
     */
    @Override
    public float getNoteSizeInBytes(String noteGlobalId) {
        float noteSizeInBytes = 0;

        Realm realm = getRealmInstance();
        NoteObj note = getR(realm, noteGlobalId);
        if (isValid(note)) {
            String text = note.getText();
            // getBytes uses the platform default charset, so multi-byte characters count by their
            // encoded length, while shortText below adds String.length in chars.
            byte[] encoded = text.getBytes();
            noteSizeInBytes = encoded.length;

            // short text
            if (note.realmGet$shortText() != null) {
                noteSizeInBytes += note.realmGet$shortText().length();
            }

            // Attachment sizes come from the attachment DAO by note id, not from the managed note,
            // so they reflect what that DAO holds for the id.
            AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
            List<AttachmentObj> attachments = attachmentObjDao.getNoteAttachments(noteGlobalId);
            for (int i = 0; i < attachments.size(); i++) {
                AttachmentObj a = attachments.get(i);
                noteSizeInBytes += a.realmGet$size();
            }
        }
        closeRealmInstance(realm);

        return noteSizeInBytes;
    }

    /**
     * Builds an intent that opens the note in PreviewNoteFragment inside OnePanelActivity and asks
     * the launcher to add a shortcut for it. Returns false when the note or its workspace is not
     * found. A true result means the request was sent; it does not mean the launcher accepted it.
     */
    @Override
    public boolean createNoteShortcut(Activity activity, String globalId) {
        Realm realm = getRealmInstance();
        NoteObj noteObj = getR(realm, globalId);
        if (isValid(noteObj)) {
            Intent shortcutIntent = OnePanelActivity.Companion.getStartIntent(activity, PreviewNoteFragment.class, true, true);
            // Asks the opened screen to apply the password check, since a shortcut opens the note
            // directly from the launcher.
            shortcutIntent.putExtra("show_password", BaseActivity.PASS_MODE.PASS_ON.toString());
            // The intent is started from outside any task of the app, so it needs
            // FLAG_ACTIVITY_NEW_TASK.
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The workspace is found from the note id, so the shortcut opens the note in the
            // workspace that holds it.
            IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(globalId);
            if (workSpace == null) {
                return false;
            }

            // The note id and the workspace's local id are stored as extras, which the preview
            // screen needs to load the right note.
            PreviewNoteFragment.addExtrasToBaseIntent(shortcutIntent, globalId, workSpace.getLocalId());

            // On API 26 and up the pinned-shortcut API is used. The note's globalId is the
            // shortcut id, so asking again for the same note reuses that id.
            if (DeviceUtils.isOreoV26()) {
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(activity, globalId)
                        .setIcon(Icon.createWithResource(activity, R.drawable.ic_shortcut))
                        .setShortLabel(noteObj.getTitle())
                        .setIntent(shortcutIntent)
                        .build();
                ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);

                // getSystemService may return null when the service is unavailable; the request is
                // then silently skipped and the method still returns true.
                if (shortcutManager != null) {
                    shortcutManager.requestPinShortcut(shortcutInfo, null);
                }
            } else {
                // Older platforms use the launcher install broadcast, with the target intent, the
                // note title as name and the shortcut icon resource as extras.
                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, noteObj.getTitle());
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(App.getGlobalAppContext(), R.drawable.ic_shortcut));
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                activity.sendBroadcast(addIntent);
            }
            return true;
        }

        closeRealmInstance(realm);
        return false;
    }

    @Override
    public NoteObj getNoteR(final Realm realm, String globalId) {
        final String id = globalId == null ? "" : globalId;
        return getUserNotesR(realm)
                .equalTo("globalId", id)
                .findFirst();
    }

    /**
     * Picks one base query. A tag title other than the localized "all notes" label filters by that
     * tag, unless favorites are shown, in which case the tag is ignored and all notes are used.
     * Otherwise a real folder id selects that folder's notes, and a null or "ALL_NOTES" folder
     * selects all notes. Favorites then narrow the result to favorite == 1, and the results are
     * sorted by the user's notes sort setting.
     */
    @Override
    public RealmResults<NoteObj> getNotesListR(Realm realm, String folderGlobalId, String tagTitle, boolean isShowFavorites) {
        SortTypeUtil.Item sortType = SortTypeUtil.getNotesSortType();

        RealmQuery<NoteObj> realmQuery;

        // The tag is compared with the translated "all notes" string, so picking that entry in the
        // UI means no tag filter in any language.
        if (tagTitle != null && !App.getGlobalAppContext().getString(R.string.text_all_notes).equals(tagTitle)) {
            if (!isShowFavorites) {
                // search by tag
                realmQuery = getTagNotesLiteR(realm, tagTitle);
            } else {
                realmQuery = getUserAllNotesLiteR(realm);
            }
        } else {
            if (folderGlobalId != null && !"ALL_NOTES".equals(folderGlobalId)) {
                TrashDao trashDao = DaoProvider.getTrashDao();
                // Notes of a folder in trash have isMaybeInTrash set (see
                // setFolderNotesIsMaybeInTrashStatus), so the normal folder query would return
                // none; the trash variant drops that condition.
                if (trashDao.checkIfFolderInTrash(folderGlobalId)) {
                    realmQuery = getTrashFolderNotesLiteR(realm, folderGlobalId);
                } else {
                    realmQuery = getFolderNotesLiteR(realm, folderGlobalId);
                }
            } else {
                realmQuery = getUserAllNotesLiteR(realm);
            }
        }

        // The favorites condition is added last and is combined with whichever base query was
        // chosen.
        if (isShowFavorites) {
            realmQuery.equalTo("favorite", 1);
        }

        // Sort fields and orders come as matching arrays from the sort setting, so several sort
        // keys apply in order.
        List<NoteObj> notes = realmQuery.findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());


        // The value really is the RealmResults produced by findAllSorted; the cast only restores
        // that type for the caller.
        return (RealmResults)notes;
    }

    /**
     * Same branch selection as getNotesListR, but returns the query unsorted so the caller can add
     * conditions or its own sort. The two methods must stay in step, or the list and its query
     * will disagree.
     */
    @Override
    public RealmQuery<NoteObj> getNotesListRQuery(Realm realm, String folderGlobalId, String tagTitle, boolean isShowFavorites) {
        RealmQuery<NoteObj> realmQuery;
        if (tagTitle != null && !App.getGlobalAppContext().getString(R.string.text_all_notes).equals(tagTitle)) {
            if (!isShowFavorites) {
                // search by tag
                realmQuery = getTagNotesLiteR(realm, tagTitle);
            } else {
                realmQuery = getUserAllNotesLiteR(realm);
            }
        } else {
            if (folderGlobalId != null && !"ALL_NOTES".equals(folderGlobalId)) {
                TrashDao trashDao = DaoProvider.getTrashDao();
                if (trashDao.checkIfFolderInTrash(folderGlobalId)) {
                    realmQuery = getTrashFolderNotesLiteR(realm, folderGlobalId);
                } else {
                    realmQuery = getFolderNotesLiteR(realm, folderGlobalId);
                }
            } else {
                realmQuery = getUserAllNotesLiteR(realm);
            }
        }

        if (isShowFavorites) {
            realmQuery.equalTo("favorite", 1);
        }

        return realmQuery;
    }

    /**
     * Returns detached, sorted copies for one folder or, for null or "ALL_NOTES", for all notes.
     * Unlike getNotesListR there is no trash-folder variant, so notes flagged isMaybeInTrash are
     * never returned here.
     */
    @Override
    public ArrayList<NoteObj> getNotesByFolderID(String folderGlobalId) {
        SortTypeUtil.Item sortType = SortTypeUtil.getNotesSortType();
        ArrayList<NoteObj> result;
        RealmResults<NoteObj> notesQuery;
        Realm realm = getRealmInstance();

        if (folderGlobalId != null && !"ALL_NOTES".equals(folderGlobalId)) {
            notesQuery = getFolderNotesLiteR(realm, folderGlobalId)
                    .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());
        } else {
            notesQuery = getUserAllNotesLiteR(realm)
                    .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());
        }
        // The notes are copied before closeRealmInstance so they stay readable after the realm is
        // gone.
        result = (ArrayList<NoteObj>) copyFromDB(realm, notesQuery);
        closeRealmInstance(realm);

        return result;
    }

    /**
     * Wrapping the title in double quotes makes the substring match hit only a whole quoted entry
     * in the stored tags text, so "work" does not match inside "homework".
     */
    private RealmQuery<NoteObj> getTagNotesLiteR(Realm realm, final String tagTitle) {
        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm)
                .equalTo("isTemp", false)
                .equalTo("isMaybeInTrash", false)
                .contains("tags", "\"" + tagTitle + "\"");
        return realmQuery;
    }

    /**
     * Normal folder view: the folder's saved notes that are not flagged isMaybeInTrash.
     */
    private RealmQuery<NoteObj> getFolderNotesLiteR(Realm realm, final String folderGlobalId) {
        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm)
                .equalTo("parentId", folderGlobalId)
                .equalTo("isTemp", false)
                .equalTo("isMaybeInTrash", false);
        return realmQuery;
    }

    /**
     * Folder view for a trashed folder: keeps notes flagged isMaybeInTrash and only leaves out
     * temporary notes.
     */
    private RealmQuery<NoteObj> getTrashFolderNotesLiteR(Realm realm, final String folderGlobalId) {
        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm)
                .equalTo("parentId", folderGlobalId)
                .equalTo("isTemp", false);
        return realmQuery;
    }

    /**
     * All saved, non-trashed notes of the current user in every folder.
     */
    private RealmQuery<NoteObj> getUserAllNotesLiteR(Realm realm) {
        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm)
                .equalTo("isTemp", false)
                .equalTo("isMaybeInTrash", false);
        return realmQuery;
    }

    /**
     * get notes list for local search in DB by global IDs
     * @param searchResultItems found attchments/note in search
     * @param globalIDs Array Of Note\Attachments GlobalsIDs which found by search (local or server search)
     * @param filteredFolders folder filter items
     * @param filteredTags tag filter items
     * @return local notes and atachments for search
     */
    @Override
    public List<SearchItem> getNotesByIds(List<SearchItem> searchResultItems, final String[] globalIDs, List<String> filteredFolders, List<String> filteredTags) {

        // Keeps the search hits whose notes exist locally, are outside trash and pass the folder
        // and tag filters. For each matching note it adds the note's own hit plus, for each
        // non-OCR attachment, that attachment's hit. The output follows the notes' dateUpdated,
        // newest first, not the order of searchResultItems; hits for notes not found locally are
        // dropped.
        Realm realm = getRealmInstance();

        // Both isMaybeInTrash and the "trash" parent id are excluded, which covers notes in
        // trashed folders as well as notes trashed one by one.
        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm)
                .in("globalId", globalIDs)
                .equalTo("isMaybeInTrash", false)
                .notEqualTo("parentId", "trash");

        // An empty filter list, or one whose first element is ALL_SELECTED, means no filter.
        // Folders are ORed inside one group, which is ANDed with the rest. Example: folders [A, B]
        // and tags [x] give (parentId A or B) and tags containing "x".
        if (filteredFolders.size() > 0 && !filteredFolders.get(0).equals(FoldersFilterManager.ALL_SELECTED)) {
            realmQuery.beginGroup();
            for (int i = 0; i < filteredFolders.size(); i++) {
                realmQuery.equalTo("parentId", filteredFolders.get(i));
                if (i != filteredFolders.size() - 1) {
                    realmQuery.or();
                }
            }
            realmQuery.endGroup();

            // The tag group appears both here and in the else-branch below, so tags are filtered
            // whether or not a folder filter was applied.
            if (filteredTags.size() > 0 && !filteredTags.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
                realmQuery.beginGroup();
                for (int i = 0; i < filteredTags.size(); i++) {
                    realmQuery.contains("tags", "\"" + filteredTags.get(i) + "\"");
                    if (i != filteredTags.size() - 1) {
                        realmQuery.or();
                    }
                }
                realmQuery.endGroup();
            }

        } else if (filteredTags.size() > 0 && !filteredTags.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
            realmQuery.beginGroup();
            for (int i = 0; i < filteredTags.size(); i++) {
                realmQuery.contains("tags", "\"" + filteredTags.get(i) + "\"");
                if (i != filteredTags.size() - 1) {
                    realmQuery.or();
                }
            }
            realmQuery.endGroup();
        }

        // Sorted by dateUpdated, newest first, which sets the order of the returned search items.
        RealmResults<NoteObj> searchResultN = realmQuery.findAllSorted("dateUpdated", Sort.DESCENDING);

        List<SearchItem> filteredSearchResponseItems = new ArrayList<>();

        if (searchResultN.size() > 0) {
            for (NoteObj noteObj : searchResultN) {
                // The label sits on the inner loop, so break main_cycle ends the scan after the
                // first matching note hit and each note adds its entries once.
                main_cycle:
                for (SearchItem searchItem : searchResultItems) {
                    // Only a hit that is not itself an attachment stands for the note; attachment
                    // hits are added through the note's own attachment list below.
                    if (searchItem.noteGlobalId.equals(noteObj.realmGet$globalId()) && !searchItem.isAttachment) {
                        filteredSearchResponseItems.add(searchItem);
                        if (searchItem.attachments.size() > 0) {
                            for (SearchItem.Attachment a_searchItem : searchItem.attachments) {
                                // Attachments found by OCR are not added as separate items.
                                if (!a_searchItem.isOcr) {
                                    for (SearchItem searchItem1 : searchResultItems) {
                                        // The first hit with the same attachment id is taken, and
                                        // the break stops a second copy of it from being added.
                                        if (a_searchItem.attachmentGlobalId.equals(searchItem1.attachmentGlobalId)) {
                                            filteredSearchResponseItems.add(searchItem1);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break main_cycle;
                    }
                }
            }
        }

        closeRealmInstance(realm);

        return filteredSearchResponseItems;
    }

    /**
     * get notes list for local search in DB
     * @param query search query
     * @param filteredFolders folder filter items
     * @param filteredTags tag filter items
     * @return local notes and atachments for search
     */
    @Override
    public List<SearchItem> getSearchQueryNotes(String query, List<String> filteredFolders, List<String> filteredTags) {
        // Local text search. It lowercases the query, matches it against titleInsensitive (and
        // shortText when searching in note text is enabled), leaves out trashed notes, applies the
        // same folder and tag groups as getNotesByIds, and turns each hit into an offline
        // SearchItem holding only the note id, ordered by the user's sort setting.
        SortTypeUtil.Item sortType = SortTypeUtil.getNotesSortType();

        Realm realm = getRealmInstance();
        // The query must not be null. It is matched against titleInsensitive, and shortText too when
        // searching in note text is on, ignoring case.
        query = query.toLowerCase();
        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm).notEqualTo("parentId", "trash")
                .equalTo("isMaybeInTrash", false);

        // The group keeps the or() limited to the two text fields; without it the or() would
        // combine with the folder and tag conditions added afterwards.
        if (AppConf.get().isSearchInNoteTextEnabled()) {
            realmQuery.beginGroup().contains("titleInsensitive", query, Case.INSENSITIVE).or().contains("shortText", query, Case.INSENSITIVE).endGroup();
        } else {
            realmQuery.contains("titleInsensitive", query, Case.INSENSITIVE);
        }

        // filter by folder
        if (filteredFolders.size() > 0 && !filteredFolders.get(0).equals(FoldersFilterManager.ALL_SELECTED)) {
            // Folder ids are ORed inside their own group, and the tag group that may follow is
            // ANDed with it, as in getNotesByIds.
            realmQuery.beginGroup();
            for (int i = 0; i < filteredFolders.size(); i++) {
                realmQuery.equalTo("parentId", filteredFolders.get(i));
                if (i != filteredFolders.size() - 1) {
                    realmQuery.or();
                }
            }
            realmQuery.endGroup();
            // filter by tag
            if (filteredTags.size() > 0 && !filteredTags.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
                realmQuery.beginGroup();
                for (int i = 0; i < filteredTags.size(); i++) {
                    realmQuery.contains("tags", "\"" + filteredTags.get(i) + "\"");
                    if (i != filteredTags.size() - 1) {
                        realmQuery.or();
                    }
                }
                realmQuery.endGroup();
            }

        } else if (filteredTags.size() > 0 && !filteredTags.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
            realmQuery.beginGroup();
            for (int i = 0; i < filteredTags.size(); i++) {
                realmQuery.contains("tags", "\"" + filteredTags.get(i) + "\"");
                if (i != filteredTags.size() - 1) {
                    realmQuery.or();
                }
            }
            realmQuery.endGroup();
        }

        List<NoteObj> searchResultN = realmQuery.findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());

        // blockingGet runs the mapping on the current thread while the realm is still open; the
        // results must be read before closeRealmInstance below.
        List<SearchItem> offlineNotes = Observable.fromIterable(searchResultN)
                .map(noteObj -> SearchItem.newOfflineNote(noteObj.realmGet$globalId())).toList().blockingGet();

        closeRealmInstance(realm);
        return offlineNotes;
    }

    /**
     * Builds the full upload payload for one note. A missing note still returns a new entity with
     * its fields left at their defaults, not null.
     */
    @Override
    public SyncFullNoteUpdateEntity getSyncNoteEntity(String noteGlobalId) {
        Realm realm = getRealmInstance();

        // The entity is created before the lookup, which is why a missing note produces an empty
        // entity rather than null.
        SyncFullNoteUpdateEntity result = new SyncFullNoteUpdateEntity();

        NoteObj noteObj = getR(realm, noteGlobalId);

        if (isValid(noteObj)) {
            result.global_id = noteObj.realmGet$globalId();
            result.parent_id = noteObj.realmGet$parentId();
            result.root_parent_id = noteObj.realmGet$rootParentId();
            result.index = noteObj.realmGet$index();
            result.date_added_user = noteObj.realmGet$dateAdded();
            result.date_updated_user = noteObj.realmGet$dateUpdated();
            result.type = noteObj.realmGet$type();
            result.title = noteObj.getTitle();

            // text is sent only for not encrypted notes
            result.text = noteObj.realmGet$isEncrypted() == 0 ? noteObj.getText() : null;

            // Coordinates are sent even when they are the (0, 0) placeholder stored for notes
            // without a location.
            result.location_lat = noteObj.getLocationLat();
            result.location_lng = noteObj.getLocationLng();
            result.role = noteObj.realmGet$role();
            result.editnote = noteObj.realmGet$editnote();
            result.color = noteObj.getColor();
            result.url = noteObj.realmGet$url();
            result.is_encrypted = noteObj.realmGet$isEncrypted();
            result.favorite = noteObj.realmGet$favorite();
            result.text_attachment_global_id = noteObj.realmGet$textAttachmentGlobalId();

            if (noteObj.getTagsList() != null) {
                List<String> tags = noteObj.getTagsList();
                // Null entries are removed so the payload carries only real tag strings.
                tags.removeAll(Collections.singleton(null));
                result.tags = tags;
            }
        }

        closeRealmInstance(realm);
        return result;
    }

    /**
     * Temporary notes are left out, so an unsaved draft with needSync true never starts an upload
     * on its own.
     */
    @Override
    public boolean isAvailableNotesForSync() {
        Realm realm = getRealmInstance();

        long count = getUserNotesR(realm)
                .equalTo("isTemp", false)
                .equalTo("needSync", true)
                .count();

        closeRealmInstance(realm);
        return count != 0;
    }

    @Override
    public void deleteFolderNotesAndAllDataFromDevice(Realm realm, String parentId) {
        RealmResults<NoteObj> deleteNotes = getUserNotesR(realm)
                .equalTo("parentId", parentId)
                .findAll();

        for (NoteObj n : deleteNotes) {
            deleteNoteAndAllDataFromDevice(realm, n.realmGet$globalId());
        }
    }

    /**
     * delete many notes and attachments, reminders, and todos
     * @param realm realm
     * @param globalIds Note Global Id's
     */
    private void deleteNotesAndAllDataFromDevice(Realm realm, List<String> globalIds) {

        // The three DAOs are fetched once, before the loop, and reused for every note.
        TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
        AttachmentObjDao _attachmentObjDao = DaoProvider.getAttachmentObjDao();
        ReminderObjDao _reminderObjDao = DaoProvider.getReminderObjDao();

        // An empty id list skips the query entirely.
        if (globalIds.size() > 0) {
            // The list is turned into an array because the in() query takes an array of values.
            String[] nn = BuiltInConverter.getArrayFromList(globalIds);
            RealmResults<NoteObj> deleteNotes = getUserNotesR(realm)
                    .in("globalId", nn)
                    .findAll();
            if (isValid(deleteNotes) && deleteNotes.size() > 0) {
                for (NoteObj noteObj : deleteNotes) {
                    String globalId = noteObj.realmGet$globalId();
                    // Child rows are deleted by note id before the note itself, while the note row
                    // still exists.
                    _attachmentObjDao.deleteNoteAttachmentsAndAllDataFromDevice(realm, globalId);
                    _reminderObjDao.deleteNoteReminderAndAllDataFromDevice(realm, globalId);
                    todoObjDao.deleteNoteTodoAndAllDataFromDevice(realm, globalId);
                    noteObj.deleteFromRealm();
                }
            }
        }
    }

    /**
     * helper method
     * @param realmResults RealmResults<NoteObj> result
     * @return isValid
     */
    private static boolean isValid(RealmResults<NoteObj> realmResults) {
        return (realmResults != null && realmResults.isValid());
    }

    /**
     * helper method
     * @param obj NoteObj for check
     * @return isValid
     */
    private static boolean isValid(NoteObj obj) {
        // A managed object stops being valid after it is deleted or its realm closes, so this also
        // rejects stale references, not just null.
        return (obj != null && obj.isValid());
    }

    /**
     * delete note and all connected data from device
     * @param realm realm
     * @param globalId note globalId for delete
     */
    private void deleteNoteAndAllDataFromDevice(Realm realm, String globalId) {
        // Removes the note's children first, then the note row itself, within the caller's write
        // scope.
        NoteObj note = getR(realm, globalId);
        deleteAllDataFromDevice(realm, note, globalId);
        note.deleteFromRealm();
    }

    /**
     * delete all note data: attachments, reminders and todos
     * @param realm realm
     * @param globalId note global id
     */
    private void deleteAllDataFromDevice(Realm realm, String globalId) {
        NoteObj note = getR(realm, globalId);
        deleteAllDataFromDevice(realm, note, globalId);
    }

    /**
     * Children are deleted only when the note is still valid, so a missing note leaves any child
     * rows stored under its id untouched.
     */
    private void deleteAllDataFromDevice(Realm realm, NoteObj note, String globalId) {
        AttachmentObjDao _attachmentObjDao = DaoProvider.getAttachmentObjDao();
        TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
        ReminderObjDao _reminderObjDao = DaoProvider.getReminderObjDao();

        if (isValid(note)) {
            _attachmentObjDao.deleteNoteAttachmentsAndAllDataFromDevice(realm, globalId);
            _reminderObjDao.deleteNoteReminderAndAllDataFromDevice(realm, globalId);
            todoObjDao.deleteNoteTodoAndAllDataFromDevice(realm, globalId);
        }
    }

    /**
     * Ids of erased notes that exist on the server and still need sync. Erased notes that never
     * reached the server are not reported, since there is nothing to delete remotely.
     */
    @Override
    public List<String> getErasedFromTrashNotesForUploadOnServer() {
        Realm realm = getRealmInstance();

        List<String> result = Observable.fromIterable(
                getUserNotesR(realm)
                        .equalTo("parentId", "ERASED_FROM_TRASH")
                        .equalTo("existOnServer", true)
                        .equalTo("needSync", true)
                        .findAll()
        )
                .map(NoteObj::realmGet$globalId)
                .toList()
                .blockingGet();

        closeRealmInstance(realm);
        return result;
    }

    /**
     * Runs after the erase upload and deletes every note under "ERASED_FROM_TRASH", including ones
     * that never existed on the server.
     */
    @Override
    public void callAfterUploadErasedFromTrashNotesOnServerI() {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            deleteFolderNotesAndAllDataFromDevice(realm, "ERASED_FROM_TRASH");
        });

        closeRealmInstance(realm);
    }

    /**
     * Counts notes known only by their header: already synced (needSync false), saved, not trashed
     * or erased, and with no body downloaded yet.
     */
    @Override
    public long getAvailableNotesCountForDownloadFromServer() {
        Realm realm = getRealmInstance();

        long count = getUserNotesR(realm)
                .equalTo("needSync", false)
                .equalTo("isTemp", false)
                .notEqualTo("parentId", "trash")
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .equalTo("isDownloaded", false)   //could be false/true. we need only false
                .count();

        closeRealmInstance(realm);

        return count;
    }

    /**
     * Same filter as the count above; returns the most recently updated such note, or null when
     * there is none.
     */
    public String getAvailableNoteIdForDownloadFromServer() {
        String result = null;

        Realm realm = getRealmInstance();

        RealmResults<NoteObj> notes = getUserNotesR(realm)
                .equalTo("needSync", false)
                .equalTo("isTemp", false)
                .notEqualTo("parentId", "trash")
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .equalTo("isDownloaded", false)   //could be false/true. we need only false
                .findAllSorted("dateUpdated", Sort.DESCENDING);

        if (notes.size() > 0) {
            result = notes.get(0).realmGet$globalId();
        }

        closeRealmInstance(realm);

        return result;
    }

    /**
     * Full notes waiting for upload: downloaded, saved and changed, excluding erased ones. They
     * are returned as detached copies, newest first. Notes with only a header are sent by
     * getUpdatedHeaderNotesForUploadOnServer instead.
     */
    @Override
    public List<NoteObj> getUpdatedNotesForUploading() {
        Realm realm = getRealmInstance();

        RealmResults<NoteObj> items = getUserNotesR(realm)
                .equalTo("needSync", true)
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .equalTo("isDownloaded", true)   //could be false/true. we need only true
                .equalTo("isTemp", false)
                .findAllSorted("dateUpdated", Sort.DESCENDING);

        List<NoteObj> result = new ArrayList<>();
        // Each note is copied on its own so the list survives closing the realm.
        for (NoteObj n : items) result.add(copyFromDB(realm, n));

        closeRealmInstance(realm);

        return result;
    }

    /**
     * Marks a note as uploaded: downloaded, no longer needing sync and present on the server.
     * Missing notes are ignored.
     */
    @Override
    public void callAfterUploadFullSyncI(final String noteGlobalId, long itemSyncDate) {
        Realm realm = getRealmInstance();

        NoteObj obj = getR(realm, noteGlobalId);

        if (isValid(obj)) {
            DBInjector.exec(realm, () -> {
                obj.realmSet$isDownloaded(true);
                obj.realmSet$needSync(false);
                obj.realmSet$existOnServer(true);
                // The stored sync date is one second past the server's value, so it is strictly
                // greater: itemSyncDate 500 stores 501.
                obj.setSyncDate(itemSyncDate + 1);
                update(realm, obj);
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Compares the upload size with the workspace's remaining traffic, limit minus usage. Example:
     * limit 1000 and usage 900 leave 100; a note of 100 returns true (equal counts), and one of 99
     * returns false. A missing workspace or any exception returns false.
     */
    @Override
    public boolean isNoteMoreTrafficLimit(final String noteGlobalId, final String workSpaceId) {
        boolean isTraffic = false;
        try {
            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
            float noteSize = noteObjDao.getNeedForUploadNoteSizeInBytes(noteGlobalId);
            float limitTraffic;
            IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().get(workSpaceId);
            if (workSpace != null) {
                // Remaining traffic can be zero or negative once usage reaches the limit, and then
                // any note, even size 0, returns true.
                limitTraffic = workSpace.getLimitTraffic() - workSpace.getUsageTraffic();
            } else {
                return false;
            }
            // The size comes from getNeedForUploadNoteSizeInBytes, so only text and attachments
            // still to upload count, not the shortText.
            if (noteSize >= limitTraffic) {
                isTraffic = true;
            }
        } catch (Exception e) {
            isTraffic = false;
        }
        return isTraffic;
    }

    /**
     * Upload size: the text's encoded byte length plus the attachment DAO's total for attachments
     * still to upload. A missing note gives 0.
     */
    @Override
    public float getNeedForUploadNoteSizeInBytes(String noteGlobalId) {
        float noteSizeInBytes = 0;

        Realm realm = getRealmInstance();
        NoteObj note = getNoteR(realm, noteGlobalId);
        if (isValid(note)) {
            String text = note.getText();
            byte[] encoded = text.getBytes();
            noteSizeInBytes = (float) encoded.length;

            AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
            float attachmentsSize = attachmentObjDao.getNoteAttachmentsForUploadSizeInBytes(noteGlobalId);
            noteSizeInBytes += attachmentsSize;
        }
        closeRealmInstance(realm);

        return noteSizeInBytes;
    }

    /**
     * Caller must be in a write scope. Besides the new parent, the note is queued for sync and
     * loses its temporary flag, so moving a draft also saves it.
     */
    private void changeNoteFolder(Realm realm, String noteGlobalId, String newParentId) {
        // change parent id on current note
        NoteObj noteObj = getR(realm, noteGlobalId);

        if (isValid(noteObj)) {
            noteObj.realmSet$parentId(newParentId);
            noteObj.realmSet$needSync(true);
            noteObj.realmSet$isTemp(false);
            noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            update(realm, noteObj);
        }
    }

    /**
     * True only when the note exists on the server, the account is authorized and
     * ConnectionChecker allows a connection. Its two connection exceptions both mean false.
     */
    @Override
    public boolean checkIfCanGetSharedLinkNote(String globalID) {
        boolean canShared = false;
        boolean isAuthorize = NimbusSDK.getAccountManager().isAuthorized();
        NoteObj noteObj = get(globalID);
        // A note that was never uploaded cannot be shared, so the connection check is skipped for
        // it.
        if (noteObj != null && noteObj.realmGet$existOnServer()) {
            try {
                boolean isConnect = ConnectionChecker.canConnect();
                canShared = isAuthorize && isConnect;
            } catch (OnlyWifiConnectionException | NoConnectionException e) {
                return false;
            }
        }
        return canShared;
    }

    /**
     * Asks the server to share the note, then stores shared = true locally and emits the URL the
     * server returned.
     */
    @Override
    public Observable<String> shareNote(final String noteGlobalId) {
        return ObservableCompat.getAsync()
                .flatMap(i -> NimbusSDK.getApi().shareNote(noteGlobalId))
                .flatMap(url -> {
                    // get returns a detached copy, so the changed flag is stored only through the
                    // update inside DBInjector.exec.
                    NoteObj note = get(noteGlobalId);
                    if (isValid(note)) {
                        note.setShared(true);
                        Realm realm = getRealmInstance();
                        DBInjector.exec(realm, () -> {
                            update(realm, note);
                        });
                    }
                    return Observable.just(url);
                });
    }

    /**
     * Mirror of shareNote; it clears the shared flag and emits the note id rather than the
     * server's response.
     */
    @Override
    public Observable<String> unShareNote(final String noteGlobalId) {
        return ObservableCompat.getAsync()
                .flatMap(aBoolean -> NimbusSDK.getApi().unShareNote(noteGlobalId))
                .flatMap(s -> {
                    NoteObj note = get(noteGlobalId);
                    if (isValid(note)) {
                        note.setShared(false);
                        Realm realm = getRealmInstance();
                        DBInjector.exec(realm, () -> {
                            update(realm, note);
                        });
                    }
                    return Observable.just(noteGlobalId);
                });
    }

    /**
     * Deletes the note's reminder and, in the same write block, clears the note's reminder label,
     * marks it saved and queues it for sync.
     */
    @Override
    public void deleteNoteReminderI(final String noteGlobalId) {
        Realm realm = getRealmInstance();
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();

        DBInjector.exec(realm, () -> {
            reminderObjDao.delete(realm, noteGlobalId);

            // get returns a detached copy, and update writes it back over the stored row by
            // primary key.
            NoteObj noteObj = get(noteGlobalId);

            if (noteObj != null) {
                noteObj.realmSet$isTemp(false);
                noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                noteObj.setReminderLabel(null);
                noteObj.realmSet$needSync(true);

                update(realm, noteObj);
            }
        });

        closeRealmInstance(realm);
    }

    /**
     * The quoted contains() narrows the candidates, and the list check then keeps only notes whose
     * tag list has exactly this title. Temporary and trashed notes are included, unlike
     * getTagNotesCount.
     */
    @Override
    public List<String> getNotesIdsWithTag(final String tagTitle) {
        Realm realm = getRealmInstance();

        RealmResults<NoteObj> notes = getUserNotesR(realm)
                .contains("tags", "\"" + tagTitle + "\"")
                .findAll();
        List<String> ids = Observable.fromIterable(notes)
                .filter(note -> note.getTagsList().contains(tagTitle))
                .map(NoteObj::realmGet$globalId)
                .toList()
                .blockingGet();

        closeRealmInstance(realm);
        return ids;
    }

    /**
     * Counts only saved notes that are not flagged isMaybeInTrash, using the same quoted-tag match
     * as getTagNotesLiteR.
     */
    @Override
    public long getTagNotesCount(String tagName) {
        Realm realm = getRealmInstance();

        long cnt = getUserNotesR(realm)
                .equalTo("isTemp", false)
                .equalTo("isMaybeInTrash", false)
                .contains("tags", "\"" + tagName + "\"")
                .count();
        closeRealmInstance(realm);

        return cnt;
    }

    /**
     * List.remove(Object) removes only the first matching entry. Neither this helper nor
     * addTagToNote sets needSync or a sync date; updateNoteFromChangeTagsI is the method here that
     * does that.
     */
    private void deleteTagInNote(Realm realm, String noteGlobalId, String tagTitle) {
        NoteObj note = getR(realm, noteGlobalId);
        if (isValid(note)) {
            List<String> tags = note.getTagsList();
            tags.remove(tagTitle);
            note.setTags(tags);
            update(realm, note);
        }
    }

    private void addTagToNote(Realm realm, String noteGlobalId, String tagTitle) {
        NoteObj note = getR(realm, noteGlobalId);
        if (isValid(note)) {
            List<String> tags = note.getTagsList();
            // The tag is added only if missing, so adding it twice leaves one entry.
            if (!tags.contains(tagTitle)) tags.add(tagTitle);
            note.setTags(tags);
            update(realm, note);
        }
    }

    /**
     * Caller must be in a write scope. Removes the tag from every note of the current user that
     * has it, without queueing those notes for sync.
     */
    @Override
    public void deleteTagInNotes(Realm realm, String tagTitle) {
        RealmResults<NoteObj> notes = getUserNotesR(realm)
                .contains("tags", "\"" + tagTitle + "\"")
                .findAll();
        for (NoteObj n : notes) {
            List<String> tags = n.getTagsList();
            tags.remove(tagTitle);
            n.setTags(tags);
        }
        update(realm, notes);
    }

    /**
     * Caller must be in a write scope. The old title is removed and the new one appended at the
     * end, and each note is queued for sync. Example: [a, old, b] becomes [a, b, new]; a note that
     * already had "new" ends up with it twice.
     */
    @Override
    public void replaceTagInNotes(Realm realm, String oldTagTitle, String newTagTitle) {
        RealmResults<NoteObj> notes = getUserNotesR(realm)
                .contains("tags", "\"" + oldTagTitle + "\"")
                .findAll();
        for (NoteObj n : notes) {
            List<String> tags = n.getTagsList();
            tags.remove(oldTagTitle);
            tags.add(newTagTitle);
            n.setTags(tags);
            n.realmSet$needSync(true);
            n.setSyncDate(DateTime.getCurrentTimeInSeconds());
        }
        update(realm, notes);
    }

    @Override
    public void emptyTrash(Realm realm) {
        RealmResults<NoteObj> itemsForErase = getUserNotesR(realm)
                .equalTo("parentId", "trash")
                .findAll();

        TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();

        // notes
        for (NoteObj item : itemsForErase) {
            item.realmSet$parentId("ERASED_FROM_TRASH");
            item.realmSet$needSync(true);
            item.setSyncDate(DateTime.getCurrentTimeInSeconds());
            item.realmSet$rootParentId(null);
            item.setTags(new ArrayList<>());
            // setText(null) can throw; a failure is only printed, and the loop goes on with the
            // child data and the remaining notes.
            try {
                item.setText(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // attachments
            attachmentObjDao.eraseAll(realm, item.realmGet$globalId());
            // remindres
            reminderObjDao.eraseAll(realm, item.realmGet$globalId());
            // todos
            todoObjDao.eraseAll(realm, item.realmGet$globalId());
        }

        // All changed notes are stored in one call after the loop.
        update(realm, itemsForErase);
    }

    /**
     * Caller must be in a write scope. Sets the trash flag on every note of the folder and queues
     * each for sync; the count check skips the write for an empty folder.
     */
    @Override
    public void setFolderNotesIsMaybeInTrashStatus(Realm realm, String parentId, boolean status) {
        RealmQuery<NoteObj> notes = getUserNotesR(realm)
                .equalTo("parentId", parentId);

        if (notes.count() > 0) {
            RealmResults<NoteObj> notesSet = notes.findAll();
            for (NoteObj n : notesSet) {
                n.realmSet$isMaybeInTrash(status);
                n.realmSet$needSync(true);
                n.setSyncDate(DateTime.getCurrentTimeInSeconds());
            }

            update(realm, notesSet);
        }
    }

    /**
     * Takes the note's parent id, not the note id. It walks up the folder chain until a folder
     * whose parent is "trash" is found (true), a parent of "root" or "JESUS_CHRIST" is reached
     * (false), or a folder cannot be found (false). Example: parent F1, F1 under F0, F0 under
     * "trash" gives true.
     */
    @Override
    public boolean checkIfNoteInTrash(String parentIdOfNote) {
        Realm realm = getRealmInstance();
        FolderObjDao folderobjDao = DaoProvider.getFolderObjDao();

        boolean isInTrash = false;

        // A note moved to trash by itself has parentId "trash" directly and needs no folder walk.
        if ("trash".equals(parentIdOfNote)) {
            isInTrash = true;
        } else {
            FolderObj folderObj = folderobjDao.getR(realm, parentIdOfNote);

            if (folderObj != null) {
                // The loop also ends when getR returns null or an invalid folder for an unknown
                // parent id.
                while (folderObj != null && folderObj.isValid()) {
                    if ("trash".equals(folderObj.realmGet$parentId())) {
                        isInTrash = true;
                        break;
                    } else {
                        if ("JESUS_CHRIST".equals(folderObj.realmGet$parentId())
                                || "root".equals(folderObj.realmGet$parentId())) {
                            break;
                        } else {
                            folderObj = folderobjDao.getR(realm, folderObj.realmGet$parentId());
                        }
                    }
                }
            }
        }

        closeRealmInstance(realm);

        return isInTrash;
    }

    /**
     * Chooses the folder for a restored note: rootParentId if set, otherwise parentId. That folder
     * is used if it exists and is not flagged isMaybeInTrash; otherwise the result is "default".
     * Example: a note trashed from F1 has rootParentId F1 and goes back to F1, or to "default" if
     * F1 is gone.
     */
    @Override
    public String getAvailableForRestoreNoteParentId(String noteGlobalId) {
        Realm realm = getRealmInstance();
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();

        String parentID = "default";

        NoteObj noteObj = getR(realm, noteGlobalId);

        if (isValid(noteObj)) {
            // For a note trashed by itself, rootParentId holds the folder it came from, while
            // parentId is "trash" and names no folder.
            String realParentID = noteObj.realmGet$rootParentId() != null ? noteObj.realmGet$rootParentId() : noteObj.realmGet$parentId();

            FolderObj folderObj = folderObjDao.getR(realm,realParentID);

            if (folderObj != null && folderObj.isValid()) {
                parentID = !folderObj.realmGet$isMaybeInTrash() ? folderObj.realmGet$globalId() : "default";
            }
        }

        closeRealmInstance(realm);
        return parentID;
    }

    /**
     * Caller must be in a write scope. Restores notes whose rootParentId is "default" and whose
     * syncDate is at or after the given seconds, clearing their trash state and queueing them for
     * sync.
     */
    @Override
    public void restoreMyNotesFromTrash(Realm realm, long timeInSecForRestoreFrom) {
        RealmResults<NoteObj> notes = getUserNotesR(realm)
                .equalTo("rootParentId", "default")
                .greaterThanOrEqualTo("syncDate", timeInSecForRestoreFrom)
                .findAll();

        // getAvailableForRestoreNoteParentId opens and closes its own realm instance for every
        // note in this loop.
        for (NoteObj n: notes) {
            n.realmSet$rootParentId(null);
            n.realmSet$parentId(getAvailableForRestoreNoteParentId(n.realmGet$globalId()));
            n.setSyncDate(DateTime.getCurrentTimeInSeconds());
            n.realmSet$needSync(true);
            n.realmSet$isMaybeInTrash(false);
        }

        update(realm, notes);
    }

    /**
     * Caller must be in a write scope. Restores every note of the given folder, choosing each
     * note's target with getAvailableForRestoreNoteParentId.
     */
    @Override
    public void restoreFolderNotesFromTrash(Realm realm, String folderGlobalId) {
        RealmResults<NoteObj> items = getUserNotesR(realm)
                .equalTo("parentId", folderGlobalId)
                .findAll();

        for (NoteObj n : items) {
            // The new parent is computed before rootParentId is cleared, because
            // getAvailableForRestoreNoteParentId reads rootParentId first.
            n.realmSet$parentId(getAvailableForRestoreNoteParentId(n.realmGet$globalId()));
            n.realmSet$rootParentId(null);
            n.setSyncDate(DateTime.getCurrentTimeInSeconds());
            n.realmSet$needSync(true);
            n.realmSet$isMaybeInTrash(false);
        }

        update(realm, items);
    }

    /**
     * Deletes on this device the notes the server reported as removed, with all their child data,
     * in one write block.
     */
    @Override
    public void deleteRemovedItemsDownloadedFromServerI(List<String> noteGlobalIds) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            deleteNotesAndAllDataFromDevice(realm, noteGlobalIds);
        });

        closeRealmInstance(realm);
    }

    /**
     * Stores notes received from the server in one write and then refreshes all home screen
     * widgets so they show the new data.
     */
    @Override
    public void updateStructureNotesDownloadedFromServerI(List<NoteObj> items) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            update(realm, items);
            WidgetUpdater.updateAllWidgets();
        });

        closeRealmInstance(realm);
    }

    /**
     * Overwrites the stored row with the full note received from the server.
     */
    @Override
    public void updateFullNoteDownloadedFromServerI(NoteObj item) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            update(realm, item);
        });

        closeRealmInstance(realm);
    }

    /**
     * An empty list opens no realm and performs no write.
     */
    @Override
    public void updateNotesFromMigrationI(List<NoteObj> noteList) {
        if (noteList.size() > 0) {
            Realm realm = getRealmInstance();
            DBInjector.exec(realm, () -> {
                update(realm, noteList);
            });
            closeRealmInstance(realm);
        }
    }

    /**
     * Clears needSync on every stored note of every account, since realm.where is used without the
     * user filter.
     */
    @Override
    public void disableNeedSyncForAllNotesI() {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            RealmResults<NoteObj> items = realm.where(NoteObj.class).findAll();
            for (NoteObj obj : items) {
                obj.realmSet$needSync(false);
            }
            update(realm, items);
        });

        closeRealmInstance(realm);
    }

    /**
     * Marks the given note as saved, downloaded and queued for sync with a fresh sync date; a null
     * note is ignored.
     */
    @Override
    public void updateNoteSyncDateI(NoteObj note) {
        Realm realm = getRealmInstance();

        if (note != null) {
            DBInjector.exec(realm, () -> {
                note.realmSet$needSync(true);
                note.realmSet$isTemp(false);
                note.realmSet$isDownloaded(true);
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                update(realm, note);
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Stores the note exactly as given, without touching any sync flags.
     */
    @Override
    public void updateNoteFromMigrationSyncLogI(NoteObj note) {
        Realm realm = getRealmInstance();

        if (note != null) {
            DBInjector.exec(realm, () -> {
                update(realm, note);
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Moves notes created under the offline account name to the signed-in name; nothing happens
     * when the two names are the same or no such notes exist.
     */
    @Override
    public void transitOfflineAccountDataToAuthAccountI() {
        Realm realm = getRealmInstance();

        String uniqueNameOff = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String uniqueNameOn = NimbusSDK.getAccountManager().getUniqueUserName();

        if (!uniqueNameOff.equals(uniqueNameOn)) {
            RealmResults<NoteObj> notes = getAllNotesR(realm)
                    .equalTo("uniqueUserName", uniqueNameOff)
                    .findAll();

            if (notes.size() > 0) {
                DBInjector.exec(realm, () -> {
                    for (NoteObj n : notes) {
                        n.realmSet$uniqueUserName(uniqueNameOn);
                    }
                    update(realm, notes);
                });
            }
        }

        closeRealmInstance(realm);
    }

    /**
     * Changing the creation date counts as an edit, so the note is also saved and queued for sync.
     */
    @Override
    public void updateNoteDateAddedOnNoteInfoI(final String noteGlobalId, long dateAdded) {
        Realm realm = getRealmInstance();

        NoteObj note = getR(realm, noteGlobalId);

        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                note.realmSet$dateAdded(dateAdded);
                note.realmSet$needSync(true);
                note.realmSet$isTemp(false);
                note.realmSet$isDownloaded(true);
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                update(realm, note);
            });
        }

        closeRealmInstance(realm);
    }

    @Override
    public void invernNoteEditnoteModeI(final String noteGlobalId) {
        Realm realm = getRealmInstance();

        NoteObj note = getR(realm, noteGlobalId);

        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                int editMode = note.realmGet$editnote();
                // Any value other than 1 becomes 1: 1 gives 0, 0 gives 1, and 2 gives 1.
                note.realmSet$editnote(editMode == 1 ? 0 : 1);
                note.realmSet$needSync(true);
                note.realmSet$isTemp(false);
                note.realmSet$isDownloaded(true);
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                update(realm, note);
            });
        }

        closeRealmInstance(realm);
    }

    @Override
    public void deleteNoteTodoI(String noteGlobalId) {
        Realm realm = getRealmInstance();

        if (noteGlobalId != null) {
            DBInjector.exec(realm, () -> {
                deleteNoteAndAllDataFromDevice(realm, noteGlobalId);
            });
        }

        closeRealmInstance(realm);
    }

    @Override
    public void updateNoteTodoI(final NoteObj note, long activeTodoCount, boolean isTemp) {
        Realm realm = getRealmInstance();

        if (note != null) {
            DBInjector.exec(realm, () -> {
                note.setTodoCount(activeTodoCount);
                // needSync mirrors !isTemp, so a note that is still temporary is not queued for
                // upload.
                note.realmSet$needSync(!isTemp);
                note.realmSet$isTemp(isTemp);
                note.realmSet$isDownloaded(true);
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                update(realm, note);
                WidgetUpdater.updateAllWidgets();
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Records a new attachment count and marks the note as saved, downloaded and queued for sync.
     */
    @Override
    public void updateNoteFromAttachmentsI(String globalID, final long attachmentsCount) {
        Realm realm = getRealmInstance();

        final NoteObj note = getR(realm, globalID);

        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                note.realmSet$needSync(true);
                note.realmSet$isTemp(false);
                note.realmSet$isDownloaded(true);
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                note.setAttachmentsInListCount(attachmentsCount);
                update(realm, note);
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Deletes the note and all its child data in one write block.
     */
    @Override
    public void deleteNoteI(final String noteGlobalId) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            deleteNoteAndAllDataFromDevice(realm, noteGlobalId);
        });

        closeRealmInstance(realm);
    }

    @Override
    public void deleteNoteAttachments(final String noteGlobalId) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            deleteAllDataFromDevice(realm, noteGlobalId);
        });

        closeRealmInstance(realm);
    }

    /**
     * Deletes every note of the current account and its child data inside one write block.
     */
    @Override
    public void deleteAllNotes() {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            RealmResults<NoteObj> notes = getAllNotesR(realm)
                    .equalTo("uniqueUserName", NimbusSDK.getAccountManager().getUniqueUserName())
                    .findAll();
            for (NoteObj n : notes) {
                // Each note has its own try, so a failure on one note does not stop the others
                // from being deleted.
                try {
                    Log.d("Deleted", n.realmGet$globalId());
                    deleteAllDataFromDevice(realm, n, n.realmGet$globalId());
                    n.deleteFromRealm();
                } catch (Exception ignore) {}
            }
        });
    }

    /**
     * True only for an existing note whose isTemp flag is set; a missing note gives false.
     */
    @Override
    public boolean isNoteTemp(String noteGlobalID) {
        Realm realm = getRealmInstance();
        NoteObj note = getR(realm, noteGlobalID);
        boolean result = isValid(note) && note.realmGet$isTemp();
        closeRealmInstance(realm);
        return result;
    }

    /**
     * Stores a new reminder label and marks the note as saved and queued for sync;
     * updateNoteFromPhoneReminderI and updateNoteFromLocationReminderI do the same.
     */
    @Override
    public void updateNoteFromTimeReminderI(String globalId, final String reminderLabel) {
        Realm realm = getRealmInstance();

        final NoteObj obj = getR(realm, globalId);

        if (isValid(obj)) {
            DBInjector.exec(realm, () -> {
                obj.realmSet$needSync(true);
                obj.realmSet$isTemp(false);
                obj.realmSet$isDownloaded(true);
                obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                obj.setReminderLabel(reminderLabel);
                update(realm, obj);
            });
        }

        closeRealmInstance(realm);
    }

    @Override
    public void updateNoteFromPhoneReminderI(String noteId, final String reminderLabel) {
        Realm realm = getRealmInstance();

        final NoteObj obj = getR(realm, noteId);

        if (isValid(obj)) {
            DBInjector.exec(realm, () -> {
                obj.realmSet$needSync(true);
                obj.realmSet$isTemp(false);
                obj.realmSet$isDownloaded(true);
                obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                obj.setReminderLabel(reminderLabel);
                update(realm, obj);
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * False for a missing note; otherwise the answer comes from the note's own isReminderExist.
     */
    @Override
    public boolean isNoteReminderExist(String globalID) {
        Realm realm = getRealmInstance();
        NoteObj obj = getR(realm, globalID);
        boolean isTimeS;
        isTimeS = isValid(obj) && obj.isReminderExist();
        closeRealmInstance(realm);
        return isTimeS;
    }

    /**
     * False for a missing note; otherwise the answer comes from the note's own isLocationExist.
     */
    @Override
    public boolean isNoteLocationExist(String globalID) {
        Realm realm = getRealmInstance();
        NoteObj obj = getR(realm, globalID);
        boolean isLocation;
        isLocation = isValid(obj) && obj.isLocationExist();
        closeRealmInstance(realm);
        return isLocation;
    }

    @Override
    public void updateNoteFromLocationReminderI(String noteGlobalId, final String reminderLabel) {
        Realm realm = getRealmInstance();

        final NoteObj obj = getR(realm, noteGlobalId);

        if (isValid(obj)) {
            DBInjector.exec(realm, () -> {
                obj.realmSet$needSync(true);
                obj.realmSet$isTemp(false);
                obj.realmSet$isDownloaded(true);
                obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                obj.setReminderLabel(reminderLabel);
                update(realm, obj);
            });
        }


        closeRealmInstance(realm);
    }

    @Override
    public Set<PlaceDrawerItem> getPlacesDrawerList() {
        return getPlacesDrawerList(null);
    }

    /**
     * Builds the places list from notes with both coordinates non-zero that are not in trash,
     * ordered by address. The LinkedHashSet keeps that order and drops items its equals treats as
     * duplicates.
     */
    @Override
    public Set<PlaceDrawerItem> getPlacesDrawerList(String excludeNoteGUID) {
        Realm realm = getRealmInstance();

        Set<PlaceDrawerItem> placeDrawerItems = new LinkedHashSet<>();

        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm)
                .notEqualTo("locationLat", 0.0)
                .notEqualTo("locationLng", 0.0)
                .equalTo("isMaybeInTrash", false)
                .notEqualTo("parentId", "trash");

        // The exclusion compares the given id with parentId, so notes whose parentId equals it are
        // left out.
        if (excludeNoteGUID != null) {
            realmQuery.notEqualTo("parentId", excludeNoteGUID);
        }

        RealmResults<NoteObj> resultsNotes = realmQuery.findAllSorted("locationAddress", Sort.ASCENDING);

        for (NoteObj n : resultsNotes) {
            PlaceDrawerItem item = PlaceDrawerItem.fromNoteObj(n);
            placeDrawerItems.add(item);
        }

        closeRealmInstance(realm);

        return placeDrawerItems;
    }

    /**
     * Stores new coordinates and marks the note as saved, downloaded and queued for sync.
     */
    @Override
    public void updateNoteFromChangePlaceI(String globalId, final double lat, final double lng) {

        Realm realm = getRealmInstance();
        final NoteObj note = getR(realm, globalId);

        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                note.realmSet$needSync(true);
                note.realmSet$isTemp(false);
                note.realmSet$isDownloaded(true);
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                note.setLocation(lat, lng);
                update(realm, note);
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Returns live, sorted results for the caller's realm. Each place adds a
     * latitude-and-longitude pair, and the pairs are joined with or(). An empty list adds no
     * location condition, so every non-trashed note is returned.
     */
    @Override
    public RealmResults<NoteObj> getNotesListFromPlaceR(Realm realm, List<ChangePlaceView.Item> items) {
        SortTypeUtil.Item sortType = SortTypeUtil.getNotesSortType();

        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm)

                .equalTo("isMaybeInTrash", false)
                .notEqualTo("parentId", "trash");

        if (items.size() > 0) {
            realmQuery.beginGroup();
            for (int i = 0; i < items.size(); i++) {
                ChangePlaceView.Item item = items.get(i);
                // Coordinates are matched exactly, so a place matches only notes stored with the
                // very same double values.
                realmQuery.equalTo("locationLat", item.getLatitude());
                realmQuery.equalTo("locationLng", item.getLongitude());
                if (i != items.size() - 1) {
                    realmQuery.or();
                }
            }
            realmQuery.endGroup();
        }

        List<NoteObj> notes = realmQuery.findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());

        return (RealmResults<NoteObj>)notes;
    }

    /**
     * Builds one map cluster item per note that has a location and is not in trash, in the user's
     * sort order.
     */
    @Override
    public List<MapClusterItem> getClusterNotesListWithLocation() {
        Realm realm = getRealmInstance();

        List<MapClusterItem> result = new ArrayList<>();

        SortTypeUtil.Item sortType = SortTypeUtil.getNotesSortType();

        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm)
                .notEqualTo("locationLat", 0.0)
                .notEqualTo("locationLng", 0.0)
                .equalTo("isMaybeInTrash", false)
                .notEqualTo("parentId", "trash");

        List<NoteObj> resultsNotes = realmQuery.findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());

        for (NoteObj n : resultsNotes) {
            MapClusterItem item = MapClusterItem.fromNoteObj(n);
            result.add(item);
        }

        closeRealmInstance(realm);

        return result;
    }

    /**
     * Like getNotesListFromPlaceR, but matches positions of map cluster items and only checks
     * isMaybeInTrash, not the "trash" parent id. An empty list returns all such notes.
     */
    @Override
    public RealmResults<NoteObj> getNotesByMapClusterItemsR(Realm realm, List<MapClusterItem> items) {

        RealmQuery<NoteObj> realmQuery = getUserNotesR(realm)
                .equalTo("isMaybeInTrash", false);

        if (items.size() > 0) {
            realmQuery.beginGroup();
            for (int i = 0; i < items.size(); i++) {
                MapClusterItem item = items.get(i);
                LatLng pos = item.getPosition();
                realmQuery.equalTo("locationLat", pos.latitude);
                realmQuery.equalTo("locationLng", pos.longitude);
                if (i != items.size() - 1) {
                    realmQuery.or();
                }
            }
            realmQuery.endGroup();
        }
        SortTypeUtil.Item sortType = SortTypeUtil.getNotesSortType();

        List<NoteObj> notes = realmQuery.findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());

        return (RealmResults<NoteObj>)notes;
    }

    /**
     * Stores the note as given, which is how a note created from the folders screen is saved; a
     * null note is skipped.
     */
    @Override
    public void updateNoteCreatedOnFoldersI(final NoteObj note) {

        Realm realm = getRealmInstance();
        if (note != null) {
            DBInjector.exec(realm, () -> {
                update(realm, note);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Id source for new notes, shared by createTemp.
     */
    @Override
    public String generateGlobalId() {
        return IdGenerator.get(IdGenerator.ID.NOTE);
    }

    /**
     * Creates and stores a temporary text note in the default folder with the given tag and a
     * caller-chosen id; it stays temporary until edited.
     */
    @Override
    public void createTempNoteWithTagFromTagsI(final String tagTitle, final String noteGlobalId) {
        Realm realm = getRealmInstance();
        final FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();

        DBInjector.exec(realm, () -> {
            // The default folder is resolved here, although createTemp would also fall back to it
            // for a null parent.
            String parentId = folderObjDao.getDefaultFolder();
            final NoteObj note = createTempTextNote(parentId, tagTitle);
            // The generated id is replaced so the caller can open the note by the id it already
            // holds.
            note.realmSet$globalId(noteGlobalId);
            update(realm, note);
        });

        closeRealmInstance(realm);
    }

    /**
     * Puts a trashed note back into its original folder, or into "default", and queues it for
     * sync.
     */
    @Override
    public void restoreNoteFromTrashI(String noteGlobalId) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            NoteObj note = getR(realm, noteGlobalId);
            if (isValid(note)) {
                // The target is computed before rootParentId is cleared, because the lookup reads
                // rootParentId first.
                note.realmSet$parentId(getAvailableForRestoreNoteParentId(noteGlobalId));
                note.realmSet$rootParentId(null);
                note.realmSet$needSync(true);
                note.realmSet$isMaybeInTrash(false);
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                update(realm, note);
            }
        });

        closeRealmInstance(realm);
    }

    /**
     * Moves a trashed note to "ERASED_FROM_TRASH". Its children and text stay until the erase
     * upload finishes, and this path updates dateUpdated rather than syncDate.
     */
    @Override
    public void eraseNoteFromTrashI(String noteGlobalId) {
        Realm realm = getRealmInstance();

        NoteObj note = getR(realm, noteGlobalId);
        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                note.realmSet$parentId("ERASED_FROM_TRASH");
                note.realmSet$rootParentId(null);
                note.realmSet$needSync(true);
                note.realmSet$dateUpdated(DateTime.getCurrentTimeInSeconds());
                update(realm, note);
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Builds header-only updates for notes whose body is not downloaded but whose metadata
     * changed, newest first, excluding erased notes.
     */
    @Override
    public List<AbstractNote> getUpdatedHeaderNotesForUploadOnServer() {

        Realm realm = getRealmInstance();

        List<AbstractNote> result = new ArrayList<>();
        RealmResults<NoteObj> noteObjs = getUserNotesR(realm)
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .equalTo("needSync", true)
                .equalTo("isDownloaded", false)   //could be false/true. we need only false
                .findAllSorted("dateUpdated", Sort.DESCENDING);

        for (NoteObj obj : noteObjs) {
            SyncHeaderNoteUpdateEntity item = new SyncHeaderNoteUpdateEntity();
            item.global_id = obj.realmGet$globalId();
            item.parent_id = obj.realmGet$parentId();
            item.root_parent_id = obj.realmGet$rootParentId();
            item.tags = obj.getTagsList();
            item.date_added_user = obj.realmGet$dateAdded();
            item.date_updated_user = obj.realmGet$dateUpdated();
            // An empty or null color is sent as an empty string, never as null.
            item.color = TextUtils.isEmpty(obj.getColor()) ? "" : obj.getColor();
            item.favorite = obj.realmGet$favorite();
            result.add(item);
        }

        closeRealmInstance(realm);

        return result;
    }

    /**
     * Clears needSync on header-only notes after their headers were uploaded, so
     * getUpdatedHeaderNotesForUploadOnServer no longer returns them.
     */
    @Override
    public void callAfterUploadUpdatedHeaderNotesOnServerI() {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            RealmResults<NoteObj> notes = getUserNotesR(realm)
                    .equalTo("needSync", true)
                    .equalTo("isDownloaded", false)   //could be false/true. we need only false
                    .findAll();
            for (NoteObj n : notes) {
                n.realmSet$needSync(false);
            }
            update(realm, notes);
        });

        closeRealmInstance(realm);
    }

    /**
     * Adds the tag in one write block; no sync flags are set here.
     */
    @Override
    public void addTagToNoteFromChangeTagsI(final String noteGlobalId, final String tagTitle) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            addTagToNote(realm, noteGlobalId, tagTitle);
        });

        closeRealmInstance(realm);
    }

    /**
     * Removes the tag in one write block; no sync flags are set here.
     */
    @Override
    public void deleteTagFromNoteFromChangeTagsI(String noteGlobalId, String tagTitle) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            deleteTagInNote(realm, noteGlobalId, tagTitle);
        });

        closeRealmInstance(realm);
    }

    /**
     * Marks the note as saved and queued for sync after its tags changed.
     */
    @Override
    public void updateNoteFromChangeTagsI(String noteGlobalId) {
        Realm realm = getRealmInstance();

        NoteObj note = getR(realm, noteGlobalId);
        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                note.realmSet$needSync(true);
                note.realmSet$isTemp(false);
                update(realm, note);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * The preview, editor and notes-list entry points all move a note the same way, through
     * changeNoteFolder.
     */
    @Override
    public void changeNoteFolderFromPreviewI(String noteGlobalId, String newGlobalId) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            changeNoteFolder(realm, noteGlobalId, newGlobalId);
        });

        closeRealmInstance(realm);
    }

    @Override
    public void changeNoteFolderFromEditorI(String noteGlobalId, String newGlobalId) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            changeNoteFolder(realm, noteGlobalId, newGlobalId);
        });

        closeRealmInstance(realm);
    }

    @Override
    public void changeNoteFolderFromNotesI(String noteGlobalId, String newGlobalId) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            changeNoteFolder(realm, noteGlobalId, newGlobalId);
        });
        closeRealmInstance(realm);
    }

    /**
     * The parentId parameter is used as the note's own id; that note is marked as downloaded,
     * saved and queued for sync, and widgets are refreshed.
     */
    @Override
    public void updateNoteFromUpdateAttachNotePluginI(final String parentId) {
        Realm realm = getRealmInstance();
        final NoteObj note = getR(realm, parentId);
        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                note.realmSet$isDownloaded(true);
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                note.realmSet$isTemp(false);
                note.realmSet$needSync(true);
                update(realm, note);
                WidgetUpdater.updateAllWidgets();
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * The current folder is kept in rootParentId so a later restore can return the note there.
     */
    @Override
    public void moveNoteToTrashI(String noteGlobalId) {
        Realm realm = getRealmInstance();
        NoteObj note = getR(realm, noteGlobalId);

        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                // rootParentId must be set before parentId is overwritten, or the original folder
                // would be lost.
                note.realmSet$rootParentId(note.realmGet$parentId());
                note.realmSet$parentId("trash");
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                note.realmSet$needSync(true);
                note.realmSet$isMaybeInTrash(true);
                update(realm, note);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Caller must be in a write scope. Trashes every note of the folder, keeping each note's
     * folder in rootParentId.
     */
    @Override
    public void moveFolderNotesToTrash(Realm realm, String folderGlobalId) {
        RealmResults<NoteObj> items = getUserNotesR(realm)
                .equalTo("parentId", folderGlobalId)
                .findAll();

        for (NoteObj n : items) {
            n.realmSet$rootParentId(n.realmGet$parentId());
            n.realmSet$parentId("trash");
            n.setSyncDate(DateTime.getCurrentTimeInSeconds());
            n.realmSet$needSync(true);
            n.realmSet$isMaybeInTrash(true);
        }

        update(realm, items);
    }

    /**
     * Saves the editor's state as a Completable. When isNeedToDecryptAttachments is set,
     * NoteCryptManager first updates the note's encrypted content. The stored note then loses its
     * first image and short text, while otherwise both are taken from the editor and
     * textAttachmentGlobalId is cleared. Errors are sent through the emitter.
     */
    @Override
    public Completable updateNoteFromEditorI(String noteGlobalID, String noteTitle, String shortText,
                                             String noteText, String firstImage, long countOfAttachmentInList,
                                             boolean isNeedToDecryptAttachments) {
        return Completable.create((CompletableEmitter e) -> {
            try {

                Realm realm = getRealmInstance();
                NoteObj note = getR(realm, noteGlobalID);

                // The crypt update runs before the write block and outside it.
                if (isNeedToDecryptAttachments) {
                    NoteCryptManager noteCryptManager = new NoteCryptManager();
                    noteCryptManager.updateEncryptNoteFromEditor(noteGlobalID, noteText);
                }

                if (isValid(note)) {
                    DBInjector.exec(realm, () -> {
                        note.realmSet$isTemp(false);
                        note.setTitle(noteTitle);
                        if (isNeedToDecryptAttachments) {
                            note.setFirstImage(null);
                            note.realmSet$shortText("");
                        } else {
                            note.setFirstImage(firstImage);
                            note.realmSet$textAttachmentGlobalId(null);
                            note.realmSet$shortText(shortText);
                        }
                        try {
                            note.setText(noteText);
                            note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                            // dateUpdated is set to the sync date just written, so both hold the
                            // same moment.
                            note.realmSet$dateUpdated(note.getSyncDate());
                            note.realmSet$needSync(true);
                            note.realmSet$isDownloaded(true);

                            note.realmSet$isMaybeInTrash(false);
                            note.setAttachmentsInListCount(countOfAttachmentInList);
                            update(realm, note);
                            WidgetUpdater.updateAllWidgets();
                        } catch (Exception e1) {
                            // Failures while setting text or saving reach the subscriber here,
                            // while the write block itself still completes.
                            e.onError(e1);
                        }

                    });
                }

                closeRealmInstance(realm);
            } catch (Exception e2) {
                e.onError(e2);
            }

            // An emitter accepts only the first terminal event, so this onComplete has no effect
            // after an onError above.
            e.onComplete();
        });
    }

    /**
     * Stores the note as given, without changing any flags.
     */
    @Override
    public void updateNoteFromNotesListI(final NoteObj note) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            update(realm, note);
        });
        closeRealmInstance(realm);
    }

    @Override
    public void updateNoteFromShareI(NoteObj note, final boolean isTemp) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            // When shared content opens in the editor, the caller's isTemp decides whether the
            // note stays a draft; otherwise the note is saved and queued at once.
            if (AppConf.get().isOpenAppAfterSharedInEditor()) {
                note.realmSet$isTemp(isTemp);
                note.realmSet$needSync(!isTemp);
            } else {
                note.realmSet$isTemp(false);
                note.realmSet$needSync(true);
            }

            AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
            // The attachment count is recounted from the attachment DAO instead of trusting the
            // passed note.
            long cnt = attachmentObjDao.getNoteAttachmentsInListCount(note.realmGet$globalId());
            note.setAttachmentsInListCount(cnt);

            update(realm, note);
        });

        closeRealmInstance(realm);
    }

    /**
     * Changes only the role; no sync flags or dates are touched.
     */
    @Override
    public void updateNoteRoleOnlyI(final String globalId, String role) {
        Realm realm = getRealmInstance();
        NoteObj note = getR(realm, globalId);
        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                note.realmSet$role(role);

                update(realm, note);
            });
        }
    }

    /**
     * Caller must be in a write scope. Copies the stored reminder's label onto the note and
     * refreshes syncDate without setting needSync. Nothing happens when the note or its reminder
     * is missing.
     */
    @Override
    public void updateNoteReminderLabel(Realm realm, String noteGlobalId) {
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        ReminderObj reminder = reminderObjDao.get(noteGlobalId);
        NoteObj note = getR(realm, noteGlobalId);

        if (isValid(note) && reminder != null) {
            note.setReminderLabel(reminder.realmGet$label());
            note.setSyncDate(DateTime.getCurrentTimeInSeconds());

            Logger.d("updateNoteReminderLabel", "noteObj.reminderLabel::" + note.getReminderLabel());

            update(realm, note);
        }
    }

    @Override
    public void updateNoteFromTodoTabOneNoteWidget(@NotNull String noteGlobalId, long todosCount) {
        Realm realm = getRealmInstance();

        final NoteObj obj = getR(realm, noteGlobalId);

        if (isValid(obj)) {
            DBInjector.exec(realm, () -> {
                obj.setTodoCount(todosCount);
                obj.realmSet$needSync(true);
                obj.setSyncDate(DateTime.getCurrentTimeInSeconds());

                update(realm, obj);
                WidgetUpdater.updateAllWidgets();
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Caller must be in a write scope. Recounts list attachments and moves dateUpdated one second
     * later (1000 becomes 1001) without changing needSync.
     */
    @Override
    public void updateNoteFromRemovedAttachmentItems(Realm realm, String parentId) {
        NoteObj note = getNoteR(realm, parentId);
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();

        if (isValid(note)) {
            long cnt = attachmentObjDao.getNoteAttachmentsInListCount(parentId);
            note.realmSet$dateUpdated(note.realmGet$dateUpdated() + 1);
            note.setAttachmentsInListCount(cnt);
            update(realm, note);
        }
    }

    /**
     * Stores the raw color string and queues the note for sync.
     */
    @Override
    public void updateNoteColorI(@NonNull String noteGlobalID, String rawColor) {
        Realm realm = getRealmInstance();
        final NoteObj noteObj = getR(realm, noteGlobalID);
        if (isValid(noteObj)) {
            DBInjector.exec(realm, () -> {
                noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                noteObj.realmSet$needSync(true);
                noteObj.setColor(rawColor);
                update(realm, noteObj);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * favorite is an int flag: 1 here, 0 in removeNoteFromFavoritesI, and isNoteInFavorite
     * compares with 1.
     */
    @Override
    public void addNoteToFavoritesI(String noteGlobalID) {
        Realm realm = getRealmInstance();
        final NoteObj noteObj = getR(realm, noteGlobalID);
        if (isValid(noteObj)) {
            DBInjector.exec(realm, () -> {
                noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                noteObj.realmSet$needSync(true);
                noteObj.realmSet$favorite(1);
                update(realm, noteObj);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void removeNoteFromFavoritesI(String noteGlobalID) {
        Realm realm = getRealmInstance();
        final NoteObj noteObj = getR(realm, noteGlobalID);
        if (isValid(noteObj)) {
            DBInjector.exec(realm, () -> {
                noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                noteObj.realmSet$needSync(true);
                noteObj.realmSet$favorite(0);
                update(realm, noteObj);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * False for a missing note; only favorite == 1 counts.
     */
    @Override
    public boolean isNoteInFavorite(String noteGlobalID) {
        boolean result = false;
        Realm realm = getRealmInstance();
        NoteObj noteObj =  getR(realm, noteGlobalID);
        if (isValid(noteObj)) {
            result = noteObj.realmGet$favorite() == 1;
        }
        closeRealmInstance(realm);
        return result;
    }

    /**
     * Saves text edited in the preview, setting syncDate and dateUpdated to the same moment.
     */
    @Override
    public void updateNoteContentFromPreviewI(String noteGlobalID, final String contentToSave) {
        final Realm realm = getRealmInstance();
        final NoteObj note = getR(realm, noteGlobalID);
        if (isValid(note)) {
            DBInjector.exec(realm, () -> {
                long dateTime = DateTime.getCurrentTimeInSeconds();
                note.setSyncDate(dateTime);
                note.realmSet$needSync(true);
                note.realmSet$dateUpdated(dateTime);
                // A failing setText is only printed; the note is still stored with the new dates
                // and needSync.
                try {
                    note.setText(contentToSave);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                update(realm, note);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Stores the note changed by the crypt manager with a fresh sync date and refreshes widgets.
     */
    @Override
    public void updateNoteFromNoteCryptManagerI(NoteObj noteObj) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            noteObj.realmSet$needSync(true);
            update(realm, noteObj);
            WidgetUpdater.updateAllWidgets();
        });
        closeRealmInstance(realm);
    }

    /**
     * Besides the note, writes back the given attachment objects with copyToRealmOrUpdate, so
     * whatever state the caller put into them is stored in the same write block.
     */
    @Override
    public void updateNoteFromEncryptNoteFromCryptManagerI(NoteObj noteObj, List<AttachmentObj> deleteAttachments) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            noteObj.realmSet$needSync(true);

            update(realm, noteObj);
            if (deleteAttachments != null && deleteAttachments.size() > 0) {
                realm.copyToRealmOrUpdate(deleteAttachments);
            }
            WidgetUpdater.updateAllWidgets();
        });
        closeRealmInstance(realm);
    }

    @Override
    public boolean updateNoteAfterAutomaticEncryptAttachmentsFromPreviewI(final String noteId) {
        Realm realm = getRealmInstance();

        NoteObj noteObj = getNoteR(realm, noteId);
        if (isValid(noteObj)) {
            // Uses DBInjector.execWBT with the NoteObj class instead of exec; the changes are the
            // same sync-date and needSync update.
            DBInjector.execWBT(realm, NoteObj.class, () -> {
                noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                noteObj.realmSet$needSync(true);
                update(realm, noteObj);
            });
        }

        closeRealmInstance(realm);

        // Returns true whether or not the note was found.
        return true;
    }

    /**
     * Turns a note into a business card. Its tag list is replaced by a single "business card" tag,
     * created in the tag table if missing, and the role, editnote 0 and isTemp false are set.
     * needSync is not changed.
     */
    @Override
    public void updateNoteAfterHandleCreateBusinessCardI(String noteId) {
        final Realm realm = getRealmInstance();

        final NoteObj noteObj = getNoteR(realm, noteId);

        List<String> tags = new ArrayList<>();
        String defaultTag = "business card";
        if (StringUtils.isNotEmpty(defaultTag)) {
            TagObjDao tagObjDao = DaoProvider.getTagObjDao();
            if (!tagObjDao.checkIfTagExist(defaultTag)) {
                tagObjDao.createTagFromCreateTempNoteI(defaultTag);
            }
            tags.add(defaultTag);
        }

        if (isValid(noteObj)) {
            DBInjector.exec(realm, () -> {
                // setTags replaces the whole list, so any earlier tags of the note are dropped.
                noteObj.setTags(tags);
                noteObj.realmSet$isTemp(false);
                noteObj.realmSet$role("business_card");
                noteObj.realmSet$editnote(0);
                update(realm, noteObj);
            });
        }

        closeRealmInstance(realm);

    }

    /**
     * Detached copies of saved, downloaded notes with nothing left to upload.
     */
    @Override
    public List<NoteObj> getSyncedNotesAndDownloadedNotes() {
        Realm realm = getRealmInstance();
        List<NoteObj> resultNotes = getUserNotesR(realm)
                .equalTo("isTemp", false)
                .equalTo("isDownloaded", true)
                .equalTo("needSync", false)
                .findAll();
        List<NoteObj> result = realm.copyFromRealm(resultNotes);
        closeRealmInstance(realm);
        return result;
    }

    /**
     * Collects detached copies of encrypted, saved, non-trashed notes from the folder's expanded
     * subfolders and from the folder itself. The isLongTap argument does not change the result.
     */
    @Override
    public List<NoteObj> getFolderEncryptedNotes(String parentID, boolean isLongTap) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        List<FolderToolbarObj> dst = folderObjDao.getExpandedFolderToolbarObjItems(parentID);
        Realm realm = getRealmInstance();

        List<NoteObj> result = new ArrayList<>();
        // The parent folder is added as one more entry so its own notes are included along with
        // those of its subfolders.
        dst.add(FolderToolbarObj.create("main",0, parentID, ""));
        for (FolderToolbarObj d : dst) {
            List<NoteObj> res = getUserNotesR(realm)
                    .equalTo("parentId", d.globalId)
                    .equalTo("isEncrypted", 1)
                    .equalTo("isTemp", false)
                    .equalTo("isMaybeInTrash", false)
                    .findAll();
            result.addAll(realm.copyFromRealm(res));
        }

        return result;
    }

}
