/*
 * Realm model for an attachment record, keyed by globalId, holding file identity, naming, size,
 * dates and its link to a parent. Every non-static field without @Ignore is persisted. The
 * realmGet$ and realmSet$ methods read and write the plain fields on unmanaged instances, and
 * Realm's generated proxy overrides them for managed objects, so the accessors are the path that
 * reaches the store. setLocalPath is the only method of this class that writes both localPath and
 * isDownloaded, deriving the flag from the path. The progress fields are marked @Ignore and are
 * never stored.
 */
package com.taldevo.nimbusnote.material.v4.db.tables;

import android.support.annotation.Nullable;

import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import io.realm.AttachmentObjRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
@SuppressWarnings(value = "UnusedDeclaration")
public class AttachmentObj extends RealmObject implements RealmModel, AttachmentObjRealmProxyInterface {

    /* CONSTANTS */
    @Ignore
    public static final String TYPE_ARCHIVE = "archive";
    @Ignore
    public static final String TYPE_AUDIO = "audio";
    @Ignore
    public static final String TYPE_DOC = "doc";
    @Ignore
    public static final String TYPE_FILE = "file";
    @Ignore
    public static final String TYPE_IMAGE = "image";
    @Ignore
    public static final String TYPE_VIDEO = "video";

    /**
     * Realm proxy instances get their object context injected here. An instance created with new
     * skips this and stays unmanaged until it is copied into a Realm.
     */
    public AttachmentObj() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Primary key, so a Realm table holds at most one attachment per globalId.
     */
    @PrimaryKey
    public String globalId;
    public String fileUUID;
    public String type;
    public String typeExtra;
    // local attachment path
    private String localPath;
    // updated together with localPath
    private boolean isDownloaded;

    public String displayName;

    public String oldDisplayName;
    public String tempName;
    public String location;
    public String extension;
    public String uniqueUserName;

    /**
     * Stored as an int, not a boolean.
     */
    public int inList;

    public long size;
    public long dateAdded;
    public long syncDate;

    /**
     * May be null.
     */
    @Nullable
    public String parentId;

    public boolean isAttachedToNote;

    /**
     * Reads through the accessor, so a managed object returns its stored flag rather than the
     * plain field.
     */
    public boolean isDownloaded() {
        return this.realmGet$isDownloaded();
    }

    /**
     * Private, so within this class only setLocalPath changes the flag.
     */
    private void setDownloaded(boolean downloaded) {
        realmSet$isDownloaded(downloaded);
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    /**
     * The downloaded flag follows the path. For example, "/sdcard/a.png" sets it to true, and "
     * " sets it to false because the path is empty after trimming.
     */
    public void setLocalPath(String localPath) {
        realmSet$localPath(localPath);
        setDownloaded(StringUtils.isNotEmptyWithTrim(localPath));
    }

    public String getLocalPathWithFile() {
        return "file://" + realmGet$localPath();
    }

    /* PROGRESS */

    @Ignore
    public int maxProgress;


    /**
     * Not persisted, so every instance, including each one read from Realm, starts at 0 or false.
     */
    @Ignore
    public int currentProgress;

    @Ignore
    public boolean isDownloadingRunning;

    /**
     * The getters below return the plain fields for unmanaged objects. On managed objects the
     * proxy overrides them, and reading a public field directly bypasses the stored value.
     */
    @Override
    public long realmGet$dateAdded() {
        return dateAdded;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public String realmGet$extension() {
        return extension;
    }

    @Override
    public String realmGet$fileUUID() {
        return fileUUID;
    }

    @Override
    public String realmGet$globalId() {
        return globalId;
    }

    @Override
    public int realmGet$inList() {
        return inList;
    }

    @Override
    public boolean realmGet$isAttachedToNote() {
        return isAttachedToNote;
    }

    @Override
    public boolean realmGet$isDownloaded() {
        return isDownloaded;
    }

    @Override
    public String realmGet$localPath() {
        return localPath;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$oldDisplayName() {
        return oldDisplayName;
    }

    @Override
    public String realmGet$parentId() {
        return parentId;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public long realmGet$syncDate() {
        return syncDate;
    }

    @Override
    public String realmGet$tempName() {
        return tempName;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$typeExtra() {
        return typeExtra;
    }

    @Override
    public String realmGet$uniqueUserName() {
        return uniqueUserName;
    }

    /**
     * The setters below write the plain fields for unmanaged objects. On managed objects the proxy
     * writes to the store instead.
     */
    @Override
    public void realmSet$dateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void realmSet$extension(String extension) {
        this.extension = extension;
    }

    @Override
    public void realmSet$fileUUID(String fileUUID) {
        this.fileUUID = fileUUID;
    }

    @Override
    public void realmSet$globalId(String globalId) {
        this.globalId = globalId;
    }

    @Override
    public void realmSet$inList(int inList) {
        this.inList = inList;
    }

    @Override
    public void realmSet$isAttachedToNote(boolean isAttachedToNote) {
        this.isAttachedToNote = isAttachedToNote;
    }

    /**
     * This public setter changes the flag without touching localPath, unlike setLocalPath.
     */
    @Override
    public void realmSet$isDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    @Override
    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$oldDisplayName(String oldDisplayName) {
        this.oldDisplayName = oldDisplayName;
    }

    @Override
    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public void realmSet$syncDate(long syncDate) {
        this.syncDate = syncDate;
    }

    @Override
    public void realmSet$tempName(String tempName) {
        this.tempName = tempName;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$typeExtra(String typeExtra) {
        this.typeExtra = typeExtra;
    }

    @Override
    public void realmSet$uniqueUserName(String uniqueUserName) {
        this.uniqueUserName = uniqueUserName;
    }
}
