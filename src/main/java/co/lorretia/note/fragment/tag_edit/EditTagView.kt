package co.lorretia.note.fragment.tag_edit

import co.lorretia.core.mvp.BaseView

interface EditTagView : BaseView {
    /**
     * The tag was created or renamed; tags are known by their title.
     */
    fun onTagSaved(tag: String)

    fun onTagExists()
}
