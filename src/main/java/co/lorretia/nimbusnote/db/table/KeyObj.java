package co.lorretia.nimbusnote.db.table;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * An encryption key of an account, kept in each workspace's notes database. The private key is
 * stored as the key service handed it out (protected by the key's password).
 */
@RealmClass
public class KeyObj extends RealmObject {

    @PrimaryKey
    public String uuid;
    public long dateAdded;
    public String name;
    public String passwordHint;
    public String publicKey;
    public String privateKey;
    public String uniqueUserName;
    public boolean existOnServer;
    public String workSpaceId;

    public String realmGet$uuid() {
        return uuid;
    }
}
