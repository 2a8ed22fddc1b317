/*
 * Persists one folder of the note tree through Realm, together with constants for reserved folder
 * ids and static checks that classify an id as a user folder, trash or reserved one. Setters keep
 * paired fields in step: setColor derives colorInt from a hex string, setColorInt derives the hex
 * string back, and setTitle stores a lower-case copy in titleInsensitive. Parent ids read as empty
 * strings rather than null. The @Ignore fields carry counts, tree level, a lazily loaded parent
 * list and click state outside the schema, and the folder reports its globalId as its selection
 * id.
 */
package co.lorretia.note.db.tables;

import android.graphics.Color;
import android.text.TextUtils;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.db.dao.DaoProvider;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.co_lorretia_note_db_tables_FolderObjRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

@RealmClass
public class FolderObj extends RealmObject implements RealmModel,
        co_lorretia_note_db_tables_FolderObjRealmProxyInterface, co.lorretia.note.adapter.base.SelectionViewHolder.SelectionInfo {
    /**
     * Reserved ids; isUserFolder, isTrash, isInTrash and isDefaultFolder compare against the same
     * text written out as literals rather than these constants, so changing a value here also
     * means changing those literals. ALL_NOTES is not among the ids isUserFolder rejects.
     */
    public static final  String GOD                  = "JESUS_CHRIST";
    public static final  String ROOT                 = "root";
    public static final  String TRASH                = "trash";
    public static final  String ERASED_FROM_TRASH    = "ERASED_FROM_TRASH";
    public static final  String DEFAULT              = "default";
    public static final  String ALL_NOTES            = "ALL_NOTES";

    /**
     * Transient values kept outside the schema; the two counts and level start at -1, which keeps
     * an unset value apart from a real zero.
     */
    @Ignore
    public long subfoldersCount = -1;
    @Ignore
    public long notesCount = -1;
    @Ignore
    public int level = -1;
    /**
     * Filled on the first call to getParentsList and reused after that.
     */
    @Ignore
    public List<String> parents;
    @Ignore
    public boolean isClicked;
    @PrimaryKey
    public String globalId;
    private String parentId;
    private String rootParentId;
    private String title;
    /**
     * Lower-case copy of title, written only by setTitle; calling realmSet$title on its own leaves
     * this copy unchanged.
     */
    private String titleInsensitive;
    private String color;
    /**
     * Numeric ARGB form of color; setColor and setColorInt each write both fields, so either one
     * keeps the pair in step.
     */
    private int colorInt;
    public String type;
    private long syncDate;
    private long dateAdded;
    public long index;
    public long dateUpdated;
    public boolean isMaybeInTrash;
    private boolean isShared;
    public String workSpaceId;
    public String uniqueUserName;
    public boolean existOnServer;
    public boolean needSync;
    public boolean onlyOffline;

    public FolderObj() {
        // A Realm proxy needs its object context injected when constructed; a plain new
        // FolderObj() skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setDateAdded(long dateAdded) {
        this.realmSet$dateAdded(dateAdded);
    }

    public long getDateAdded() {
        return this.realmGet$dateAdded();
    }

    public String getColor() {
        return this.realmGet$color();
    }

    public void setColor(String color) {
        this.realmSet$color(color);
        // Null or blank strings skip parsing and set colorInt to 0.
        if (!StringUtils.isEmptyWithTrim(color)) {
            try {
                // The stored string has no leading hash, so one is added before parsing: 336699
                // becomes 0xFF336699 with full alpha. Text that parseColor rejects, such as
                // 33669Z, lands in the catch and also gives 0.
                this.realmSet$colorInt(Color.parseColor("#" + color));
            } catch (Exception e) {
                this.realmSet$colorInt(0);
            }
        } else {
            this.realmSet$colorInt(0);
        }

    }

    public void setColorInt(int colorInt) {
        this.realmSet$colorInt(colorInt);

        try {
            // toHexString drops leading zeros and substring(2) cuts the first two hex digits:
            // 0xFF336699 gives FF336699 and stores 336699. A value such as 0x00336699 has only six
            // digits, so 6699 is stored; the value 5 has one digit, substring throws, and the
            // string is set to empty.
            this.realmSet$color(Integer.toHexString(colorInt).toUpperCase().substring(2));
        } catch (Exception e) {
            this.realmSet$color("");
        }

    }

    public int getColorInt() {
        return this.realmGet$colorInt();
    }

    public long getSyncDate() {
        return this.realmGet$syncDate();
    }

    public void setSyncDate(long syncDate) {
        this.realmSet$syncDate(syncDate);
    }

    @Override
    public String toString() {
        try {
            // Any exception while reading the title falls back to Object's class-name-and-hash
            // string.
            return this.getTitle();
        } catch (Exception e) {
            return super.toString();
        }
    }

    public void setParentId(String parentId) {
        this.realmSet$parentId(parentId);
    }

    public String getParentId() {
        // Null is returned as an empty string, so callers can use string methods on the result
        // without a null check.
        return this.realmGet$parentId() == null ? "" : this.realmGet$parentId();
    }

    public void setRootParentId(String rootParentId) {
        this.realmSet$rootParentId(rootParentId);
    }

    public String getRootParentId() {
        return this.realmGet$rootParentId() == null ? "" : this.realmGet$rootParentId();
    }

    public List<String> getParentsList() {
        if (this.parents == null) {
            // The DAO call runs only while parents is null, so a later change to the folder tree
            // is not reflected until parents is set back to null.
            this.parents = DaoProvider.getFolderObjDao().getFullParentFolderPathArrayWithExcludeCurrentFolder(this.realmGet$globalId());
        }

        return this.parents;
    }

    public String getTitle() {
        return this.realmGet$title();
    }

    public void setTitle(String title) {
        // title must be non-null, since toLowerCase runs on it before either field is stored.
        this.realmSet$titleInsensitive(title.toLowerCase());
        this.realmSet$title(title);
    }

    public boolean isShared() {
        return this.realmGet$isShared();
    }

    public void setShared(boolean shared) {
        this.realmSet$isShared(shared);
    }

    public boolean isDefaultFolder() {
        // Requires a non-null globalId; compares against the same text that DEFAULT holds.
        return this.realmGet$globalId().equals("default");
    }

    public boolean isCurrentFolderUserFolder() {
        return isUserFolder(this.realmGet$globalId());
    }

    public static boolean isUserFolder(String globalId) {
        // Null and empty ids never count as user folders.
        if (TextUtils.isEmpty(globalId)) {
            return false;
        } else {
            // Rejects the trash, GOD, root, default and ERASED_FROM_TRASH ids; ALL_NOTES and every
            // other non-empty string count as a user folder.
            return !globalId.equals("trash") && !globalId.equals("JESUS_CHRIST") && !globalId.equals("root") && !globalId.equals("default") && !globalId.equals("ERASED_FROM_TRASH");
        }
    }

    public boolean isInTrash() {
        // Checks only the direct parent, so a folder nested inside a folder that is in trash
        // returns false; either trash id as parent counts.
        return "ERASED_FROM_TRASH".equals(this.getParentId()) || "trash".equals(this.getParentId());
    }

    public boolean isTrash() {
        return isTrash(this.realmGet$globalId());
    }

    public static boolean isTrash(String globalId) {
        // Calling equals on the constant makes a null id return false instead of throwing.
        return "ERASED_FROM_TRASH".equals(globalId) || "trash".equals(globalId);
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public int realmGet$colorInt() {
        return colorInt;
    }

    @Override
    public long realmGet$dateAdded() {
        return dateAdded;
    }

    @Override
    public long realmGet$dateUpdated() {
        return dateUpdated;
    }

    @Override
    public boolean realmGet$existOnServer() {
        return existOnServer;
    }

    @Override
    public String realmGet$globalId() {
        return globalId;
    }

    @Override
    public long realmGet$index() {
        return index;
    }

    @Override
    public boolean realmGet$isMaybeInTrash() {
        return isMaybeInTrash;
    }

    @Override
    public boolean realmGet$isShared() {
        return isShared;
    }

    @Override
    public boolean realmGet$needSync() {
        return needSync;
    }

    @Override
    public boolean realmGet$onlyOffline() {
        return onlyOffline;
    }

    @Override
    public String realmGet$parentId() {
        return parentId;
    }

    @Override
    public String realmGet$rootParentId() {
        return rootParentId;
    }

    @Override
    public long realmGet$syncDate() {
        return syncDate;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$titleInsensitive() {
        return titleInsensitive;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$uniqueUserName() {
        return uniqueUserName;
    }

    @Override
    public String realmGet$workSpaceId() {
        return workSpaceId;
    }

    @Override
    public void realmSet$color(String color) {
        this.color = color;
    }

    @Override
    public void realmSet$colorInt(int colorInt) {
        this.colorInt = colorInt;
    }

    @Override
    public void realmSet$dateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public void realmSet$dateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    @Override
    public void realmSet$existOnServer(boolean existOnServer) {
        this.existOnServer = existOnServer;
    }

    @Override
    public void realmSet$globalId(String globalId) {
        this.globalId = globalId;
    }

    @Override
    public void realmSet$index(long index) {
        this.index = index;
    }

    @Override
    public void realmSet$isMaybeInTrash(boolean isMaybeInTrash) {
        this.isMaybeInTrash = isMaybeInTrash;
    }

    @Override
    public void realmSet$isShared(boolean isShared) {
        this.isShared = isShared;
    }

    @Override
    public void realmSet$needSync(boolean needSync) {
        this.needSync = needSync;
    }

    @Override
    public void realmSet$onlyOffline(boolean onlyOffline) {
        this.onlyOffline = onlyOffline;
    }

    @Override
    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void realmSet$rootParentId(String rootParentId) {
        this.rootParentId = rootParentId;
    }

    @Override
    public void realmSet$syncDate(long syncDate) {
        this.syncDate = syncDate;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$titleInsensitive(String titleInsensitive) {
        this.titleInsensitive = titleInsensitive;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$uniqueUserName(String uniqueUserName) {
        this.uniqueUserName = uniqueUserName;
    }

    @Override
    public void realmSet$workSpaceId(String workSpaceId) {
        this.workSpaceId = workSpaceId;
    }

    // ---------------------------------------------------------------- accessors

    public String getGlobalId() {
        return this.realmGet$globalId();
    }

    public long getIndex() {
        return this.realmGet$index();
    }

    public void setIndex(long index) {
        this.realmSet$index(index);
    }

    public String getType() {
        return this.realmGet$type();
    }

    public void setType(String type) {
        this.realmSet$type(type);
    }

    /**
     * Reads and writes the dateUpdated field directly rather than going through
     * realmGet$dateUpdated and realmSet$dateUpdated.
     */
    public long getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getUniqueUserName() {
        return uniqueUserName;
    }

    public void setUniqueUserName(String uniqueUserName) {
        this.uniqueUserName = uniqueUserName;
    }

    public boolean isExistOnServer() {
        return existOnServer;
    }

    public void setExistOnServer(boolean existOnServer) {
        this.existOnServer = existOnServer;
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        // Writes through realmSet$needSync, while isNeedSync reads the needSync field directly.
        this.realmSet$needSync(needSync);
    }

    public boolean isOnlyOffline() {
        return onlyOffline;
    }

    public void setOnlyOffline(boolean onlyOffline) {
        this.realmSet$onlyOffline(onlyOffline);
    }

    @Override
    public String getSelectionId() {
        // Selection is keyed by globalId, the Realm primary key.
        return this.realmGet$globalId();
    }

    @Override
    public boolean isSelectInList() {
        // Every folder reports itself as selectable, whatever its id or trash state.
        return true;
    }
}
