/*
 * Defines a folder tree node whose equality rests on globalId, plus a depth-first flattener for
 * lists of nodes. Callers must set parent links for level and parents to work, since both walk
 * those links upward.
 */
package co.lorretia.nimbusnote.extensions

import co.lorretia.note.db.tables.FolderObj

// Folder tree node holding its children, parent link and expanded state.
class HierarchyFolder(val folderObj: FolderObj, var childes: ArrayList<HierarchyFolder> = arrayListOf()) {
    /**
     * Counts ancestors by following parent links and caps the result at 4. A root gives 0, and a
     * folder six levels deep gives 4.
     */
    val level: Int
        get() {
            var result = 0
            parent?.let {
                var item: HierarchyFolder? = it
                while (item != null) {
                    item = item.parent
                    result++
                }
            }
            return when {
                result > 4 -> 4
                else -> result
            }
        }

    var parent: HierarchyFolder? = null
    var isExpanded = false
    /**
     * Lists the ancestors from the root down to the direct parent and leaves out this node.
     */
    val parents: ArrayList<HierarchyFolder>
        get() {
            val items = mutableListOf<HierarchyFolder>()
            parent?.let {
                items.addAll(getParents(it))
            }
            return ArrayList(items.reversed())
        }

    private fun getParents(item: HierarchyFolder): List<HierarchyFolder> {
        val items = mutableListOf<HierarchyFolder>()
        items.add(item)
        item.parent?.let {
            items.addAll(getParents(it))
        }
        return items
    }

    /**
     * hashCode and equals both use globalId, which lets union and distinctBy treat two nodes for
     * the same folder as one.
     */
    override fun hashCode(): Int {
        return folderObj.globalId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if (other is HierarchyFolder) {
            return folderObj.globalId == other.folderObj.globalId
        } else super.equals(other)
    }

    override fun toString(): String {
        return "level=$level title=${folderObj.title}"
    }
}

/**
 * The nodes and all their descendants in one flat list, each node before its children.
 */
fun asOneList(items: List<HierarchyFolder>): List<HierarchyFolder> {
    // Walks depth-first, so each node is followed straight away by its whole subtree. Duplicates
    // are kept.
    val result = ArrayList<HierarchyFolder>()
    items.forEach {
        result.add(it)
        result.addAll(asOneList(it.childes))
    }
    return result
}
