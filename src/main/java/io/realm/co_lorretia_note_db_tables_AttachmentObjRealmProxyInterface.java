package io.realm;

/**
 * Accessors of the current AttachmentObj model: those of AttachmentObjRealmProxyInterface, its encryption state and its workspace.
 */
public interface co_lorretia_note_db_tables_AttachmentObjRealmProxyInterface extends AttachmentObjRealmProxyInterface {
    public String realmGet$encryptedLocalPath();
    public void realmSet$encryptedLocalPath(String value);
    public int realmGet$isEncrypted();
    public void realmSet$isEncrypted(int value);
    public String realmGet$workSpaceId();
    public void realmSet$workSpaceId(String value);
}
