/*
 * Declares a typed getter and setter pair, named realmGet$ and realmSet$ plus the field name, for
 * each stored field of an attachment record. These fields cover ids, names, type and extension,
 * size, dates, the local path and several boolean flags. Callers read and write these values
 * through the pairs and do not touch the fields directly.
 */
package io.realm;

public interface AttachmentObjRealmProxyInterface {
    public long realmGet$syncDate();
    public void realmSet$syncDate(long value);
    public String realmGet$globalId();
    public void realmSet$globalId(String value);
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    /**
     * inList is an int, not a boolean like isDownloaded and isAttachedToNote, so callers pass and
     * compare ints.
     */
    public int realmGet$inList();
    public void realmSet$inList(int value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$uniqueUserName();
    public void realmSet$uniqueUserName(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$typeExtra();
    public void realmSet$typeExtra(String value);
    /**
     * size and the two dates are longs, like syncDate above.
     */
    public long realmGet$size();
    public void realmSet$size(long value);
    public String realmGet$tempName();
    public void realmSet$tempName(String value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public long realmGet$dateAdded();
    public void realmSet$dateAdded(long value);
    public String realmGet$localPath();
    public void realmSet$localPath(String value);
    public boolean realmGet$isDownloaded();
    public void realmSet$isDownloaded(boolean value);
    public String realmGet$fileUUID();
    public void realmSet$fileUUID(String value);
    public String realmGet$extension();
    public void realmSet$extension(String value);
    public String realmGet$oldDisplayName();
    public void realmSet$oldDisplayName(String value);
    public boolean realmGet$isAttachedToNote();
    public void realmSet$isAttachedToNote(boolean value);
}
