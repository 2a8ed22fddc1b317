/*
 * Stores one tag as a Realm record keyed by its title, with workspace, parent, owner, timestamps
 * and sync state, plus two unstored fields for list display. setTitle keeps the title and its
 * lowercase copy in step, while each realmSet$ method writes a single field. A tag reads as
 * renamed while oldTitle holds text, and as removed while parentId equals a fixed marker string.
 * Through LazyModel it offers its title as the selection id.
 */
package co.lorretia.note.db.tables;

import co.lorretia.note.adapter.beans.LazyModel;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.co_lorretia_note_db_tables_TagObjRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class TagObj extends RealmObject implements LazyModel, co_lorretia_note_db_tables_TagObjRealmProxyInterface {
  public static final String TAG_TODO = "todo";
  public static final String TAG_PHOTO = "photo";
  public static final String TAG_VIDEO = "video";
  public static final String TAG_AUDIO = "audio";
  public static final String TAG_BUSINESS_CARD = "business card";
  /**
   * The title is the primary key, so two tags cannot share an exact title in one Realm. Titles
   * that differ only in case are still distinct keys.
   */
  @PrimaryKey private String title;
  public String workSpaceId;
  public long dateUpdated;
  public long dateAdded;
  public String oldTitle;
  public String parentId;
  public boolean needSync;
  public String uniqueUserName;

  // lowercase copy of the title, used for case-insensitive sorting
  private String titleInsensitive;

  @Ignore public boolean isChecked;
  @Ignore public long notesCount;

  public TagObj() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // Set after the context injection, so proxies also start at -1 rather than 0.
    notesCount = -1;
  }

  /**
   * The selection id is the primary key, so it identifies exactly one tag.
   */
  @Override public String getSelectionId() {
    return realmGet$title();
  }

  @Override public boolean isSelectInList() {
    return false;
  }

  public String getTitle() {
    return realmGet$title();
  }

  public void setTitle(String title) {
    // realmSet$title runs first, so a null title is stored and then toLowerCase throws, leaving
    // titleInsensitive unchanged. Callers must pass a non-null title. Lowercasing uses the default
    // locale, so "Work" becomes "work".
    realmSet$title(title);
    realmSet$titleInsensitive(title.toLowerCase());
  }

  @Override public long realmGet$dateAdded() {
    return dateAdded;
  }

  @Override public long realmGet$dateUpdated() {
    return dateUpdated;
  }

  @Override public boolean realmGet$needSync() {
    return needSync;
  }

  @Override public String realmGet$oldTitle() {
    return oldTitle;
  }

  @Override public String realmGet$parentId() {
    return parentId;
  }

  @Override public String realmGet$title() {
    return title;
  }

  @Override public String realmGet$titleInsensitive() {
    return titleInsensitive;
  }

  @Override public String realmGet$uniqueUserName() {
    return uniqueUserName;
  }

  @Override public String realmGet$workSpaceId() {
    return workSpaceId;
  }

  @Override public void realmSet$dateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  @Override public void realmSet$dateUpdated(long dateUpdated) {
    this.dateUpdated = dateUpdated;
  }

  @Override public void realmSet$needSync(boolean needSync) {
    this.needSync = needSync;
  }

  @Override public void realmSet$oldTitle(String oldTitle) {
    this.oldTitle = oldTitle;
  }

  @Override public void realmSet$parentId(String parentId) {
    this.parentId = parentId;
  }

  @Override public void realmSet$title(String title) {
    this.title = title;
  }

  /**
   * setTitle is the only caller in this class. Calling realmSet$title alone leaves this copy
   * unchanged.
   */
  @Override public void realmSet$titleInsensitive(String titleInsensitive) {
    this.titleInsensitive = titleInsensitive;
  }

  @Override public void realmSet$uniqueUserName(String uniqueUserName) {
    this.uniqueUserName = uniqueUserName;
  }

  @Override public void realmSet$workSpaceId(String workSpaceId) {
    this.workSpaceId = workSpaceId;
  }

  // ---------------------------------------------------------------- accessors

  public void setParentID(String parentId) {
    this.parentId = parentId;
  }

  public void setUserName(String uniqueUserName) {
    this.uniqueUserName = uniqueUserName;
  }

  public void setOldTitle(String oldTitle) {
    this.oldTitle = oldTitle;
  }

  public void setDateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  public void setDateUpdated(long dateUpdated) {
    this.dateUpdated = dateUpdated;
  }

  public void setNeedSync(boolean needSync) {
    this.needSync = needSync;
  }

  public String getOldTitle() {
    return oldTitle;
  }

  public boolean isNeedSync() {
    return needSync;
  }

  /** Renamed locally and not uploaded yet: the title before the rename is kept. */
  public boolean isRenamed() {
    // Both null and "" mean the tag is not renamed.
    return oldTitle != null && !oldTitle.isEmpty();
  }

  /** Erased from the trash and waiting for its removal to be uploaded. */
  public boolean isRemoved() {
    // Calling equals on the literal gives false for a null parentId instead of throwing.
    return "ERASED_FROM_TRASH".equals(parentId);
  }
}
