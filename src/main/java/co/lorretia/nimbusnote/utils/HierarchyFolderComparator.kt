package co.lorretia.nimbusnote.utils

import co.lorretia.nimbusnote.extensions.HierarchyFolder
import co.lorretia.note.db.dao.NoteObjDao

/**
 * Orders the nodes of the folder tree as FolderComparator orders their folders.
 */
class HierarchyFolderComparator(noteObjDao: NoteObjDao) : Comparator<HierarchyFolder> {
    private val folderComparator = FolderComparator(noteObjDao)

    override fun compare(o1: HierarchyFolder, o2: HierarchyFolder): Int =
            folderComparator.compare(o1.folderObj, o2.folderObj)
}
