/*
 * Persists one attachment record through Realm and adds checks that draw on its stored fields, the
 * local file system and the data access layer. Each persisted field has a realmGet$/realmSet$ pair
 * that touches the backing field on a plain instance, while a managed Realm proxy subclass
 * overrides those pairs, so the public getters and setters go through the pairs rather than the
 * fields. isDownloaded inspects the files behind the two path fields, and hasUploadAttention looks
 * up a workspace and asks the attachment DAO. The @Ignore fields near the end hold download
 * progress outside the schema.
 */
package co.lorretia.note.db.tables;

import android.text.TextUtils;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.dao.DaoProvider;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.co_lorretia_note_db_tables_AttachmentObjRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.File;

@RealmClass
public class AttachmentObj extends RealmObject implements RealmModel,
        co_lorretia_note_db_tables_AttachmentObjRealmProxyInterface {
  /**
   * Primary key of the Realm table; hasUploadAttention passes it to the attachment DAO to identify
   * this record.
   */
  @PrimaryKey public String globalId           ;
  public String fileUUID         ;
  public String parentId         ;
  public String uniqueUserName   ;
  public String workSpaceId      ;
  public long   size             ;
  public long   dateAdded        ;
  public long   syncDate         ;
  /**
   * Kept private, unlike most fields, so callers go through getLocalPath and setLocalPath and
   * their realm accessors; getLocalPathWithFile and isDownloaded both read it.
   */
  private String localPath        ;
  private String encryptedLocalPath       ;
  public String displayName      ;
  public String oldDisplayName   ;
  public String extension        ;
  public String typeExtra        ;
  public String type             ;
  public String location         ;
  public int    inList           ;
  /**
   * Encryption flag stored as an int: isInEncryption treats only the value 1 as encrypted, so 0, 2
   * or -1 all read as not encrypted.
   */
  public int    isEncrypted      ;
  public String tempName         ;
  public boolean isAttachedToNote;
  /**
   * Stored flag reachable only through its realm accessor pair; isDownloaded() does not read it
   * and checks the files on disk instead.
   */
  private boolean isDownloaded;

  public AttachmentObj() {
    // A Realm proxy needs its object context injected when constructed; a plain new
    // AttachmentObj() is not a proxy and skips this step.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public void setDisplayName(String displayName) {
    this.realmSet$displayName(displayName);
  }

  public String getDisplayName() {
    return this.realmGet$displayName();
  }

  public boolean isInEncryption() {
    return this.realmGet$isEncrypted() == 1;
  }

  public String getLocalPath() {
    return this.realmGet$localPath();
  }

  public String getEncryptedLocalPath() {
    return this.realmGet$encryptedLocalPath();
  }

  public void setLocalPath(String localPath) {
    this.realmSet$localPath(localPath);
  }

  public void setEncryptedLocalPath(String encryptedLocalPath) {
    this.realmSet$encryptedLocalPath(encryptedLocalPath);
  }

  public String getLocalPathWithFile(){
    if (TextUtils.isEmpty(realmGet$localPath()))
      return "";
    return "file://" + realmGet$localPath();
}

  public boolean isUploadedOnServer() {
    // An attachment counts as uploaded once it holds a fileUUID; null and empty both mean not
    // uploaded.
    return !TextUtils.isEmpty(realmGet$fileUUID());
  }

  public boolean isDownloaded() {
    // The encrypted path takes priority: when it is non-blank, localPath is never checked, so a
    // missing encrypted file returns false even if the plain file exists.
    if (StringUtils.isNotEmptyWithTrim(this.realmGet$encryptedLocalPath())) {
      File file = new File(this.realmGet$encryptedLocalPath());
      // An existing file of zero length still counts as not downloaded, as does a path whose file
      // is absent.
      return file.exists() && file.length() > 0;
    } else if (StringUtils.isNotEmptyWithTrim(this.realmGet$localPath())) {
      File file = new File(this.realmGet$localPath());
      return file.exists() && file.length() > 0;
    } else {
      return false;
    }
  }

  public boolean hasUploadAttention(String workSpaceId) {
    // Attachments already attached to a note return false at once, without any database lookup.
    if (realmGet$isAttachedToNote())
      return false;
    // Uses the workSpaceId argument, not the workSpaceId stored on this object.
    IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().get(workSpaceId);
    if (workSpace == null)
      return false;
    // The attachment DAO is obtained for the workspace's local id, and the traffic-limit decision
    // is left to that DAO, given this attachment's globalId and parentId plus the workspace
    // itself.
    return DaoProvider.getAttachmentObjDao(workSpace.getLocalId()).isUploadedAttachmentMoreTrafficLimit(realmGet$globalId(), realmGet$parentId(), workSpace);
  }

  @Override public long realmGet$dateAdded() {
    return dateAdded;
  }

  @Override public String realmGet$displayName() {
    return displayName;
  }

  @Override public String realmGet$encryptedLocalPath() {
    return encryptedLocalPath;
  }

  @Override public String realmGet$extension() {
    return extension;
  }

  @Override public String realmGet$fileUUID() {
    return fileUUID;
  }

  @Override public String realmGet$globalId() {
    return globalId;
  }

  @Override public int realmGet$inList() {
    return inList;
  }

  @Override public boolean realmGet$isAttachedToNote() {
    return isAttachedToNote;
  }

  @Override public boolean realmGet$isDownloaded() {
    return isDownloaded;
  }

  @Override public int realmGet$isEncrypted() {
    return isEncrypted;
  }

  @Override public String realmGet$localPath() {
    return localPath;
  }

  @Override public String realmGet$location() {
    return location;
  }

  @Override public String realmGet$oldDisplayName() {
    return oldDisplayName;
  }

  @Override public String realmGet$parentId() {
    return parentId;
  }

  @Override public long realmGet$size() {
    return size;
  }

  @Override public long realmGet$syncDate() {
    return syncDate;
  }

  @Override public String realmGet$tempName() {
    return tempName;
  }

  @Override public String realmGet$type() {
    return type;
  }

  @Override public String realmGet$typeExtra() {
    return typeExtra;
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

  @Override public void realmSet$displayName(String displayName) {
    this.displayName = displayName;
  }

  @Override public void realmSet$encryptedLocalPath(String encryptedLocalPath) {
    this.encryptedLocalPath = encryptedLocalPath;
  }

  @Override public void realmSet$extension(String extension) {
    this.extension = extension;
  }

  @Override public void realmSet$fileUUID(String fileUUID) {
    this.fileUUID = fileUUID;
  }

  @Override public void realmSet$globalId(String globalId) {
    this.globalId = globalId;
  }

  @Override public void realmSet$inList(int inList) {
    this.inList = inList;
  }

  @Override public void realmSet$isAttachedToNote(boolean isAttachedToNote) {
    this.isAttachedToNote = isAttachedToNote;
  }

  @Override public void realmSet$isDownloaded(boolean isDownloaded) {
    this.isDownloaded = isDownloaded;
  }

  @Override public void realmSet$isEncrypted(int isEncrypted) {
    this.isEncrypted = isEncrypted;
  }

  @Override public void realmSet$localPath(String localPath) {
    this.localPath = localPath;
  }

  @Override public void realmSet$location(String location) {
    this.location = location;
  }

  @Override public void realmSet$oldDisplayName(String oldDisplayName) {
    this.oldDisplayName = oldDisplayName;
  }

  @Override public void realmSet$parentId(String parentId) {
    this.parentId = parentId;
  }

  @Override public void realmSet$size(long size) {
    this.size = size;
  }

  @Override public void realmSet$syncDate(long syncDate) {
    this.syncDate = syncDate;
  }

  @Override public void realmSet$tempName(String tempName) {
    this.tempName = tempName;
  }

  @Override public void realmSet$type(String type) {
    this.type = type;
  }

  @Override public void realmSet$typeExtra(String typeExtra) {
    this.typeExtra = typeExtra;
  }

  @Override public void realmSet$uniqueUserName(String uniqueUserName) {
    this.uniqueUserName = uniqueUserName;
  }

  @Override public void realmSet$workSpaceId(String workSpaceId) {
    this.workSpaceId = workSpaceId;
  }

  // ---------------------------------------------------------------- accessors

  /** Download progress shown in the attachments list; not stored. */
  @Ignore public int currentProgress;
  @Ignore public int maxProgress;
  @Ignore public boolean isDownloadingRunning;

  /**
   * The public accessors from here on delegate to the realm accessor pairs, so a managed proxy's
   * overridden versions are the ones used.
   */
  public String getGlobalId() {
      return realmGet$globalId();
  }

  public void setGlobalId(String globalId) {
      realmSet$globalId(globalId);
  }

  public String getParentId() {
      return realmGet$parentId();
  }

  public void setParentId(String parentId) {
      realmSet$parentId(parentId);
  }

  public String getUniqueUserName() {
      return realmGet$uniqueUserName();
  }

  public void setUniqueUserName(String uniqueUserName) {
      realmSet$uniqueUserName(uniqueUserName);
  }

  public long getDateAdded() {
      return realmGet$dateAdded();
  }

  public void setDateAdded(long dateAdded) {
      realmSet$dateAdded(dateAdded);
  }

  public long getSyncDate() {
      return realmGet$syncDate();
  }

  public void setSyncDate(long syncDate) {
      realmSet$syncDate(syncDate);
  }

  public long getSize() {
      return realmGet$size();
  }

  public void setSize(long size) {
      realmSet$size(size);
  }

  public String getExtension() {
      return realmGet$extension();
  }

  public void setExtension(String extension) {
      realmSet$extension(extension);
  }

  public String getType() {
      return realmGet$type();
  }

  public void setType(String type) {
      realmSet$type(type);
  }

  public String getTypeExtra() {
      return realmGet$typeExtra();
  }

  public void setTypeExtra(String typeExtra) {
      realmSet$typeExtra(typeExtra);
  }

  public String getLocation() {
      return realmGet$location();
  }

  public void setLocation(String location) {
      realmSet$location(location);
  }

  public int getInList() {
      return realmGet$inList();
  }

  public void setInList(int inList) {
      realmSet$inList(inList);
  }

  public String getTempName() {
      return realmGet$tempName();
  }

  public void setTempName(String tempName) {
      realmSet$tempName(tempName);
  }
}
