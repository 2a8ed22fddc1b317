package co.lorretia.nimbusnote.utils

import co.lorretia.note.db.tables.TagObj
import co.lorretia.note.utils.SortTypeUtil

/**
 * Orders tags with the selected ones first, each group by title (case-insensitive) in the tag sort
 * chosen in the tags list (Z-A for SORT_ZA, else A-Z). With no selection, only by title.
 */
class TagComparator(private val selected: List<TagObj> = emptyList()) : Comparator<TagObj> {
    private val descending = SortTypeUtil.getTagSort() == SortTypeUtil.SORT_ZA

    override fun compare(o1: TagObj, o2: TagObj): Int {
        val s1 = selected.contains(o1)
        val s2 = selected.contains(o2)
        if (s1 != s2) return if (s1) -1 else 1
        val byTitle = (o1.title ?: "").compareTo(o2.title ?: "", ignoreCase = true)
        return if (descending) -byTitle else byTitle
    }
}
