package io.realm;

/**
 * Accessors of the current FolderObj model: those of FolderObjRealmProxyInterface, its shared state and its workspace.
 */
public interface co_lorretia_note_db_tables_FolderObjRealmProxyInterface extends FolderObjRealmProxyInterface {
    public boolean realmGet$isShared();
    public void realmSet$isShared(boolean value);
    public String realmGet$workSpaceId();
    public void realmSet$workSpaceId(String value);
}
