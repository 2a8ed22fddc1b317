/*
 * Declares realmGet$ and realmSet$ accessor pairs for each stored field of a folder record. These
 * fields cover ids, the parent and root parent links, title, position index, dates, color and sync
 * flags. Each getter returns the same type that its setter accepts.
 */
package io.realm;

public interface FolderObjRealmProxyInterface {
    public String realmGet$globalId();
    public void realmSet$globalId(String value);
    public String realmGet$uniqueUserName();
    public void realmSet$uniqueUserName(String value);
    public long realmGet$index();
    public void realmSet$index(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    /**
     * titleInsensitive is a separate String field beside title, and callers must set it themselves
     * because nothing here derives it.
     */
    public String realmGet$titleInsensitive();
    public void realmSet$titleInsensitive(String value);
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    public String realmGet$rootParentId();
    public void realmSet$rootParentId(String value);
    public long realmGet$dateAdded();
    public void realmSet$dateAdded(long value);
    public long realmGet$dateUpdated();
    public void realmSet$dateUpdated(long value);
    public String realmGet$type();
    public void realmSet$type(String value);
    /**
     * Color is held twice, as a String and as an int, and each setter writes only its own field.
     */
    public String realmGet$color();
    public void realmSet$color(String value);
    public int realmGet$colorInt();
    public void realmSet$colorInt(int value);
    public boolean realmGet$existOnServer();
    public void realmSet$existOnServer(boolean value);
    public boolean realmGet$isMaybeInTrash();
    public void realmSet$isMaybeInTrash(boolean value);
    public boolean realmGet$onlyOffline();
    public void realmSet$onlyOffline(boolean value);
    public boolean realmGet$needSync();
    public void realmSet$needSync(boolean value);
    public long realmGet$syncDate();
    public void realmSet$syncDate(long value);
}
