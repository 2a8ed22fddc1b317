/*
 * Declares realmGet$ and realmSet$ accessor pairs for each stored field of a note record. These
 * fields cover ids, parent links, titles and short text, dates, counters, location, reminder
 * label, tags, color and a group of boolean state and sync flags. Each getter returns the same
 * type that its setter accepts. The interface holds only accessors, so any link between related
 * fields, such as a count and its matching exist flag, must be kept by the code that calls the
 * setters.
 */
package io.realm;

public interface NoteObjRealmProxyInterface {
    public long realmGet$syncDate();
    public void realmSet$syncDate(long value);
    public long realmGet$todoCount();
    public void realmSet$todoCount(long value);
    public long realmGet$attachmentsInListCount();
    public void realmSet$attachmentsInListCount(long value);
    public String realmGet$globalId();
    public void realmSet$globalId(String value);
    public String realmGet$uniqueUserName();
    public void realmSet$uniqueUserName(String value);
    public long realmGet$index();
    public void realmSet$index(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    /**
     * titleInsensitive is stored separately from title and is not computed from it here.
     */
    public String realmGet$titleInsensitive();
    public void realmSet$titleInsensitive(String value);
    public String realmGet$shortText();
    public void realmSet$shortText(String value);
    public String realmGet$textAttachmentGlobalId();
    public void realmSet$textAttachmentGlobalId(String value);
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    public String realmGet$rootParentId();
    public void realmSet$rootParentId(String value);
    public long realmGet$dateAdded();
    public void realmSet$dateAdded(long value);
    public long realmGet$dateUpdated();
    public void realmSet$dateUpdated(long value);
    /**
     * isEncrypted, editnote and favorite are int-typed, unlike the boolean flags below, so callers
     * pass ints and not true or false.
     */
    public int realmGet$isEncrypted();
    public void realmSet$isEncrypted(int value);
    public int realmGet$editnote();
    public void realmSet$editnote(int value);
    public String realmGet$role();
    public void realmSet$role(String value);
    public int realmGet$favorite();
    public void realmSet$favorite(int value);
    public String realmGet$color();
    public void realmSet$color(String value);
    /**
     * Color is kept both as a String and as an int.
     */
    public int realmGet$colorInt();
    public void realmSet$colorInt(int value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$firstImage();
    public void realmSet$firstImage(String value);
    public String realmGet$reminderLabel();
    public void realmSet$reminderLabel(String value);
    /**
     * Latitude and longitude are doubles; isLocationExist below is a separate flag and is not
     * derived from these values.
     */
    public double realmGet$locationLat();
    public void realmSet$locationLat(double value);
    public double realmGet$locationLng();
    public void realmSet$locationLng(double value);
    public String realmGet$locationAddress();
    public void realmSet$locationAddress(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    /**
     * tags is one String field, not a collection.
     */
    public String realmGet$tags();
    public void realmSet$tags(String value);
    public boolean realmGet$isDownloaded();
    public void realmSet$isDownloaded(boolean value);
    public boolean realmGet$todoExist();
    public void realmSet$todoExist(boolean value);
    public boolean realmGet$isTemp();
    public void realmSet$isTemp(boolean value);
    public boolean realmGet$attachmentsInListExist();
    public void realmSet$attachmentsInListExist(boolean value);
    public boolean realmGet$reminderExist();
    public void realmSet$reminderExist(boolean value);
    public boolean realmGet$isLocationExist();
    public void realmSet$isLocationExist(boolean value);
    public boolean realmGet$existOnServer();
    public void realmSet$existOnServer(boolean value);
    public boolean realmGet$isMaybeInTrash();
    public void realmSet$isMaybeInTrash(boolean value);
    public boolean realmGet$isMoreThanLimit();
    public void realmSet$isMoreThanLimit(boolean value);
    public boolean realmGet$needSync();
    public void realmSet$needSync(boolean value);
}
