package co.lorretia.note.utils.search;

import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.TagObjDao;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.TagObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The search filters kept by FoldersFilterManager (folder global ids) and TagsFilterManager (tag
 * titles), read as the folders and tags of one workspace. Both lists are empty when the filter
 * holds ALL_SELECTED, that is when everything is searched.
 */
public class SearchFilterManager {

    private final FolderObjDao folderObjDao;
    private final TagObjDao tagObjDao;

    public SearchFilterManager(String workSpaceId) {
        folderObjDao = DaoProvider.getFolderObjDao(workSpaceId);
        tagObjDao = DaoProvider.getTagObjDao(workSpaceId);
    }

    /**
     * The filtered folders whose parent is not filtered too. A folder is filtered together with
     * its subfolders, so these are the folders the user picked.
     */
    public List<FolderObj> getFilteredRootFolders() {
        Set<String> ids = new FoldersFilterManager().getFilterFolders();
        List<FolderObj> folders = new ArrayList<>();
        if (ids.contains(FoldersFilterManager.ALL_SELECTED)) {
            return folders;
        }
        for (String id : ids) {
            FolderObj folder = folderObjDao.get(id);
            if (folder != null && !ids.contains(folder.getParentId())) {
                folders.add(folder);
            }
        }
        return folders;
    }

    public List<TagObj> getFilteredTags() {
        Set<String> titles = new TagsFilterManager().getFilterTags();
        List<TagObj> tags = new ArrayList<>();
        if (titles.contains(TagsFilterManager.ALL_SELECTED)) {
            return tags;
        }
        for (String title : titles) {
            TagObj tag = tagObjDao.get(title);
            if (tag != null) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /** Back to searching all folders and tags, as the search options' reset does. */
    public static void clearFilters() {
        FoldersFilterManager.clearCache();
        TagsFilterManager.clearCache();
    }
}
