/*
 * Realm model for a folder, keyed by globalId, with its parent links, sync flags and display data.
 * It adds three behaviours to plain storage. The color string is parsed into an int stored next to
 * it. The title is saved with a lowercase copy used for case-insensitive search. The folder whose
 * id is DEFAULT reads its title from AppConf and also writes its title there. Fields marked
 * @Ignore hold per-instance data that is never stored, such as the cached parent path fetched
 * through FolderObjDao. The realmGet$ and realmSet$ methods back the persisted fields in the same
 * way as the other table classes.
 */
package com.taldevo.nimbusnote.material.v4.db.tables;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.utils.AppConf;

import io.realm.FolderObjRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

@RealmClass
@SuppressWarnings(value = "UnusedDeclaration")
public class FolderObj extends RealmObject implements RealmModel, SelectionViewHolder.SelectionInfo,
        FolderObjRealmProxyInterface {

    /* CONSTANTS */
    @Ignore
    public static final String ROOT = "root";
    /**
     * Global id that getTitle and setTitle treat specially by routing the title through AppConf.
     */
    @Ignore
    public static final String DEFAULT = "default";
    @Ignore
    public static final String TRASH = "trash";
    @Ignore
    public static final String GOD = "JESUS_CHRIST";


    @Ignore
    public static final String ALL_NOTES = "ALL_NOTES";
    @Ignore
    public static final String ERASED_FROM_TRASH = "ERASED_FROM_TRASH";

    public long dateAdded;
    public long dateUpdated;
    public long syncDate;

    /**
     * Primary key, so a Realm table holds at most one folder per globalId.
     */
    @PrimaryKey
    public String globalId;
    public String uniqueUserName;

    public String parentId;

    public String rootParentId;

    private String color;
    /**
     * Derived by setColor from the color string. setColorInt writes it alone.
     */
    private int colorInt;
    /**
     * Read through getTitle, which overrides it for the default folder.
     */
    private String title;

    /*
     * Lowercase copy of the title for case-insensitive search
     */
    private String titleInsensitive;

    public String type;
    public long index;
    public boolean needSync;
    public boolean existOnServer;
    public boolean onlyOffline;
    public boolean isMaybeInTrash;

    /**
     * Not persisted. The counts and level start at -1, and the flag and list start at false and
     * null, on every instance, including each one read from Realm.
     */
    @Ignore
    public long subfoldersCount = -1;

    @Ignore
    public long notesCount = -1;

    @Ignore
    public boolean isClicked;

    /**
     * Cache filled by getParentsList. It is never cleared, so it reflects the folder's position
     * when first requested.
     */
    @Ignore
    public List<String> parents;

    @Ignore
    public int level = -1;

    /**
     * Realm proxy instances get their object context injected here, while instances created with
     * new stay unmanaged.
     */
    public FolderObj () {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getColor() { return realmGet$color(); }

    /*
     * Also stores the parsed color, or 0 if it is empty or invalid
     */
    public void setColor(String color) {
        // Parses the string with a "#" prefix added. For example, "FF0000" gives 0xFFFF0000, which
        // is -65536. An unparseable value such as "zz", or an empty one, gives 0, as does the
        // valid "00000000".
        realmSet$color(color);

        if (!StringUtils.isEmptyWithTrim(color)) {
            try {
                realmSet$colorInt(Color.parseColor("#" + color));
            }
            catch (Exception e) {
                realmSet$colorInt(0);
            }
        }
        else {
            realmSet$colorInt(0);
        }
    }

    /**
     * Writes only the int, so it can disagree with the stored color string.
     */
    public void setColorInt(int colorInt) {
        realmSet$colorInt(colorInt);
    }

    public int getColorInt() {
        return realmGet$colorInt();
    }

    /**
     * The first call asks the DAO for the parent path without this folder and caches the answer on
     * this instance. If the DAO returns null, the next call asks again.
     */
    public List<String> getParentsList() {
        if (parents == null) {
            FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
            parents = folderObjDao.getFullParentFolderPathArrayWithExcludeCurrentFolder(realmGet$globalId());
        }
        return parents;
    }

    @Nullable
    public String getTitle() {
        // For the default folder the stored title is ignored and the AppConf title is returned.
        return DEFAULT.equals(realmGet$globalId())
                ? AppConf.get().getDefaultMyNotesFolderTitle()
                : realmGet$title();
    }

    public void setTitle(@Nullable String title) {
        // The default folder's title goes to AppConf and is also stored on the record below.
        if (DEFAULT.equals(realmGet$globalId())) {
            AppConf.get().setDefaultMyNotesFolderTitle(title);
        }
        // The lowercase copy uses the default locale, so "My Notes" becomes "my notes". A null
        // title stays null in both fields.
        realmSet$titleInsensitive(title != null ? title.toLowerCase() : null);
        realmSet$title(title);
    }

    @Override
    public String getSelectionId() {
        return realmGet$globalId();
    }

    @Override
    public boolean isSelectInList() {
        // Every folder can be selected in a list.
        return true;
    }

    /**
     * The getters below return the plain fields for unmanaged objects, and the proxy overrides
     * them for managed ones.
     */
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

    /**
     * The setters below write the plain fields for unmanaged objects. Writing title or color
     * through them skips the derived fields that setTitle and setColor keep in step.
     */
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
}
