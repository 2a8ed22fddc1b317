/*
 * Declares realmGet$ and realmSet$ accessor pairs for each stored field of a tag record. These
 * fields cover its parent link, its titles, its dates and a sync flag.
 */
package io.realm;

public interface TagObjRealmProxyInterface {
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    public String realmGet$uniqueUserName();
    public void realmSet$uniqueUserName(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$titleInsensitive();
    public void realmSet$titleInsensitive(String value);
    /**
     * oldTitle is a separate field from title; setting one does not change the other.
     */
    public String realmGet$oldTitle();
    public void realmSet$oldTitle(String value);
    public long realmGet$dateAdded();
    public void realmSet$dateAdded(long value);
    public long realmGet$dateUpdated();
    public void realmSet$dateUpdated(long value);
    public boolean realmGet$needSync();
    public void realmSet$needSync(boolean value);
}
