package io.realm;

/**
 * Accessors of the current TagObj model: those of TagObjRealmProxyInterface and its workspace.
 */
public interface co_lorretia_note_db_tables_TagObjRealmProxyInterface extends TagObjRealmProxyInterface {
    public String realmGet$workSpaceId();
    public void realmSet$workSpaceId(String value);
}
