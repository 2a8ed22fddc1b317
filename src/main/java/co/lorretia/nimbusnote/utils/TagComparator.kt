package co.lorretia.nimbusnote.utils

import co.lorretia.note.db.tables.TagObj

/**
 * Orders tags with the selected ones first, each group by title (case-insensitive).
 */
class TagComparator(private val selected: List<TagObj>) : Comparator<TagObj> {
    override fun compare(o1: TagObj, o2: TagObj): Int {
        val s1 = selected.contains(o1)
        val s2 = selected.contains(o2)
        if (s1 != s2) return if (s1) -1 else 1
        return (o1.title ?: "").compareTo(o2.title ?: "", ignoreCase = true)
    }
}
