/*
 * Declares realmGet$ and realmSet$ accessor pairs for each stored field of a to-do item. These
 * fields cover its parent and global ids, owner name, label, creation date and checked state.
 */
package io.realm;

public interface TodoObjRealmProxyInterface {
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    public String realmGet$globalId();
    public void realmSet$globalId(String value);
    public String realmGet$uniqueUserName();
    public void realmSet$uniqueUserName(String value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public long realmGet$dateAdded();
    public void realmSet$dateAdded(long value);
    public boolean realmGet$checked();
    public void realmSet$checked(boolean value);
}
