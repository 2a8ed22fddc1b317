package co.lorretia.note.fragment.tags

import co.lorretia.core.mvp.BaseView
import co.lorretia.note.db.tables.TagObj

/**
 * The tags panel as its presenter sees it. Tags are addressed by their title.
 */
interface TagsView : BaseView {

    fun getCurrentTag(): String?

    fun onTagsListLoaded(tags: MutableList<TagObj>)
    fun onCurrentTagChanged(tag: String?)
    fun onNewTagCreated(tagTitle: String)
    /**
     * globalId identifies the temporary note just created with the tag.
     */
    fun onNewNoteCreated(globalId: String)
    fun onTagsSortChanged()
    fun changeBasisVisibility(visibility: Boolean)
    fun onChangeWorkSpace()

}
