package co.lorretia.note.fragment.tags

import co.lorretia.core.mvp.BaseView
import co.lorretia.nimbusnote.db.table.TagObj

interface TagsView : BaseView {

    val activeTagId: String

    fun onSync(enabled: Boolean)
    fun onChangeWorkSpace()
    fun onChangeOverlayState(isVisible: Boolean)
    fun onRefreshWorkSpace()
    fun onLoadList(data: ArrayList<TagObj>)
    /**
     * Gets the deleted tag as a String, not a TagObj.
     */
    fun onTagDeleted(tag: String)

}
