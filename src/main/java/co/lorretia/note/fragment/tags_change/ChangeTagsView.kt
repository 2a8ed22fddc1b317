package co.lorretia.note.fragment.tags_change

import co.lorretia.core.mvp.BaseView
import co.lorretia.note.db.tables.TagObj

/**
 * The tags picker of one or more notes.
 */
interface ChangeTagsView : BaseView {
    /**
     * All tags to choose from, and those the notes already carry.
     */
    fun onLoadList(allTags: List<TagObj>, noteTags: List<TagObj>)

    /**
     * A tag created while picking, to add to the list as selected.
     */
    fun onLoadItem(item: TagObj)
}
