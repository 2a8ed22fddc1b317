package co.lorretia.nimbusnote.utils

import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.tables.FolderObj
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.SortTypeUtil

/**
 * Orders folders by the folder sort chosen in the folders list (SortTypeUtil codes): title A-Z or
 * Z-A, date added, date updated, the chosen colour first, or most notes first (counted through
 * noteObjDao, code 11). Other codes sort by date added, oldest first.
 */
class FolderComparator(private val noteObjDao: NoteObjDao) : Comparator<FolderObj> {
    /** Counts the notes of the given workspace. */
    constructor(workSpaceId: String) : this(DaoProvider.getNoteObjDao(workSpaceId))

    private val sort = SortTypeUtil.getFolderSort()
    private val sortColor = AppConf.get().folderSortColor
    private val notesCount = HashMap<String, Long>()

    override fun compare(o1: FolderObj, o2: FolderObj): Int {
        return when (sort) {
            SortTypeUtil.SORT_AZ -> byTitle(o1, o2)
            SortTypeUtil.SORT_ZA -> byTitle(o2, o1)
            SortTypeUtil.SORT_19_AZ -> o1.dateAdded.compareTo(o2.dateAdded)
            SortTypeUtil.SORT_19_ZA -> o2.dateAdded.compareTo(o1.dateAdded)
            SortTypeUtil.SORT_91_ZA -> o2.dateUpdated.compareTo(o1.dateUpdated)
            SortTypeUtil.SORT_91_AZ -> o1.dateUpdated.compareTo(o2.dateUpdated)
            SortTypeUtil.SORT_BY_COLOR -> {
                val c1 = o1.colorInt == sortColor
                val c2 = o2.colorInt == sortColor
                if (c1 != c2) (if (c1) -1 else 1) else byTitle(o1, o2)
            }
            SORT_POPULAR -> count(o2).compareTo(count(o1)).let { if (it != 0) it else byTitle(o1, o2) }
            else -> o1.dateAdded.compareTo(o2.dateAdded)
        }
    }

    private fun byTitle(o1: FolderObj, o2: FolderObj) = (o1.title ?: "").compareTo(o2.title ?: "", ignoreCase = true)

    private fun count(folder: FolderObj): Long =
            notesCount.getOrPut(folder.globalId) { noteObjDao.getNotesCount(folder.globalId) }

    companion object {
        /** The folders list's "popular" sort: folders with more notes first. */
        const val SORT_POPULAR = 11
    }
}
