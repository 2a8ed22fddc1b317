/*
 * Hands out one shared data-access object per record kind and workspace, creating each on first
 * request and keeping it in a static map for the life of the process. Each no-argument getter
 * forwards "global", which its workspace overload turns into a null workspace for the new object.
 * Any other workspace id is first resolved through the workspace DAO to a local id. That local id
 * both names the cache entry and is passed to the constructor, so the workspace DAO is created
 * before any workspace-scoped one.
 */
package co.lorretia.note.db.dao;

import co.lorretia.nimbusnote.db.dao.KeyObjDao;
import co.lorretia.nimbusnote.db.dao.KeyObjDaoImpl;
import co.lorretia.nimbusnote.db.dao.OrganizationDaoImpl;
import co.lorretia.nimbusnote.db.dao.TagObjDaoImpl;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.dao.base.IObjDao;

import java.util.HashMap;
import java.util.Map;

public class DaoProvider {

    /**
     * Keyed by interface simple name plus "_" plus workspace key, for example "NoteObjDao_global";
     * the workspace and organization DAOs use the bare name. Entries are never removed, so once a
     * DAO is made, every later call with the same key returns that same instance.
     */
    private static Map<String, IObjDao> cache = new HashMap<>();

    public static AttachmentObjDao getAttachmentObjDao() {
        return getAttachmentObjDao("global");
    }

    public static FolderObjDao getFolderObjDao() {
        return getFolderObjDao("global");
    }

    public static NoteObjDao getNoteObjDao() {
        return getNoteObjDao("global");
    }

    public static ReminderObjDao getReminderObjDao() {
        return getReminderObjDao("global");
    }

    public static TagObjDaoImpl getTagObjDao() {
        return getTagObjDao("global");
    }

    public static TodoObjDao getTodoObjDao() {
        return getTodoObjDao("global");
    }

    public static KeyObjDao getKeyObjDao() {
        return getKeyObjDao("global");
    }

    public static TrashDao getTrashDao() {
        return getTrashDao("global");
    }

    public static AttachmentObjDao getAttachmentObjDao(String workSpaceId) {
        String key = AttachmentObjDao.class.getSimpleName() + "_" + getSafeWorkSpaceKey(workSpaceId);
        if (!cache.containsKey(key)) {
            // Global or null gives the new DAO a null workspace; otherwise the id is resolved
            // again here. For example, "ws1" resolving to local id "L7" is cached under
            // "AttachmentObjDao_L7" and built with "L7".
            cache.put(key, new AttachmentDaoImpl(workSpaceId == null || workSpaceId.equals("global") ? null : getSafeWorkSpaceID(workSpaceId)));
        }

        return (AttachmentObjDao) cache.get(key);
    }

    public static FolderObjDao getFolderObjDao(String workSpaceId) {
        String key = FolderObjDao.class.getSimpleName() + "_" + getSafeWorkSpaceKey(workSpaceId);
        if (!cache.containsKey(key)) {
            cache.put(key, new FolderObjDaoImpl(workSpaceId == null || workSpaceId.equals("global") ? null : getSafeWorkSpaceID(workSpaceId)));
        }

        return (FolderObjDao) cache.get(key);
    }

    public static NoteObjDao getNoteObjDao(String workSpaceId) {
        String key = NoteObjDao.class.getSimpleName() + "_" + getSafeWorkSpaceKey(workSpaceId);
        if (!cache.containsKey(key)) {
            cache.put(key, new NoteDaoImpl(workSpaceId == null || workSpaceId.equals("global") ? null : getSafeWorkSpaceID(workSpaceId)));
        }

        return (NoteObjDao) cache.get(key);
    }

    public static ReminderObjDao getReminderObjDao(String workSpaceId) {
        String key = ReminderObjDao.class.getSimpleName() + "_" + getSafeWorkSpaceKey(workSpaceId);
        if (!cache.containsKey(key)) {
            cache.put(key, new ReminderObjDaoImpl(workSpaceId == null || workSpaceId.equals("global") ? null : getSafeWorkSpaceID(workSpaceId)));
        }

        return (ReminderObjDao) cache.get(key);
    }

    public static TagObjDaoImpl getTagObjDao(String workSpaceId) {
        // The key uses the implementation's name rather than an interface name, matching the type
        // this getter returns.
        String key = TagObjDaoImpl.class.getSimpleName() + "_" + getSafeWorkSpaceKey(workSpaceId);
        if (!cache.containsKey(key)) {
            cache.put(key, new TagObjDaoImpl(workSpaceId == null || workSpaceId.equals("global") ? null : getSafeWorkSpaceID(workSpaceId)));
        }

        return (TagObjDaoImpl) cache.get(key);
    }

    public static TodoObjDao getTodoObjDao(String workSpaceId) {
        String key = TodoObjDao.class.getSimpleName() + "_" + getSafeWorkSpaceKey(workSpaceId);
        if (!cache.containsKey(key)) {
            cache.put(key, new TodoObjDaoImpl(workSpaceId == null || workSpaceId.equals("global") ? null : getSafeWorkSpaceID(workSpaceId)));
        }

        return (TodoObjDao) cache.get(key);
    }

    public static KeyObjDao getKeyObjDao(String workSpaceId) {
        String key = KeyObjDao.class.getSimpleName() + "_" + getSafeWorkSpaceKey(workSpaceId);
        if (!cache.containsKey(key)) {
            cache.put(key, new KeyObjDaoImpl(workSpaceId == null || workSpaceId.equals("global") ? null : getSafeWorkSpaceID(workSpaceId)));
        }

        return (KeyObjDao) cache.get(key);
    }

    public static TrashDao getTrashDao(String workSpaceId) {
        String key = TrashDao.class.getSimpleName() + "_" + getSafeWorkSpaceKey(workSpaceId);
        if (!cache.containsKey(key)) {
            cache.put(key, new TrashDaoImpl(workSpaceId == null || workSpaceId.equals("global") ? null : getSafeWorkSpaceID(workSpaceId)));
        }

        return (TrashDao) cache.get(key);
    }

    /**
     * Has a single instance with no workspace part in its key; every workspace lookup in this
     * class goes through it.
     */
    public static WorkSpaceDao getWorkSpaceDao() {
        String key = WorkSpaceDao.class.getSimpleName();
        if (!cache.containsKey(key)) {
            cache.put(key, new WorkSpaceDaoImpl());
        }

        return (WorkSpaceDao) cache.get(key);
    }

    public static OrganizationDao getOrganizationDao() {
        String key = OrganizationDao.class.getSimpleName();
        if (!cache.containsKey(key)) {
            cache.put(key, new OrganizationDaoImpl());
        }

        return (OrganizationDao) cache.get(key);
    }

    /**
     * Maps null and "global" to "global" and keeps the empty id as is. Any other id becomes its
     * local id, or "" when the workspace DAO finds no such workspace. Ids that cannot be resolved
     * therefore share the entry ending in "_" with the empty id.
     */
    private static String getSafeWorkSpaceKey(String workSpaceId) {
        if (workSpaceId == null || workSpaceId.equals("global")) {
            return "global";
        } else if (workSpaceId.equals("")) {
            return "";
        } else {
            return getSafeWorkSpaceID(workSpaceId);
        }
    }

    /**
     * Queries the cached workspace DAO on every call and yields "" instead of null when the id is
     * unknown.
     */
    public static String getSafeWorkSpaceID(String apiId) {
        IWorkSpace workSpace = getWorkSpaceDao().get(apiId);
        return workSpace == null ? "" : workSpace.getLocalId();
    }
}
