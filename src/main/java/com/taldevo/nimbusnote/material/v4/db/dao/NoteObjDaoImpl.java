package com.taldevo.nimbusnote.material.v4.db.dao;

import ablack13.blackhole_core.bus.Bus;
import ablack13.blackhole_core.utils.Logger;
import ablack13.blackhole_core.utils.generator.IdGenerator;

import android.content.Intent;
import android.support.annotation.NonNull;

import co.lorretia.nimbusnote.activities.OnePanelActivity;
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdator;

import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.model.LatLng;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v4.adapters.model.NoteBottomSheetItem;
import com.taldevo.nimbusnote.material.v4.adapters.model.PlaceDrawerItem;
import com.taldevo.nimbusnote.material.v4.db.DBInjector;
import com.taldevo.nimbusnote.material.v4.db.events.NoteObjTableChangedEvent;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.db.utils.BuiltInConverter;
import com.taldevo.nimbusnote.material.v4.sync.ConnectionChecker;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.NoConnectionException;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.OnlyWifiConnectionException;
import com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.change_place.ChangePlaceView;
import com.taldevo.nimbusnote.material.v4.ui.fragments.preview.PreviewNoteFragment;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.TempNoteTitleHelper;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;
import com.taldevo.nimbusnote.material.v4.utils.search.FoldersFilterManager;
import com.taldevo.nimbusnote.material.v4.utils.search.TagsFilterManager;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SortTypeUtil;
import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.NoteIsEncryptedException;
import com.norneno.nimbussdk.net.exception.NoteIsNotDownloadedException;
import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SearchItem;
import com.norneno.nimbussdk.net.response.entities.SyncFullNoteUpdateEntity;
import com.norneno.nimbussdk.net.response.entities.SyncHeaderNoteUpdateEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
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
 * Has no fields, so each call reads the account name, the sort settings and the realm again rather
 * than caching them.
 */
class NoteObjDaoImpl implements NoteObjDao {

  /**
   * Builds an unsaved temp note and adds up to two tags. The first is a default tag picked from
   * the role, and only when that setting is on. The second is the caller's tagTitle, when it is
   * not blank. For example, role "picture" with tagTitle "trip" and default tags on ends with
   * "photo" and then "trip" appended. Neither add checks whether the tag is already in the list.
   */
  private NoteObj createTemp(
      String parentId, String role,
      String tagTitle
  ) {
    NoteObj noteObj = createTemp(parentId, role);
    List<String> tags = noteObj.getTagsList();

    // Roles with no entry in the switch below, such as "note", "paint" and the reminder roles, get
    // no default tag.
    if (AppConf.get().isNeedToAddDefaultTagsForNewNote()) {
      String tag = null;
      switch (role) {
        case "todo":
          tag = "todo";
          break;
        case "picture":
          tag = "photo";
          break;
        case "video":
          tag = "video";
          break;
        case "audio":
          tag = "audio";
          break;
        default:
          break;
      }
      // The default tag must exist as a tag record before a note refers to it, so a missing tag is
      // created through TagObjDao first.
      if (StringUtils.isNotEmpty(tag)) {
        TagObjDao tagObjDao = DaoProvider.getTagObjDao();
        if (!tagObjDao.checkIfTagExist(tag)) {
          tagObjDao.createTagFromCreateTempNoteI(tag);
        }
        if (StringUtils.isNotEmpty(tag)) tags.add(tag);
      }
    }
    // The blank check trims, but the value added is the untrimmed tagTitle.
    if (StringUtils.isNotEmptyWithTrim(tagTitle)) tags.add(tagTitle);

    // Stores the edited list back on the note. The note is not saved to Realm here; the caller
    // must persist it.
    noteObj.setTags(tags);

    return noteObj;
  }

  /**
   * Fills every field of a fresh note, with dateAdded, dateUpdated and syncDate all set to the
   * same second. A null parentId falls back to the default folder, and a null role falls back to
   * "note". The note starts with isTemp true. List, count and sync queries in this class ask for
   * isTemp false, so the note stays hidden until an update clears isTemp. needSync is already
   * true, so clearing isTemp is enough to queue the note for upload.
   */
  private NoteObj createTemp(String parentId, String role) {
    if (parentId == null) {
      FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
      parentId = folderObjDao.getDefaultFolder();
    }

    if (role == null) {
      role = "note";
    }

    String noteId = generateGlobalId();
    long currentTimeInSeconds = DateTime.getCurrentTimeInSeconds();

    NoteObj note = new NoteObj();
    note.parentId = parentId;
    note.globalId = noteId;
    note.index = 0L;
    note.dateAdded = currentTimeInSeconds;
    note.dateUpdated = currentTimeInSeconds;
    note.syncDate = currentTimeInSeconds;
    note.rootParentId = null;
    // type is always "note"; only role varies with the kind of note, and the title is derived from
    // the role below.
    note.type = "note";
    note.setTitle(TempNoteTitleHelper.getTitle(role));
    note.setText("");
    note.shortText = "";
    // Latitude and longitude of 0 count as "no place", because the place and map queries exclude
    // notes with locationLat or locationLng equal to 0.
    note.setLocation(0, 0);
    note.setTodoCount(0);
    note.url = null;
    note.role = role;
    note.isEncrypted = 0;
    // Ties the note to the current account; without this, getUserNotesR would not return it.
    note.uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
    note.firstImage = null;
    // A note created on this device has its full content locally, so it counts as downloaded and
    // is not offered by the download-from-server queries.
    note.isDownloaded = true;
    note.needSync = true;
    note.isMoreThanLimit = false;
    note.existOnServer = false;
    note.isTemp = true;
    note.setReminderLabel(null);
    note.editnote = 1;
    note.setColor(null);
    note.textAttachmentGlobalId = null;
    note.setAttachmentsInListCount(0);

    return note;
  }

  @Override
  public NoteObj createTempTextNote(String parentId, String tagTitle) {
    return createTemp(parentId, "note", tagTitle);
  }

  @Override
  public NoteObj createTempTodoNote(String parentId, String tagTitle) {
    return createTemp(parentId, "todo", tagTitle);
  }

  @Override
  public NoteObj createTempPhotoNote(String parentId, String tagTitle) {
    return createTemp(parentId, "picture", tagTitle);
  }

  @Override
  public NoteObj createTempAudioNote(String parentId, String tagTitle) {
    return createTemp(parentId, "audio", tagTitle);
  }

  @Override
  public NoteObj createTempVideoNote(String parentId, String tagTitle) {
    return createTemp(parentId, "video", tagTitle);
  }

  @Override
  public NoteObj createTempPaintNote(String parentId, String tagTitle) {
    return createTemp(parentId, "paint", tagTitle);
  }

  /**
   * The second argument becomes a tag through createTemp, not the note title. The title still
   * comes from TempNoteTitleHelper for the "time_reminder" role.
   */
  @Override
  public NoteObj createTempTimeReminderNote(String parentId, String title) {
    return createTemp(parentId, "time_reminder", title);
  }

  /**
   * As with the time reminder, the title argument is added as a tag on a "place_reminder" note.
   */
  @Override
  public NoteObj createTempPlaceReminderNote(String parentId, String title) {
    return createTemp(parentId, "place_reminder", title);
  }

  /**
   * Returns a detached copy that can be used after the realm is closed, or null when no note of
   * this account has that id. It uses its own default instance and closes it, so the copy has to
   * be made before close.
   */
  @Override
  public NoteObj get(String noteGlobalId) {
    // A null id is replaced so that equalTo receives a non-null value.
    if (noteGlobalId == null) noteGlobalId = "";
    Realm realm = Realm.getDefaultInstance();
    NoteObj tmpNoteObj = getUserNotesR(realm).equalTo("globalId", noteGlobalId)
        .findFirst();
    // When the lookup found nothing, tmpNoteObj is null and that null is what the method returns.
    NoteObj noteObj = tmpNoteObj;
    if (isValid(tmpNoteObj)) {

      noteObj = copyFromDB(realm, tmpNoteObj);

    }
    realm.close();
    return noteObj;
  }

  /**
   * Returns the managed object itself, not a copy. Per Realm's rules it stays usable only on this
   * thread while the instance is open, and any field change on it needs a write transaction.
   */
  private NoteObj getR(Realm realm, String noteGlobalId) {
    if (noteGlobalId == null) noteGlobalId = "";
    NoteObj tmpNoteObj = getUserNotesR(realm).equalTo("globalId", noteGlobalId)
        .findFirst();
    return tmpNoteObj;
  }

  /**
   * An invalid object, for example one already deleted, yields null instead of a copy.
   */
  private NoteObj copyFromDB(Realm realm, NoteObj noteObj) {
    return isValid(noteObj)
        ? realm.copyFromRealm(noteObj)
        : null;
  }


  /**
   * Every method in the class except get takes its realm from App.realm() through this helper.
   */
  private Realm getRealmInstance() {
    return App.realm();
  }

  /**
   * The body is empty, so the paired calls to it across the class release nothing themselves.
   */
  private void closeRealmInstance(Realm realm) {
  }

  /**
   * Copies the whole result set into plain objects. The sort order of the results carries over
   * into the list.
   */
  private List<NoteObj> copyFromDB(Realm realm, RealmResults<NoteObj> tmpObj) {
    return realm.copyFromRealm(tmpObj);
  }

  /**
   * Inserts the note or overwrites the stored one with the same primary key. Realm requires this
   * to run inside a write transaction.
   */
  private void update(Realm realm, NoteObj obj) {
    realm.copyToRealmOrUpdate(obj);
  }

  private void update(Realm realm, List<NoteObj> newItems) {
    realm.copyToRealmOrUpdate(newItems);
  }

  /**
   * Returns false both for a note that is not downloaded and for an id with no matching note.
   */
  @Override
  public boolean isDownloaded(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    boolean isDownloaded = false;
    if (isValid(tmpNoteObj)) {
      isDownloaded = tmpNoteObj.isDownloaded;
    }
    closeRealmInstance(realm);
    return isDownloaded;
  }

  /**
   * Unlike isNotEncryptedWithThrow, a failure here is thrown at call time, before any subscriber
   * exists. It is not delivered as an Observable error.
   */
  @Override
  public Observable<Boolean> isDownloadedWithThrow(String noteGlobalId) {

    NoteObj noteObj = get(noteGlobalId);
    if (noteObj == null || !noteObj.isDownloaded)
      throw new NoteIsNotDownloadedException(noteGlobalId);

    return Observable.just(true);
  }

  /**
   * isEncrypted is stored as an int, and only the value 1 means encrypted. A missing note counts
   * as not encrypted.
   */
  @Override
  public boolean checkIfNoteIsEncrypted(String noteGlobalId) {
    NoteObj noteObj = get(noteGlobalId);

    return noteObj != null && noteObj.isEncrypted == 1;
  }

  /**
   * A missing note emits true, the same as an unencrypted one. An encrypted note emits
   * NoteIsEncryptedException as the stream's error.
   */
  @Override
  public Observable<Boolean> isNotEncryptedWithThrow(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj noteObj = getR(realm, noteGlobalId);
    boolean isEncrypted = noteObj != null && noteObj.isEncrypted == 1;
    closeRealmInstance(realm);
    return !isEncrypted
        ? Observable.just(true)
        : Observable.error(new NoteIsEncryptedException(noteGlobalId));
  }


  private RealmQuery<NoteObj> getAllNotesR(Realm realm) {
    return realm.where(NoteObj.class);
  }

  /**
   * Reads the account name on every call, so queries built after an account switch see only the
   * new account's notes.
   */
  @Override
  public RealmQuery<NoteObj> getUserNotesR(Realm realm) {
    String userName = NimbusSDK.getAccountManager().getUniqueUserName();
    return getAllNotesR(realm).equalTo("uniqueUserName", userName);
  }

  /**
   * The "ALL_NOTES" id counts every non-temp note of the account, including notes in the trash.
   * Any other id counts the non-temp notes whose parentId matches it exactly.
   */
  @Override
  public long getFolderNotTempNotesCount(String globalFolderId) {
    Realm realm = getRealmInstance();
    long count;
    if ("ALL_NOTES".equals(globalFolderId)) {
      count = getUserNotesR(realm)
          .equalTo("isTemp", false)
          .count();
    } else
      count = getUserNotesR(realm)
          .equalTo("parentId", globalFolderId)
          .equalTo("isTemp", false)
          .count();

    closeRealmInstance(realm);
    return count;
  }

  /**
   * Adds three parts. The text counts in encoded bytes, shortText counts in chars, and each
   * attachment adds its size field. For example, 10 text bytes, a 5-char short text and
   * attachments of 100 and 200 give 315. An unknown note gives 0.
   */
  @Override
  public float getNoteSizeInBytes(String noteGlobalId) {
    Realm realm = getRealmInstance();
    float size = 0;
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      size += tmpNoteObj.getText().getBytes().length;
      size += tmpNoteObj.shortText.length();
      AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
      List<AttachmentObj> attachments = attachmentObjDao.getNoteAttachments(noteGlobalId);
      for (int i = 0; i < attachments.size(); i++) {
        size += attachments.get(i).size;
      }
    }
    closeRealmInstance(realm);
    return size;
  }

  /**
   * Asks the launcher to add a home-screen shortcut that opens this note's preview. It returns
   * true once the broadcast is sent for an existing note. That does not confirm the launcher
   * actually added the shortcut.
   */
  @Override
  public boolean createNoteShortcut(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    boolean success = false;
    if (isValid(tmpNoteObj)) {

      Intent shortcutIntent = OnePanelActivity.Companion.getStartIntent(
          App.getGlobalAppContext(),
          PreviewNoteFragment.class,
          true,
          true
      );

      PreviewNoteFragment.addExtrasToBaseIntent(
          shortcutIntent,
          noteGlobalId
      );
      // The extra asks the opened screen to use PASS_ON password mode, so opening the note through
      // the shortcut goes through the password flow.
      shortcutIntent.putExtra("show_password", NimbusActivity.PASS_MODE.PASS_ON.toString());
      // A launcher starts the shortcut outside of any activity task, so the intent needs
      // FLAG_ACTIVITY_NEW_TASK.
      shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Intent addIntent = new Intent();
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, tmpNoteObj.getTitle());
      Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
          App.getGlobalAppContext(),
          R.drawable.ic_shortcut
      );
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
      addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      App.getGlobalAppContext().sendBroadcast(addIntent);
      success = true;
    }
    closeRealmInstance(realm);

    return success;
  }

  /**
   * Same lookup as the private getR, exposed so other DAOs can get a managed note inside their own
   * transaction.
   */
  @Override
  public NoteObj getNoteR(Realm realm, String noteGlobalId) {
    if (noteGlobalId == null) noteGlobalId = "";
    NoteObj tmpNoteObj = getUserNotesR(realm)
        .equalTo("globalId", noteGlobalId)
        .findFirst();
    return tmpNoteObj;
  }

  /**
   * Chooses the base query in this order. A tag view applies when tagName is set and differs from
   * the localized "all notes" label. Otherwise a specific folder applies, using the trash-folder
   * query if that folder is in the trash. Otherwise all of the account's notes are used. Favorites
   * mode then keeps only favorite == 1. For example, tagName "work" with favorites on ignores the
   * tag and lists every favorite note. Results use the user's sort setting.
   */
  @Override
  public RealmResults<NoteObj> getNotesListR(Realm realm, String parentId, String tagName, boolean isFavoritesMode) {

    SortTypeUtil.Item tmpItem = SortTypeUtil.getNotesSortType();

    RealmQuery<NoteObj> query;

    if (tagName != null
        && !App.getGlobalAppContext().getString(R.string.text_all_notes).equals(tagName)) {
      if (!isFavoritesMode) {
        query = getTagNotesLiteR(realm, tagName);
      } else {
        query = getUserAllNotesLiteR(realm);
      }
    } else {
      if (parentId != null &&
          !"ALL_NOTES".equals(parentId)) {
        TrashDao trashDao = DaoProvider.getTrashDao();
        // For a folder inside the trash, the trash query is used because it does not drop notes
        // flagged isMaybeInTrash. Notes of a trashed folder carry that flag.
        if (trashDao.checkIfFolderInTrash(parentId)) {
          query = getTrashFolderNotesLiteR(realm, parentId);
        } else {
          query = getFolderNotesLiteR(realm, parentId);
        }
      } else {
        query = getUserAllNotesLiteR(realm);
      }
    }

    if (isFavoritesMode) {
      query.equalTo("favorite", 1);
    }

    RealmResults<NoteObj> result = query.findAllSorted(tmpItem.getFieldNames(), tmpItem.getSortOrders());

    return result;
  }

  /**
   * Builds the same query as getNotesListR but leaves it unsorted and unexecuted, so the caller
   * can add conditions or choose an order.
   */
  @Override
  public RealmQuery<NoteObj> getNotesListRQuery(Realm realm, String parentId, String tagName, boolean isFavoritesMode) {
    RealmQuery<NoteObj> query;

    if (tagName != null && !App.getGlobalAppContext().getString(R.string.text_all_notes).equals(tagName)) {
      if (!isFavoritesMode) {
        query = getTagNotesLiteR(realm, tagName);
      } else {
        query = getUserAllNotesLiteR(realm);
      }
    } else {
      if (parentId != null &&
          !"ALL_NOTES".equals(parentId)) {
        TrashDao trashDao = DaoProvider.getTrashDao();
        if (trashDao.checkIfFolderInTrash(parentId)) {
          query = getTrashFolderNotesLiteR(realm, parentId);
        } else {
          query = getFolderNotesLiteR(realm, parentId);
        }
      } else {
        query = getUserAllNotesLiteR(realm);
      }
    }

    if (isFavoritesMode) {
      query.equalTo("favorite", 1);
    }

    return query;
  }

  /**
   * Unlike getNotesListR, this does not check whether the folder is in the trash. Notes flagged
   * isMaybeInTrash are always left out.
   */
  @Override
  public ArrayList<NoteObj> getFolderNotesLite(String parentId) {

    SortTypeUtil.Item tmpItem = SortTypeUtil.getNotesSortType();
    Realm realm = getRealmInstance();
    ArrayList<NoteObj> result;

    RealmResults<NoteObj> tmpObj;
    if (parentId != null &&
        !"ALL_NOTES".equals(parentId)) {
      tmpObj = getFolderNotesLiteR(realm, parentId)
          .findAllSorted(tmpItem.getFieldNames(), tmpItem.getSortOrders());
    } else {
      tmpObj = getUserAllNotesLiteR(realm)
          .findAllSorted(tmpItem.getFieldNames(), tmpItem.getSortOrders());
    }
    result = (ArrayList<NoteObj>) copyFromDB(realm, tmpObj);
    closeRealmInstance(realm);
    return result;
  }

  /**
   * Counts only non-temp notes of the folder that are not flagged isMaybeInTrash.
   */
  @Override
  public long getFolderNotesCount(String parentId) {
    Realm realm = getRealmInstance();
    long result;
    RealmQuery<NoteObj> query = getFolderNotesLiteR(realm, parentId);
    result = query.count();
    closeRealmInstance(realm);
    return result;
  }

  /**
   * Tags are matched as a substring of the stored tags text, with the name wrapped in double
   * quotes. This way "work" matches a quoted work entry but not one inside "homework".
   */
  private RealmQuery<NoteObj> getTagNotesLiteR(Realm realm, String tagName) {
    return getUserNotesR(realm)
        .equalTo("isTemp", false)
        .equalTo("isMaybeInTrash", false)
        .contains("tags", "\"" + tagName + "\"");
  }

  private RealmQuery<NoteObj> getFolderNotesLiteR(Realm realm, String parentId) {
    return getUserNotesR(realm)
        .equalTo("parentId", parentId)
        .equalTo("isTemp", false)
        .equalTo("isMaybeInTrash", false);
  }

  /**
   * Same as getFolderNotesLiteR but keeps notes flagged isMaybeInTrash, which is what the view of
   * a trashed folder needs.
   */
  private RealmQuery<NoteObj> getTrashFolderNotesLiteR(Realm realm, String parentId) {
    return getUserNotesR(realm)
        .equalTo("parentId", parentId)
        .equalTo("isTemp", false);
  }

  private RealmQuery<NoteObj> getUserAllNotesLiteR(Realm realm) {
    return getUserNotesR(realm)
        .equalTo("isTemp", false)
        .equalTo("isMaybeInTrash", false);
  }

  /**
   * Keeps only server search hits whose note exists locally for this account, is not in the trash
   * and passes the folder and tag filters. Folder ids are ORed together, tags are ORed together,
   * and the two groups are ANDed. The output follows the notes' dateUpdated, newest first. Each
   * note contributes its first matching note item, followed by the items for each non-OCR
   * attachment that note item lists.
   */
  @Override
  public List<SearchItem> getNotesByIds(List<SearchItem> response, String[] notesIds, List<String> selectedFolders, List<String> selectedTags) {
    Realm realm = getRealmInstance();
    RealmQuery<NoteObj> query = getUserNotesR(realm)
        .in("globalId", notesIds)
        .equalTo("isMaybeInTrash", false)
        .notEqualTo("parentId", "trash");

    // An empty list, or ALL_SELECTED as the first entry, means no folder filter. The tag filter
    // then falls to the else branch below.
    if (selectedFolders.size() > 0 && !selectedFolders.get(0).equals(FoldersFilterManager.ALL_SELECTED)) {
      query.beginGroup();
      for (int i = 0; i < selectedFolders.size(); i++) {
        query.equalTo("parentId", selectedFolders.get(i));
        // or() goes only between conditions. With folders A and B the group reads parentId == A or
        // parentId == B, and no or() follows the last one.
        if (i != selectedFolders.size() - 1) query.or();
      }
      query.endGroup();
      if (selectedTags.size() > 0 && !selectedTags.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
        query.beginGroup();
        for (int i = 0; i < selectedTags.size(); i++) {
          query.contains("tags", "\"" + selectedTags.get(i) + "\"");
          if (i != selectedTags.size() - 1) query.or();
        }
        query.endGroup();
      }
    } else if (selectedTags.size() > 0 && !selectedTags.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
      query.beginGroup();
      for (int i = 0; i < selectedTags.size(); i++) {
        query.contains("tags", "\"" + selectedTags.get(i) + "\"");
        if (i != selectedTags.size() - 1) query.or();
      }
      query.endGroup();
    }

    RealmResults<NoteObj> result = query.findAllSorted("dateUpdated", Sort.DESCENDING);

    List<SearchItem> searchItems = new ArrayList<>();

    if (result.size() > 0) {
      for (NoteObj obj : result) {
        for (SearchItem item : response) {
          // Attachment hits in the response are skipped here; they are only added through the note
          // item's attachments list below.
          if (item.noteGlobalId.equals(obj.globalId) && !item.isAttachment) {
            searchItems.add(item);
            if (item.attachments.size() > 0) {
              for (SearchItem.Attachment attachment : item.attachments) {
                // OCR attachment entries are not looked up, so only non-OCR attachments add their
                // own response item. Each adds only the first item with a matching
                // attachmentGlobalId.
                if (!attachment.isOcr) {
                  for (SearchItem i : response) {
                    if (attachment.attachmentGlobalId.equals(i.attachmentGlobalId)) {
                      searchItems.add(i);
                      break;
                    }
                  }
                }
              }
            }
            // Stops after the first matching note item, so duplicate entries for the same note in
            // the response are not added twice.
            break;
          }
        }
      }
    }
    closeRealmInstance(realm);
    return searchItems;
  }

  /**
   * The text is lowercased and also matched case-insensitively on titleInsensitive, and on
   * shortText too when searching in note text is on. Folder and tag filters follow the same
   * ALL_SELECTED and empty-list rules as getNotesByIds.
   */
  @Override
  public List<SearchItem> getSearchQueryNotes(
      String query,
      List<String> selectedFolderIds,
      List<String> selectedTagIds
  ) {
    SortTypeUtil.Item tmpItem = SortTypeUtil.getNotesSortType();
    Realm realm = getRealmInstance();
    // The text is lowercased before use, and titleInsensitive is matched against this lowercased
    // text.
    query = query.toLowerCase();
    RealmQuery<NoteObj> queryObj = getUserNotesR(realm)
        .notEqualTo("parentId", "trash")
        .equalTo("isMaybeInTrash", false);
    if (AppConf.get().isSearchInNoteTextEnabled()) {
      queryObj.beginGroup().contains("titleInsensitive", query, Case.INSENSITIVE).or().contains("shortText", query, Case.INSENSITIVE).endGroup();
    } else {
      queryObj.contains("titleInsensitive", query, Case.INSENSITIVE);
    }

    if (selectedFolderIds.size() > 0 && !selectedFolderIds.get(0).equals(FoldersFilterManager.ALL_SELECTED)) {
      queryObj.beginGroup();
      for (int i = 0; i < selectedFolderIds.size(); i++) {
        queryObj.equalTo("parentId", selectedFolderIds.get(i));
        if (i != selectedFolderIds.size() - 1) queryObj.or();
      }
      queryObj.endGroup();
      if (selectedTagIds.size() > 0 && !selectedTagIds.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
        queryObj.beginGroup();
        for (int i = 0; i < selectedTagIds.size(); i++) {
          queryObj.contains("tags", "\"" + selectedTagIds.get(i) + "\"");
          if (i != selectedTagIds.size() - 1) queryObj.or();
        }
        queryObj.endGroup();
      }
    } else if (selectedTagIds.size() > 0 && !selectedTagIds.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
      queryObj.beginGroup();
      for (int i = 0; i < selectedTagIds.size(); i++) {
        queryObj.contains("tags", "\"" + selectedTagIds.get(i) + "\"");
        if (i != selectedTagIds.size() - 1) queryObj.or();
      }
      queryObj.endGroup();
    }

    RealmResults<NoteObj> result = queryObj.findAllSorted(tmpItem.getFieldNames(), tmpItem.getSortOrders());

    // fromIterable with no scheduler runs on the calling thread, so blockingGet returns as soon as
    // the results are mapped. The list keeps the sorted order.
    List<SearchItem> searchItems = Observable.fromIterable(result)
        .map(note -> SearchItem.newOfflineNote(note.globalId))
        .toList()
        .blockingGet();

    closeRealmInstance(realm);
    return searchItems;
  }

  /**
   * Copies the fields the server needs for a full-note upload. For an unknown id the entity is
   * returned with none of these fields set.
   */
  @Override
  public SyncFullNoteUpdateEntity getSyncNoteEntity(String noteGlobalId) {
    Realm realm = getRealmInstance();

    SyncFullNoteUpdateEntity entity = new SyncFullNoteUpdateEntity();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      entity.global_id = tmpNoteObj.globalId;
      entity.parent_id = tmpNoteObj.parentId;
      entity.root_parent_id = tmpNoteObj.rootParentId;
      entity.index = tmpNoteObj.index;
      entity.date_added_user = tmpNoteObj.dateAdded;
      entity.date_updated_user = tmpNoteObj.dateUpdated;
      entity.type = tmpNoteObj.type;
      entity.title = tmpNoteObj.getTitle();
      entity.text = tmpNoteObj.getText();
      entity.location_lat = tmpNoteObj.getLocationLat();
      entity.location_lng = tmpNoteObj.getLocationLng();
      entity.role = tmpNoteObj.role;
      entity.editnote = tmpNoteObj.editnote;
      entity.color = tmpNoteObj.getColor();
      entity.url = tmpNoteObj.url;
      entity.is_encrypted = tmpNoteObj.isEncrypted;
      entity.favorite = tmpNoteObj.favorite;
      if (tmpNoteObj.getTagsList() != null) {
        List<String> tagsList = tmpNoteObj.getTagsList();
        // Removes null tag entries before the list goes into the upload entity.
        tagsList.removeAll(Collections.singleton(null));
        entity.tags = tagsList;
      }
    }
    closeRealmInstance(realm);
    return entity;
  }

  /**
   * True when at least one non-temp note of the account needs sync and is not flagged as over the
   * size limit.
   */
  @Override
  public boolean isAvailableNotesForSync() {
    Realm realm = getRealmInstance();
    boolean isAvailable;
    long count = getUserNotesR(realm)
        .equalTo("isTemp", false)
        .equalTo("needSync", true)
        .equalTo("isMoreThanLimit", false)
        .count();
    isAvailable = count != 0;
    closeRealmInstance(realm);
    return isAvailable;
  }

  @Override
  public void deleteFolderNotesAndAllDataFromDevice(Realm realm, String parentId) {
    RealmResults<NoteObj> tmpObj = getUserNotesR(realm)
        .equalTo("parentId", parentId)
        .findAll();
    for (NoteObj tmpkObj : tmpObj) {
      deleteNoteAndAllDataFromDevice(realm, tmpkObj.globalId);
    }
  }

  /**
   * Clears isMoreThanLimit on all flagged notes of the account. NoteObjTableChangedEvent is posted
   * only when at least one note changed.
   */
  @Override
  public void clearAllMoreThanLimitInNotesI() {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      RealmResults<NoteObj> tmpObj = getUserNotesR(realm)
          .equalTo("isMoreThanLimit", true)
          .findAll();
      if (tmpObj.size() > 0) {
        for (NoteObj tmpkObj : tmpObj) {
          tmpkObj.isMoreThanLimit = false;
        }
        update(realm, tmpObj);
        Bus.post(NoteObjTableChangedEvent.getInstance());
      }
    });
    closeRealmInstance(realm);
  }

  /**
   * Batch version of deleteNoteAndAllDataFromDevice, used for ids the server reports as removed.
   * An empty list returns without querying, and ids with no local note are skipped.
   */
  private void deleteNotesAndAllDataFromDevice(
      Realm realm,
      List<String> notesGlobalIdsForDelete
  ) {
    TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
    AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
    ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();

    if (notesGlobalIdsForDelete.size() > 0) {
      RealmResults<NoteObj> notesForDelete = getUserNotesR(realm)
          .in("globalId", BuiltInConverter.getArrayFromList(notesGlobalIdsForDelete))
          .findAll();
      if (isValid(notesForDelete) && notesForDelete.size() > 0) {
        for (NoteObj noteObjFromRealm : notesForDelete) {
          // The id is read before deleteFromRealm, because a deleted Realm object can no longer be
          // read.
          String noteGlobalId = noteObjFromRealm.globalId;
          attachmentObjDao.deleteNoteAttachmentsAndAllDataFromDevice(realm, noteGlobalId);
          reminderObjDao.deleteNoteReminderAndAllDataFromDevice(realm, noteGlobalId);
          todoObjDao.deleteNoteTodoAndAllDataFromDevice(realm, noteGlobalId);
          noteObjFromRealm.deleteFromRealm();
        }
      }
    }
  }

  /**
   * A Realm object can be non-null yet no longer valid after deletion or after its realm closes,
   * so both conditions are checked.
   */
  private static boolean isValid(NoteObj tmpObj) {
    return tmpObj != null && tmpObj.isValid();
  }

  private static boolean isValid(RealmResults<NoteObj> tmpObj) {
    return tmpObj != null && tmpObj.isValid();
  }

  /**
   * Child rows are deleted through their DAOs before the note itself. deleteFromRealm comes last,
   * after the id has been used for the children. An unknown id does nothing.
   */
  private void deleteNoteAndAllDataFromDevice(Realm realm, String noteGlobalId) {
    AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
    TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
    ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
    NoteObj noteObjFromRealm = getR(realm, noteGlobalId);
    if (isValid(noteObjFromRealm)) {
      attachmentObjDao.deleteNoteAttachmentsAndAllDataFromDevice(realm, noteGlobalId);
      reminderObjDao.deleteNoteReminderAndAllDataFromDevice(realm, noteGlobalId);
      todoObjDao.deleteNoteTodoAndAllDataFromDevice(realm, noteGlobalId);
      noteObjFromRealm.deleteFromRealm();
    }
  }

  /**
   * Lists ids of erased notes that still need the server told about the erase. Notes with
   * existOnServer false are left out, since the server never had them.
   */
  @Override
  public List<String> getErasedFromTrashNotesForUploadOnServer() {
    Realm realm = getRealmInstance();
    List<String> notesGlobalIds = Observable.fromIterable(
        getUserNotesR(realm)
            .equalTo("parentId", "ERASED_FROM_TRASH")
            .equalTo("existOnServer", true)
            .equalTo("needSync", true)
            .findAll()
    )
        .map(noteObj -> noteObj.globalId)
        .toList()
        .blockingGet();

    closeRealmInstance(realm);
    return notesGlobalIds;
  }

  /**
   * Removes every "ERASED_FROM_TRASH" note of the account from the device, including ones that
   * were never on the server. Call it only after the upload of
   * getErasedFromTrashNotesForUploadOnServer succeeded.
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
   * Counts notes whose header is known but whose content is not downloaded. Notes with local
   * changes, temp notes, encrypted notes, and notes in the trash or erased are not counted.
   */
  @Override
  public long getAvailableNotesCountForDownloadFromServer() {
    Realm realm = getRealmInstance();
    long countAvailableNotes = getUserNotesR(realm)
        .equalTo("needSync", false)
        .equalTo("isTemp", false)
        .equalTo("isEncrypted", 0)
        .notEqualTo("parentId", "trash")
        .notEqualTo("parentId", "ERASED_FROM_TRASH")
        .equalTo("isDownloaded", false)
        .count();
    closeRealmInstance(realm);
    return countAvailableNotes;
  }

  /**
   * Uses the same conditions as the count above and returns the most recently updated candidate,
   * or null when there is none, so callers can download notes one at a time.
   */
  @Override
  public String getAvailableNoteForDownloadFromServer() {
    Realm realm = getRealmInstance();
    String noteGlobalId = null;
    RealmResults<NoteObj> tmpObj = getUserNotesR(realm)
        .equalTo("needSync", false)
        .equalTo("isTemp", false)
        .equalTo("isEncrypted", 0)
        .notEqualTo("parentId", "trash")
        .notEqualTo("parentId", "ERASED_FROM_TRASH")
        .equalTo("isDownloaded", false)
        .findAllSorted("dateUpdated", Sort.DESCENDING);

    if (tmpObj.size() > 0) {
      noteGlobalId = tmpObj.get(0).globalId;
    }

    closeRealmInstance(realm);
    return noteGlobalId;
  }

  /**
   * Picks the most recently updated note whose full content is local and needs upload, skipping
   * temp, erased and over-limit notes. It returns a detached copy, or null when nothing is
   * pending.
   */
  @Override
  public NoteObj getUpdatedNoteForUploadOnServer() {
    Realm realm = getRealmInstance();
    NoteObj resultObj = null;
    RealmResults<NoteObj> tmpObj = getUserNotesR(realm)
        .equalTo("needSync", true)
        .notEqualTo("parentId", "ERASED_FROM_TRASH")
        .equalTo("isDownloaded", true)
        .equalTo("isTemp", false)
        .equalTo("isMoreThanLimit", false)
        .findAllSorted("dateUpdated", Sort.DESCENDING);

    if (tmpObj.size() > 0) {
      resultObj = copyFromDB(realm, tmpObj.get(0));
    }
    closeRealmInstance(realm);
    return resultObj;
  }

  @Override
  public long getUpdatedFullNotesCountForUploadOnServer() {
    Realm realm = getRealmInstance();
    long count = getUserNotesR(realm)
        .equalTo("needSync", true)
        .notEqualTo("parentId", "ERASED_FROM_TRASH")
        .equalTo("isDownloaded", true)
        .equalTo("isTemp", false)
        .equalTo("isMoreThanLimit", false)
        .count();
    closeRealmInstance(realm);
    return count;
  }

  /**
   * Marks the uploaded note as synced and present on the server. syncDate becomes the server time
   * plus one, so a server time of 1000 is stored as 1001.
   */
  @Override
  public void callAfterUploadFullSyncI(
      String globalId,
      long serverTime
  ) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, globalId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.isDownloaded = true;
        tmpNoteObj.needSync = false;
        tmpNoteObj.existOnServer = true;
        tmpNoteObj.syncDate = serverTime + 1;
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * The upload size from getNeedForUploadNoteSizeInBytes must not exceed the account's max note
   * size. A size exactly equal to the limit passes.
   */
  @Override
  public boolean checkIfNoteNotMoreThanLimitNoteSize(String globalId) {
    float noteSize = getNeedForUploadNoteSizeInBytes(globalId);
    long maxNoteSize = NimbusSDK.getAccountManager().getLimitNotesMaxSize();
    return maxNoteSize >= noteSize;
  }

  /**
   * The remaining quota is traffic max minus traffic used. With a max of 100 MB and 95 MB used, 5
   * MB is left, so a 6 MB note returns false.
   */
  @Override
  public boolean checkIfNoteCanBePassedInAvailableTrafficQuotaForUploadOnServer(
      String globalId
  ) {
    NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    float noteSize = noteObjDao.getNeedForUploadNoteSizeInBytes(globalId);
    AccountManager accountManager = NimbusSDK.getAccountManager();
    long trafficQuotaAvailableBytes = accountManager.getTrafficMax() - accountManager.getTrafficCurrent();
    return trafficQuotaAvailableBytes >= noteSize;
  }

  /**
   * Counts the text in bytes plus the size of attachments still to upload. Unlike
   * getNoteSizeInBytes, shortText and attachments that need no upload are not included.
   */
  @Override
  public float getNeedForUploadNoteSizeInBytes(String noteGlobalId) {
    Realm realm = getRealmInstance();
    float size = 0;
    NoteObj tmpNoteObj = getNoteR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      size += tmpNoteObj.getText().getBytes().length;
      AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
      size += attachmentObjDao.getNoteAttachmentsForUploadSizeInBytes(noteGlobalId);
    }
    closeRealmInstance(realm);
    return size;
  }

  /**
   * Moving a note also makes it permanent and queues it for sync. A temp note moved to a folder
   * therefore starts showing in lists.
   */
  private void changeNoteFolder(Realm realm, String noteGlobalId, String newFolderId) {
    NoteObj noteObject = getR(realm, noteGlobalId);
    if (isValid(noteObject)) {
      noteObject.parentId = newFolderId;
      noteObject.needSync = true;
      noteObject.isTemp = false;
      noteObject.syncDate = DateTime.getCurrentTimeInSeconds();
      update(realm, noteObject);
    }
  }

  /**
   * True only when the note is already on the server, the account is authorized and
   * ConnectionChecker allows a connection. The Wi-Fi-only and no-connection exceptions both give
   * false.
   */
  @Override
  public boolean checkIfCanGetSharedLinkNote(String noteGlobalId) {
    boolean result = false;
    boolean isAuthAccount = NimbusSDK.getAccountManager().isAuthorized();
    NoteObj isAvailableForServerCommandsNote = get(noteGlobalId);
    if (isAvailableForServerCommandsNote != null && isAvailableForServerCommandsNote.existOnServer) {
      try {
        boolean connect = ConnectionChecker.canConnect();
        result = isAuthAccount && connect;
      } catch (OnlyWifiConnectionException | NoConnectionException e) {
        return result;
      }
    }
    return result;
  }

  /**
   * Calls the share API on a new thread and handles the response on the main thread. The link is
   * looked up by the note's own id in the returned map.
   */
  @Override
  public Observable<String> sharedNote(String noteGlobalId) {
    return Observable.just(noteGlobalId)
        .subscribeOn(Schedulers.newThread())
        .flatMap(id -> NimbusSDK.getApi().shareNotes(noteGlobalId))
        .observeOn(AndroidSchedulers.mainThread())
        .map(shareResponse -> {
          String resultLink = null;
          if (shareResponse.containsKey(noteGlobalId)) {
            resultLink = shareResponse.get(noteGlobalId);
          }
          return resultLink;
        });
  }

  /**
   * Deletes the note's reminder row, then writes the note back with the reminder label cleared.
   * The note is also made permanent and queued for sync.
   */
  @Override
  public void deleteNoteReminderI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
    DBInjector.exec(realm, () -> {
      reminderObjDao.delete(realm, noteGlobalId);
      // get returns a detached copy. The changes below reach the database only through update,
      // which writes the copy over the stored note.
      NoteObj noteObj = get(noteGlobalId);
      if (noteObj != null) {
        noteObj.isTemp = false;
        noteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        noteObj.setReminderLabel(null);
        noteObj.needSync = true;
        update(realm, noteObj);
      }
    });

    closeRealmInstance(realm);
  }

  /**
   * The substring query narrows the candidates, and the filter then keeps only notes whose parsed
   * tag list holds exactly this name. Temp and trashed notes are included.
   */
  @Override
  public List<String> getNotesIdsWithTag(String tagDisplayName) {
    Realm realm = getRealmInstance();

    List<String> notesId = Observable.fromIterable(
        getUserNotesR(realm)
            .contains("tags", "\"" + tagDisplayName + "\"")
            .findAll()
    )
        .filter(noteObj -> noteObj.getTagsList().contains(tagDisplayName))
        .map(noteObj -> noteObj.globalId)
        .toList()
        .blockingGet();

    closeRealmInstance(realm);
    return notesId;
  }

  /**
   * Unlike getNotesIdsWithTag, this counts with the quoted-substring match alone and leaves out
   * temp notes and notes flagged isMaybeInTrash.
   */
  @Override
  public long getTagNotesCount(String tagDisplayName) {
    Realm realm = getRealmInstance();
    long count = getUserNotesR(realm)
        .equalTo("isTemp", false)
        .equalTo("isMaybeInTrash", false)
        .contains("tags", "\"" + tagDisplayName + "\"")
        .count();
    closeRealmInstance(realm);
    return count;
  }

  /**
   * Changes the tag list only. needSync and syncDate are left to the caller;
   * updateNoteFromChangeTagsI sets them.
   */
  private void deleteTagInNote(Realm realm, String noteGlobalId, String tagTitle) {
    NoteObj noteObj = getR(realm, noteGlobalId);
    if (isValid(noteObj)) {
      List<String> tagList = noteObj.getTagsList();
      if (tagList.contains(tagTitle)) tagList.remove(tagTitle);
      noteObj.setTags(tagList);
      update(realm, noteObj);
    }
  }

  private void addTagToNote(Realm realm, String noteGlobalId, String tagTitle) {
    NoteObj noteObj = getR(realm, noteGlobalId);
    if (isValid(noteObj)) {
      List<String> tagList = noteObj.getTagsList();
      // Adding a tag the note already has leaves the list unchanged, though the note is still
      // written back.
      if (!tagList.contains(tagTitle)) {
        tagList.add(tagTitle);
      }
      noteObj.setTags(tagList);
      update(realm, noteObj);
    }
  }

  /**
   * Removes the tag from every note of the account that has it, inside the caller's transaction.
   * Unlike replaceTagInNotes, it leaves needSync and syncDate untouched.
   */
  @Override
  public void deleteTagInNotes(Realm realm, String tagForDelete) {
    RealmResults<NoteObj> tmpObj = getUserNotesR(realm)
        .contains("tags", "\"" + tagForDelete + "\"")
        .findAll();
    for (NoteObj obj : tmpObj) {
      List<String> tagList = obj.getTagsList();
      tagList.remove(tagForDelete);
      obj.setTags(tagList);
    }
    update(realm, tmpObj);
  }

  /**
   * Renames a tag in every note that has it. The new value is appended at the end of the list, and
   * the notes are queued for sync. No check is made for a note that already holds newTagValue.
   */
  @Override
  public void replaceTagInNotes(Realm realm, String tagForReplace, String newTagValue) {
    RealmResults<NoteObj> tmpObj = getUserNotesR(realm)
        .contains("tags", "\"" + tagForReplace + "\"")
        .findAll();
    for (NoteObj obj : tmpObj) {
      List<String> tagList = obj.getTagsList();
      tagList.remove(tagForReplace);
      tagList.add(newTagValue);
      obj.setTags(tagList);
      obj.needSync = true;
      obj.syncDate = DateTime.getCurrentTimeInSeconds();
    }
    update(realm, tmpObj);
  }

  @Override
  public void emptyTrash(Realm realm) {
    RealmResults<NoteObj> notesFromTrash = getUserNotesR(realm)
        .equalTo("parentId", "trash")
        .findAll();
    TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
    AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
    ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
    for (NoteObj objFromRealmD : notesFromTrash) {
      objFromRealmD.parentId = "ERASED_FROM_TRASH";
      objFromRealmD.needSync = true;
      objFromRealmD.syncDate = DateTime.getCurrentTimeInSeconds();
      objFromRealmD.rootParentId = null;
      objFromRealmD.setTags(new ArrayList<>());
      objFromRealmD.setText(null);
      attachmentObjDao.eraseAll(realm, objFromRealmD.globalId);
      reminderObjDao.eraseAll(realm, objFromRealmD.globalId);
      todoObjDao.eraseAll(realm, objFromRealmD.globalId);
    }
    update(realm, notesFromTrash);
  }

  /**
   * Flags or unflags every note directly in the folder and queues each for sync. When the folder
   * has no notes, no write happens.
   */
  @Override
  public void setFolderNotesIsMaybeInTrashStatus(Realm realm, String parentId, boolean isMayBeInTrash) {
    RealmQuery<NoteObj> notesQuery = getUserNotesR(realm)
        .equalTo("parentId", parentId);
    if (notesQuery.count() > 0) {
      RealmResults<NoteObj> tmpObjs = notesQuery.findAll();
      for (NoteObj objs : tmpObjs) {
        objs.isMaybeInTrash = isMayBeInTrash;
        objs.needSync = true;
        objs.syncDate = DateTime.getCurrentTimeInSeconds();
      }
      update(realm, tmpObjs);
    }
  }

  /**
   * The argument is a folder id. It returns true when that folder is "trash" or has "trash" among
   * its ancestors. For example, folder B under A under "trash" gives true. The walk ends without a
   * match on a missing or invalid folder, or at a parent id of "JESUS_CHRIST" or "root".
   */
  @Override
  public boolean checkIfNoteInTrash(String parentId) {
    Realm realm = getRealmInstance();
    FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
    boolean isInTrash = false;
    if ("trash".equals(parentId)) {
      isInTrash = true;
    } else {
      FolderObj curObj = folderObjDao.getR(realm, parentId);
      if (curObj != null) {
        // Walk up the folder chain until trash or a top-level parent is reached
        while (true) {
          if (curObj == null || !curObj.isValid()) {
            break;
          }
          if ("trash".equals(curObj.parentId)) {
            isInTrash = true;
            break;
          }
          if ("JESUS_CHRIST".equals(curObj.parentId)
              || "root".equals(curObj.parentId)) {
            break;
          }
          curObj = folderObjDao.getR(realm, curObj.parentId);
        }
      }
    }
    closeRealmInstance(realm);
    return isInTrash;
  }

  /**
   * Chooses where a restored note goes. It prefers rootParentId, the folder the note was in before
   * the trash, and falls back to parentId. That folder's id is used when the folder exists and is
   * not flagged isMaybeInTrash; otherwise the result is "default". An unknown note also gives
   * "default".
   */
  @Override
  public String getAvailableForRestoreNoteParentId(String noteId) {
    String parentId = "default";
    Realm realm = getRealmInstance();
    FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
    NoteObj objectFromDB = getR(realm, noteId);
    if (isValid(objectFromDB)) {
      FolderObj folderObj = folderObjDao.getR(
          realm,
          objectFromDB.rootParentId != null
              ? objectFromDB.rootParentId
              : objectFromDB.parentId
      );
      if (folderObj != null && folderObj.isValid()) {
        if (!folderObj.isMaybeInTrash) {
          parentId = folderObj.globalId;
        } else {
          parentId = "default";
        }
      }
    }
    closeRealmInstance(realm);
    return parentId;
  }

  /**
   * Restores notes whose rootParentId is "default" and whose syncDate is at or after
   * latestDeleteTime, so only notes trashed at or after that moment come back. The caller must
   * hold the transaction.
   */
  @Override
  public void restoreMyNotesFromTrash(Realm realm, long latestDeleteTime) {
    RealmResults<NoteObj> notesFromRootTrash = getUserNotesR(realm)
        .equalTo("rootParentId", "default")
        .greaterThanOrEqualTo("syncDate", latestDeleteTime)
        .findAll();
    for (NoteObj noteObj : notesFromRootTrash) {
      noteObj.rootParentId = null;
      noteObj.parentId = getAvailableForRestoreNoteParentId(noteObj.globalId);
      noteObj.syncDate = DateTime.getCurrentTimeInSeconds();
      noteObj.needSync = true;
      noteObj.isMaybeInTrash = false;
    }
    update(realm, notesFromRootTrash);
  }

  /**
   * Restores every note directly under hardFolderId, putting each where
   * getAvailableForRestoreNoteParentId points. The caller must hold the transaction.
   */
  @Override
  public void restoreFolderNotesFromTrash(Realm realm, String hardFolderId) {
    RealmResults<NoteObj> notesFromFolder = getUserNotesR(realm)
        .equalTo("parentId", hardFolderId)
        .findAll();
    for (NoteObj noteObj : notesFromFolder) {
      noteObj.parentId = getAvailableForRestoreNoteParentId(noteObj.globalId);
      noteObj.rootParentId = null;
      noteObj.syncDate = DateTime.getCurrentTimeInSeconds();
      noteObj.needSync = true;
      noteObj.isMaybeInTrash = false;
    }
    update(realm, notesFromFolder);
  }

  /**
   * Deletes notes the server reported as removed, together with their child data, then posts
   * NoteObjTableChangedEvent inside the same exec block.
   */
  @Override
  public void deleteRemovedItemsDownloadedFromServerI(List<String> removedNotesGlobalIds) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      deleteNotesAndAllDataFromDevice(realm, removedNotesGlobalIds);
      Bus.post(NoteObjTableChangedEvent.getInstance());
    });
    closeRealmInstance(realm);
  }

  /**
   * Stores header updates from the server and notifies listeners. Widgets refresh 25 ms later
   * through the handler, after the write has run.
   */
  @Override
  public void updateStructureNotesDownloadedFromServerI(List<NoteObj> updatedNotes) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      update(realm, updatedNotes);
      Bus.post(NoteObjTableChangedEvent.getInstance());
    });
    closeRealmInstance(realm);
    HandlerUtils.postDelayed(WidgetUpdator.Companion::update, 25L);
  }

  @Override
  public void updateFullNoteDownloadedFromServerI(NoteObj updatedNote) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      update(realm, updatedNote);
      Bus.post(NoteObjTableChangedEvent.getInstance());
    });
    closeRealmInstance(realm);
  }

  /**
   * An empty list skips opening the realm and the transaction.
   */
  @Override
  public void updateNotesFromMigrationI(List<NoteObj> noteObjList) {
    if (noteObjList.size() > 0) {
      Realm realm = getRealmInstance();
      DBInjector.exec(realm, () -> {
        update(realm, noteObjList);
      });
      closeRealmInstance(realm);
    }
  }

  /**
   * Clears needSync on all notes in the database, including those of other accounts, since this
   * query does not go through getUserNotesR.
   */
  @Override
  public void disableNeedSyncForAllNotesI() {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      RealmResults<NoteObj> tmpObj = realm.where(NoteObj.class).findAll();
      for (NoteObj tmpNote : tmpObj) {
        tmpNote.needSync = false;
      }
      update(realm, tmpObj);
    });
    closeRealmInstance(realm);
  }

  /**
   * Besides moving the note, this marks it permanent, downloaded and pending sync.
   */
  @Override
  public void updateNoteParentIdI(String noteGlobalId, String newParentId) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.parentId = newParentId;
        tmpNoteObj.needSync = true;
        tmpNoteObj.isTemp = false;
        tmpNoteObj.isDownloaded = true;
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * Writes the caller's object over the stored note after stamping it. Any other fields the caller
   * changed on it are saved too.
   */
  @Override
  public void updateNoteSyncDateI(NoteObj updatedNote) {
    Realm realm = getRealmInstance();
    if (updatedNote != null) {
      DBInjector.exec(realm, () -> {
        updatedNote.needSync = true;
        updatedNote.isTemp = false;
        updatedNote.isDownloaded = true;
        updatedNote.syncDate = DateTime.getCurrentTimeInSeconds();
        update(realm, updatedNote);
      });
    }
    closeRealmInstance(realm);
  }

  @Override
  public void updateNoteFromMigrationSyncLogI(NoteObj updatedNote) {
    Realm realm = getRealmInstance();
    if (updatedNote != null) {
      DBInjector.exec(realm, () -> {
        update(realm, updatedNote);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * When the offline account name differs from the signed-in one, notes created offline are given
   * the signed-in name, so getUserNotesR finds them for the new account. Equal names change
   * nothing.
   */
  @Override
  public void transitOfflineAccountDataToAuthAccountI() {
    Realm realm = getRealmInstance();
    String oldUserName = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
    String newUserName = NimbusSDK.getAccountManager().getUniqueUserName();
    if (!oldUserName.equals(newUserName)) {
      RealmResults<NoteObj> notesForChange = getAllNotesR(realm)
          .equalTo("uniqueUserName", oldUserName)
          .findAll();
      if (notesForChange.size() > 0) {
        DBInjector.exec(realm, () -> {
          for (NoteObj noteObj : notesForChange) {
            noteObj.uniqueUserName = newUserName;
          }
          update(realm, notesForChange);
        });
      }
    }
    closeRealmInstance(realm);
  }

  @Override
  public void updateNoteDateAddedOnNoteInfoI(String noteGlobalId, long newDateAdded) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.dateAdded = newDateAdded;
        tmpNoteObj.needSync = true;
        tmpNoteObj.isTemp = false;
        tmpNoteObj.isDownloaded = true;
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * Toggles editnote: 1 becomes 0, and any other value becomes 1.
   */
  @Override
  public void invernNoteEditnoteModeI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.editnote = tmpNoteObj.editnote == 1 ? 0 : 1;
        tmpNoteObj.needSync = true;
        tmpNoteObj.isTemp = false;
        tmpNoteObj.isDownloaded = true;
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        update(realm, tmpNoteObj);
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
  public void updateNoteTodoI(NoteObj updatedNote, long todoCount, boolean isTemp) {
    Realm realm = getRealmInstance();
    if (updatedNote != null) {
      DBInjector.exec(realm, () -> {
        updatedNote.setTodoCount(todoCount);
        updatedNote.needSync = !isTemp;
        updatedNote.isTemp = isTemp;
        updatedNote.isDownloaded = true;
        updatedNote.syncDate = DateTime.getCurrentTimeInSeconds();
        update(realm, updatedNote);
      });
    }
    closeRealmInstance(realm);

    HandlerUtils.postDelayed(WidgetUpdator.Companion::update, 25L);
  }

  /**
   * The id given is the attachment's parent, which is the note; it gets the new attachment count
   * and is queued for sync.
   */
  @Override
  public void updateNoteFromAttachmentsI(String attachmentParentId, long attachmentsInListCount) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, attachmentParentId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.needSync = true;
        tmpNoteObj.isTemp = false;
        tmpNoteObj.isDownloaded = true;
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        tmpNoteObj.setAttachmentsInListCount(attachmentsInListCount);
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  @Override
  public void deleteNoteI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      deleteNoteAndAllDataFromDevice(realm, noteGlobalId);
    });
    closeRealmInstance(realm);
  }

  /**
   * Returns false for an unknown id as well as for a saved note.
   */
  @Override
  public boolean isNoteTemp(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj tempObj = getR(realm, noteGlobalId);
    boolean isTemp = isValid(tempObj) && tempObj.isTemp;
    return isTemp;
  }

  /**
   * Stores the label text of a time reminder on its note and queues the note for sync.
   */
  @Override
  public void updateNoteFromTimeReminderI(
      String reminderParentId,
      String reminderLabel
  ) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, reminderParentId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.needSync = true;
        tmpNoteObj.isTemp = false;
        tmpNoteObj.isDownloaded = true;
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        tmpNoteObj.setReminderLabel(reminderLabel);
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  @Override
  public void updateNoteFromPhoneReminderI(
      String reminderParentId,
      String phoneReminderLabel
  ) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, reminderParentId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.needSync = true;
        tmpNoteObj.isTemp = false;
        tmpNoteObj.isDownloaded = true;
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        tmpNoteObj.setReminderLabel(phoneReminderLabel);
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * Defers to NoteObj.isReminderExist and is false when the note is missing.
   */
  @Override
  public boolean isNoteReminderExist(String reminderParentId) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, reminderParentId);
    boolean isReminderExist = isValid(tmpNoteObj) && tmpNoteObj.isReminderExist();
    closeRealmInstance(realm);
    return isReminderExist;
  }

  @Override
  public boolean isNoteLocationExist(String reminderParentId) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, reminderParentId);
    boolean isLocationExist = isValid(tmpNoteObj) && tmpNoteObj.isLocationExist();
    closeRealmInstance(realm);
    return isLocationExist;
  }

  @Override
  public void updateNoteFromLocationReminderI(
      String reminderParentId,
      String reminderLabel
  ) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, reminderParentId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.needSync = true;
        tmpNoteObj.isTemp = false;
        tmpNoteObj.isDownloaded = true;
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        tmpNoteObj.setReminderLabel(reminderLabel);
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * Same as the one-argument version with no exclusion.
   */
  @Override
  public Set<PlaceDrawerItem> getPlacesDrawerList() {
    return getPlacesDrawerList(null);
  }

  /**
   * Collects notes that have a place, ordered by address A to Z. Notes in the trash are left out,
   * and so are notes whose parentId equals currentItemGlobalId when it is given. The LinkedHashSet
   * keeps that order and drops items that PlaceDrawerItem treats as equal.
   */
  @Override
  public Set<PlaceDrawerItem> getPlacesDrawerList(String currentItemGlobalId) {
    Realm realm = getRealmInstance();
    Set<PlaceDrawerItem> locationList = new LinkedHashSet<>();
    RealmQuery<NoteObj> notesWithLocationR = getUserNotesR(realm)
        .notEqualTo("locationLat", 0d)
        .notEqualTo("locationLng", 0d)
        .equalTo("isMaybeInTrash", false)
        .notEqualTo("parentId", "trash");
    if (currentItemGlobalId != null) {
      notesWithLocationR.notEqualTo("parentId", currentItemGlobalId);
    }

    RealmResults<NoteObj> r = notesWithLocationR.findAllSorted("locationAddress", Sort.ASCENDING);
    for (NoteObj note : r) {
      locationList.add(PlaceDrawerItem.fromNoteObj(note));
    }

    closeRealmInstance(realm);

    return locationList;
  }

  /**
   * Sets both coordinates through setLocation and queues the note for sync.
   */
  @Override
  public void updateNoteFromChangePlaceI(String noteGlobalId, double lat, double lng) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.needSync = true;
        tmpNoteObj.isTemp = false;
        tmpNoteObj.isDownloaded = true;
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        tmpNoteObj.setLocation(lat, lng);
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  @Override
  public List<NoteBottomSheetItem> getNotesListFromPlace(List<ChangePlaceView.Item> items) {
    Realm realm = getRealmInstance();

    List<NoteBottomSheetItem> list = new ArrayList<>();
    RealmResults<NoteObj> notesSortedByPlace = getNotesListFromPlaceR(realm, items);
    for (NoteObj note : notesSortedByPlace) {
      list.add(NoteBottomSheetItem.fromNoteObj(note));
    }

    closeRealmInstance(realm);

    return list;
  }

  /**
   * Matches notes whose latitude and longitude both equal a listed item exactly, with one AND pair
   * per item and the pairs ORed together. An empty list adds no location condition, so every
   * non-trash note of the account is returned in the user's sort order.
   */
  @Override
  public RealmResults<NoteObj> getNotesListFromPlaceR(Realm realm, List<ChangePlaceView.Item> items) {
    SortTypeUtil.Item tmpItem = SortTypeUtil.getNotesSortType();
    RealmQuery<NoteObj> query;
    query = getUserNotesR(realm)
        .equalTo("isMaybeInTrash", false)
        .notEqualTo("parentId", "trash");

    if (items.size() > 0) {
      query.beginGroup();

      for (int i = 0; i < items.size(); i++) {
        ChangePlaceView.Item item = items.get(i);
        query.equalTo("locationLat", item.getLatitude());
        query.equalTo("locationLng", item.getLongitude());
        if (i != items.size() - 1) query.or();
      }
      query.endGroup();
    }

    return query.findAllSorted(tmpItem.getFieldNames(), tmpItem.getSortOrders());
  }

  /**
   * Notes with a place outside the trash become map markers, in the user's sort order.
   */
  @Override
  public List<MapClusterItem> getClusterNotesListWithLocation() {
    Realm realm = getRealmInstance();

    List<MapClusterItem> notes = new ArrayList<>();
    SortTypeUtil.Item tmpItem = SortTypeUtil.getNotesSortType();

    RealmResults<NoteObj> r = getUserNotesR(realm)
        .notEqualTo("locationLat", 0d)
        .notEqualTo("locationLng", 0d)
        .equalTo("isMaybeInTrash", false)
        .notEqualTo("parentId", "trash")
        .findAllSorted(tmpItem.getFieldNames(), tmpItem.getSortOrders());

    for (NoteObj note : r) {
      notes.add(MapClusterItem.fromNoteObj(note));
    }

    closeRealmInstance(realm);

    return notes;
  }

  /**
   * Returns detached copies of the notes at the clustered positions, so the list stays usable
   * after the realm call ends.
   */
  @Override
  public List<NoteObj> getNotesByMapClusterItems(List<MapClusterItem> items) {
    Realm realm = getRealmInstance();
    List<NoteObj> copy = copyFromDB(realm, getNotesByMapClusterItemsR(realm, items));
    closeRealmInstance(realm);

    return copy;
  }

  /**
   * Matches exact coordinate pairs, the same way as getNotesListFromPlaceR. Only the
   * isMaybeInTrash flag is checked here, not parentId "trash". An empty list keeps every unflagged
   * note.
   */
  @Override
  public RealmResults<NoteObj> getNotesByMapClusterItemsR(
      Realm realm,
      List<MapClusterItem> items
  ) {
    RealmQuery<NoteObj> query = getUserNotesR(realm)
        .equalTo("isMaybeInTrash", false);

    if (items.size() > 0) {
      query.beginGroup();

      for (int i = 0; i < items.size(); i++) {
        LatLng position = items.get(i).getPosition();
        query.equalTo("locationLat", position.latitude);
        query.equalTo("locationLng", position.longitude);
        if (i != items.size() - 1) query.or();
      }
      query.endGroup();
    }

    SortTypeUtil.Item tmpItem = SortTypeUtil.getNotesSortType();
    RealmResults<NoteObj> query2 = query.findAllSorted(tmpItem.getFieldNames(), tmpItem.getSortOrders());

    return query2;
  }

  @Override
  public void updateNoteCreatedOnFoldersI(NoteObj tmpNoteObj) {
    Realm realm = getRealmInstance();
    if (tmpNoteObj != null) {
      DBInjector.exec(realm, () -> {
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  @Override
  public String generateGlobalId() {
    return IdGenerator.get(IdGenerator.ID.NOTE);
  }

  /**
   * Creates and saves a temp text note in the default folder under the caller's id. The note is
   * tagged with displayName, plus the default tag when that setting is on. It stays temp, so lists
   * and sync ignore it until it is updated.
   */
  @Override
  public void createTempNoteWithTagFromTagsI(String displayName, String globalNoteId) {
    Realm realm = getRealmInstance();

    FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();

    DBInjector.exec(realm, () -> {
      NoteObj temp = createTempTextNote(
          folderObjDao.getDefaultFolder(),
          displayName
      );
      temp.globalId = globalNoteId;
      update(realm, temp);
    });

    closeRealmInstance(realm);
  }

  /**
   * Moves the note back to the folder chosen by getAvailableForRestoreNoteParentId, clears its
   * trash markers and queues it for sync.
   */
  @Override
  public void restoreNoteFromTrashI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      NoteObj targetNote = getR(realm, noteGlobalId);
      if (isValid(targetNote)) {
        targetNote.parentId = getAvailableForRestoreNoteParentId(noteGlobalId);
        targetNote.rootParentId = null;
        targetNote.needSync = true;
        targetNote.isMaybeInTrash = false;
        targetNote.syncDate = DateTime.getCurrentTimeInSeconds();
        update(realm, targetNote);
      }
    });
    closeRealmInstance(realm);
  }

  /**
   * Turns the note into an "ERASED_FROM_TRASH" tombstone for upload. Here dateUpdated is stamped
   * rather than syncDate, and isMaybeInTrash is left as it was.
   */
  @Override
  public void eraseNoteFromTrashI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj targetNote = getR(realm, noteGlobalId);
    if (isValid(targetNote)) {
      DBInjector.exec(realm, () -> {
        targetNote.parentId = "ERASED_FROM_TRASH";
        targetNote.rootParentId = null;
        targetNote.needSync = true;
        targetNote.dateUpdated = DateTime.getCurrentTimeInSeconds();
        update(realm, targetNote);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * For notes that need sync but have no local content, only header fields are sent: folder, tags,
   * dates, color and favorite. Erased notes are excluded.
   */
  @Override
  public List<AbstractNote> getUpdatedHeaderNotesForUploadOnServer() {
    Realm realm = getRealmInstance();
    List<AbstractNote> notes = new ArrayList<>();
    RealmResults<NoteObj> tmpObj = getUserNotesR(realm)
        .notEqualTo("parentId", "ERASED_FROM_TRASH")
        .equalTo("needSync", true)
        .equalTo("isDownloaded", false)
        .findAllSorted("dateUpdated", Sort.DESCENDING);

    if (tmpObj.size() > 0) {
      for (NoteObj note : tmpObj) {
        SyncHeaderNoteUpdateEntity tmpHeaderNoteEntity = new SyncHeaderNoteUpdateEntity();
        tmpHeaderNoteEntity.global_id = note.globalId;
        tmpHeaderNoteEntity.parent_id = note.parentId;
        tmpHeaderNoteEntity.root_parent_id = note.rootParentId;
        tmpHeaderNoteEntity.tags = note.getTagsList();
        tmpHeaderNoteEntity.date_added_user = note.dateAdded;
        tmpHeaderNoteEntity.date_updated_user = note.dateUpdated;
        tmpHeaderNoteEntity.color = note.getColor();
        tmpHeaderNoteEntity.favorite = note.favorite;
        notes.add(tmpHeaderNoteEntity);
      }
    }
    closeRealmInstance(realm);
    return notes;
  }

  /**
   * Clears needSync on the same downloaded-false set read by
   * getUpdatedHeaderNotesForUploadOnServer, this time without excluding erased notes. Call it only
   * after that upload succeeded, because a header edit made in between would be cleared too.
   */
  @Override
  public void callAfterUploadUpdatedHeaderNotesOnServerI() {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      RealmResults<NoteObj> notesForUpdate = getUserNotesR(realm)
          .equalTo("needSync", true)
          .equalTo("isDownloaded", false)
          .findAll();
      for (NoteObj uploadedNote : notesForUpdate) {
        uploadedNote.needSync = false;
      }
      update(realm, notesForUpdate);
    });
    closeRealmInstance(realm);
  }

  @Override
  public void addTagToNoteFromChangeTagsI(String noteGlobalId, String tag) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> addTagToNote(realm, noteGlobalId, tag));
    closeRealmInstance(realm);
  }

  @Override
  public void deleteTagFromNoteFromChangeTagsI(String noteGlobalId, String tag) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> deleteTagInNote(realm, noteGlobalId, tag));
    closeRealmInstance(realm);
  }

  /**
   * Run after addTagToNoteFromChangeTagsI or deleteTagFromNoteFromChangeTagsI, to make the note
   * permanent and queue the tag change for sync.
   */
  @Override
  public void updateNoteFromChangeTagsI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj targetNote = getR(realm, noteGlobalId);
    if (isValid(targetNote)) {
      DBInjector.exec(realm, () -> {
        targetNote.syncDate = DateTime.getCurrentTimeInSeconds();
        targetNote.needSync = true;
        targetNote.isTemp = false;
        update(realm, targetNote);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * Preview, editor and notes list each have their own entry point, and all three make the same
   * move through changeNoteFolder.
   */
  @Override
  public void changeNoteFolderFromPreviewI(String noteGlobalId, String newFolderId) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> changeNoteFolder(realm, noteGlobalId, newFolderId));
    closeRealmInstance(realm);
  }

  @Override
  public void changeNoteFolderFromEditorI(String noteGlobalId, String newFolderId) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> changeNoteFolder(realm, noteGlobalId, newFolderId));
    closeRealmInstance(realm);
  }

  @Override
  public void changeNoteFolderFromNotesI(String noteGlobalId, String newFolderId) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> changeNoteFolder(realm, noteGlobalId, newFolderId));
    closeRealmInstance(realm);
  }

  /**
   * Marks the note as downloaded, permanent and pending sync, then refreshes widgets 25 ms after
   * the write.
   */
  @Override
  public void updateNoteFromUpdateAttachNotePluginI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj note = getR(realm, noteGlobalId);
    if (isValid(note)) {
      DBInjector.exec(realm, () -> {
        note.isDownloaded = true;
        note.syncDate = DateTime.getCurrentTimeInSeconds();
        note.isTemp = false;
        note.needSync = true;
        update(realm, note);
      });
    }
    closeRealmInstance(realm);
    HandlerUtils.postDelayed(WidgetUpdator.Companion::update, 25L);
  }

  /**
   * Saves the current folder in rootParentId before setting parentId to "trash".
   * getAvailableForRestoreNoteParentId reads it back later to put the note where it was.
   */
  @Override
  public void moveNoteToTrashI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj note = getR(realm, noteGlobalId);
    if (isValid(note)) {
      DBInjector.exec(realm, () -> {
        note.rootParentId = note.parentId;
        note.parentId = "trash";
        note.syncDate = DateTime.getCurrentTimeInSeconds();
        note.needSync = true;
        note.isMaybeInTrash = true;
        update(realm, note);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * Does the same trash move for every note directly in the folder, inside the caller's
   * transaction.
   */
  @Override
  public void moveFolderNotesToTrash(Realm realm, String folderId) {
    RealmResults<NoteObj> notes = getUserNotesR(realm)
        .equalTo("parentId", folderId)
        .findAll();
    for (NoteObj noteObj : notes) {
      noteObj.rootParentId = noteObj.parentId;
      noteObj.parentId = "trash";
      noteObj.syncDate = DateTime.getCurrentTimeInSeconds();
      noteObj.needSync = true;
      noteObj.isMaybeInTrash = true;
    }
    update(realm, notes);
  }

  /**
   * Saves an editor session in one write. dateUpdated is given the same second as syncDate, and
   * the note is made permanent and taken out of the maybe-in-trash state. Coordinates are set
   * without an address label, and widgets refresh 25 ms later.
   */
  @Override
  public void updateNoteFromEditorI(
      String noteGlobalId,
      String newTitle,
      String createShortTextFromStr,
      String content,
      String firstImageForUpload,
      long attachmentsInListCount,
      double latitude, double longitude
  ) {
    Realm realm = getRealmInstance();
    NoteObj note = getR(realm, noteGlobalId);
    if (isValid(note)) {
      DBInjector.exec(realm, () -> {
        note.isTemp = false;
        note.setTitle(newTitle);
        note.shortText = createShortTextFromStr;
        note.setText(content);
        note.firstImage = firstImageForUpload;
        note.syncDate = DateTime.getCurrentTimeInSeconds();
        note.dateUpdated = note.syncDate;
        note.needSync = true;
        note.isDownloaded = true;
        note.isMaybeInTrash = false;
        note.setAttachmentsInListCount(attachmentsInListCount);
        note.setLocationWithoutAddressLabel(latitude, longitude);
        update(realm, note);
      });
    }
    closeRealmInstance(realm);
    HandlerUtils.postDelayed(WidgetUpdator.Companion::update, 25L);
  }

  @Override
  public void updateNoteFromNotesListI(NoteObj tmpNoteObj) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      update(realm, tmpNoteObj);
    });
    closeRealmInstance(realm);
  }

  /**
   * When the share setting opens the app in the editor, isNeedToRemoveShare decides the state:
   * true keeps the note temp and unsynced, false saves it for sync. Otherwise the note is always
   * saved for sync. The attachment count is read from AttachmentObjDao before the write.
   */
  @Override
  public void updateNoteFromShareI(NoteObj newNote, boolean isNeedToRemoveShare) {
    Realm realm = getRealmInstance();
    DBInjector.exec(realm, () -> {
      if (AppConf.get().isOpenAppAfterSharedInEditor()) {
        newNote.isTemp = isNeedToRemoveShare;
        newNote.needSync = !isNeedToRemoveShare;
      } else {
        newNote.isTemp = false;
        newNote.needSync = true;
      }
      AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
      long attachmentsCount = attachmentObjDao.getNoteAttachmentsInListCount(newNote.globalId);
      newNote.setAttachmentsInListCount(attachmentsCount);
      update(realm, newNote);
    });
    closeRealmInstance(realm);
  }

  /**
   * Changes only the role. needSync and syncDate are left as they were, so this edit alone does
   * not queue an upload.
   */
  @Override
  public void updateNoteRoleOnlyI(String noteGlobalId, String role) {
    Realm realm = getRealmInstance();
    NoteObj originNote = getR(realm, noteGlobalId);
    if (isValid(originNote)) {
      DBInjector.exec(realm, () -> {
        originNote.role = role;
        update(realm, originNote);
      });
    }
  }

  /**
   * Copies the stored reminder's label onto the note inside the caller's transaction. It runs only
   * when both the note and the reminder exist, and it does not set needSync.
   */
  @Override
  public void updateNoteReminderLabel(Realm realm, String noteGlobalId) {
    ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
    ReminderObj reminderObj = reminderObjDao.get(noteGlobalId);
    NoteObj noteObj = getR(realm, noteGlobalId);
    if (isValid(noteObj) && reminderObj != null) {
      noteObj.setReminderLabel(reminderObj.label);
      noteObj.syncDate = DateTime.getCurrentTimeInSeconds();
      Logger.d("updateNoteReminderLabel", "noteObj.reminderLabel::" + noteObj.getReminderLabel());
      update(realm, noteObj);
    }
  }

  @Override
  public void updateNoteFromTodoTabOneNoteWidget(@NotNull String noteGlobalId, long todoCount) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.setTodoCount(todoCount);
        tmpNoteObj.needSync = true;
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * Refreshes the attachment count after attachments are removed, inside the caller's transaction.
   * dateUpdated is moved forward by exactly one second, so 500 becomes 501, rather than set to the
   * current time.
   */
  @Override
  public void updateNoteFromRemovedAttachmentItems(
      Realm realm,
      String attachmentParentId
  ) {
    NoteObj tmpNoteObj = getNoteR(realm, attachmentParentId);
    AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
    if (isValid(tmpNoteObj)) {
      long attachmentsInListCount = attachmentObjDao.getNoteAttachmentsInListCount(attachmentParentId);
      tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
      tmpNoteObj.dateUpdated = tmpNoteObj.dateUpdated + 1;
      tmpNoteObj.setAttachmentsInListCount(attachmentsInListCount);
      update(realm, tmpNoteObj);
    }
  }

  @Override
  public void updateNoteColorI(@NonNull String noteGlobalId, String newColor) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        tmpNoteObj.needSync = true;
        tmpNoteObj.setColor(newColor);
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * favorite is an int where 1 means favorite; getNotesListR filters on that value.
   */
  @Override
  public void addNoteToFavoritesI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        tmpNoteObj.needSync = true;
        tmpNoteObj.favorite = 1;
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * Sets favorite to 0 and queues the change for sync.
   */
  @Override
  public void removeNoteFromFavoritesI(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        tmpNoteObj.syncDate = DateTime.getCurrentTimeInSeconds();
        tmpNoteObj.needSync = true;
        tmpNoteObj.favorite = 0;
        update(realm, tmpNoteObj);
      });
    }
    closeRealmInstance(realm);
  }

  /**
   * Only favorite == 1 counts as a favorite; any other value or a missing note gives false.
   */
  @Override
  public boolean isNoteInFavorite(String noteGlobalId) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);
    boolean isFavorite = false;
    if (isValid(tmpNoteObj)) {
      if (tmpNoteObj.favorite == 1) {
        isFavorite = true;
      } else {
        isFavorite = false;
      }
    }

    closeRealmInstance(realm);
    return isFavorite;
  }

  /**
   * The same timestamp is stored in syncDate and dateUpdated, so the note sorts as just edited and
   * is queued for upload.
   */
  @Override
  public void updateNoteContentFromPreviewI(String noteGlobalId, String newContent) {
    Realm realm = getRealmInstance();
    NoteObj tmpNoteObj = getR(realm, noteGlobalId);

    if (isValid(tmpNoteObj)) {
      DBInjector.exec(realm, () -> {
        long syncDate = DateTime.getCurrentTimeInSeconds();
        tmpNoteObj.syncDate = syncDate;
        tmpNoteObj.needSync = true;
        tmpNoteObj.dateUpdated = syncDate;
        tmpNoteObj.setText(newContent);
        update(realm, tmpNoteObj);
      });
    }

    closeRealmInstance(realm);
  }

}
