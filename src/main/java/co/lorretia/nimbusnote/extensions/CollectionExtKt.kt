/*
 * Turns folder records into a tree of HierarchyFolder nodes and flattens such trees back into
 * lists. toHierarchy wraps each FolderObj and loads its children from the database through
 * getChildes. getChildes calls the parent-taking toHierarchy again, so the whole subtree is built
 * eagerly. Every level is sorted with HierarchyFolderComparator, and the expanded flags come from
 * FolderStateMap.
 */
package co.lorretia.nimbusnote.extensions

import co.lorretia.nimbusnote.utils.HierarchyFolderComparator
import co.lorretia.note.db.dao.DaoGetRequest
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.tables.FolderObj
import co.lorretia.note.utils.FolderStateMap

fun ArrayList<HierarchyFolder>.withExpandedChildes(): List<HierarchyFolder> {
    val folderStateMap = FolderStateMap()

    return flatMap {
        val list = mutableListOf<HierarchyFolder>()
        list.add(it)

        // A folder with no entry in the saved state map counts as collapsed, and the flag is
        // written back onto each node as it is visited.
        it.isExpanded = folderStateMap.states[it.folderObj.globalId] == true
        if (it.isExpanded) {
            list.addAll(it.childes.withExpandedChildes())
        }
        list
    }.distinctBy {
        it.folderObj.globalId
    }
}

fun ArrayList<HierarchyFolder>.asOneList(): List<HierarchyFolder> {
    return flatMap {
        val list = mutableListOf<HierarchyFolder>()
        list.add(it)
        // Because HierarchyFolder equality is by globalId, union puts the direct children first
        // and then adds only descendants not already present. For example, A with child B and
        // grandchild C gives A, B, C.
        list.addAll(it.childes.union(it.childes.asOneList()))
        list
    }.distinctBy {
        it.folderObj.globalId
    }
}

fun List<FolderObj>.toHierarchy(workspaceID: String?): List<HierarchyFolder>
{
    val noteObjDao: NoteObjDao = DaoProvider.getNoteObjDao(workspaceID)

    val comparator = HierarchyFolderComparator(noteObjDao)
    val folderStateMap = FolderStateMap()

    return map {
        val hierarchyFolder = HierarchyFolder(it)
        hierarchyFolder.isExpanded = folderStateMap.states[hierarchyFolder.folderObj.globalId] == true
        // getChildes recurses back into toHierarchy, so every descendant is fetched before this
        // call returns.
        val childes = getChildes(hierarchyFolder, workspaceID).sortedWith(comparator)
        hierarchyFolder.childes = ArrayList(childes)
        hierarchyFolder
    }.sortedWith(comparator)
}

fun List<FolderObj>.toHierarchy(workspaceID: String?, parent: HierarchyFolder): List<HierarchyFolder> {
    val noteObjDao: NoteObjDao = DaoProvider.getNoteObjDao(workspaceID)
    val comparator = HierarchyFolderComparator(noteObjDao)
    val folderStateMap = FolderStateMap()

    return map {
        val hierarchyFolder = HierarchyFolder(it)
        hierarchyFolder.isExpanded = folderStateMap.states[hierarchyFolder.folderObj.globalId] == true
        val childes = getChildes(hierarchyFolder, workspaceID).sortedWith(comparator)
        hierarchyFolder.childes = ArrayList(childes)
        // Setting the parent link is what lets level and parents walk up the tree.
        hierarchyFolder.parent = parent
        hierarchyFolder
    }.sortedWith(comparator)
}

private fun getChildes(parent: HierarchyFolder, workspaceID: String?): ArrayList<HierarchyFolder> {
    // A folder in the trash takes as children the folders whose rootParentId equals its globalId;
    // any other folder uses getSubFoldersLite.
    return if (parent.folderObj.isInTrash)
        ArrayList(DaoProvider.getFolderObjDao(workspaceID)
            .getUserModels(DaoGetRequest().equalTo("rootParentId", parent.folderObj.globalId))
            .toHierarchy(workspaceID, parent))
    else
        ArrayList(DaoProvider.getFolderObjDao(workspaceID)
            .getSubFoldersLite(parent.folderObj.globalId)
            .toHierarchy(workspaceID, parent))
}
