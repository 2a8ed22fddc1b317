package co.lorretia.note.fragment.folder_edit

import co.lorretia.core.mvp.BaseView

interface EditFolderView : BaseView {
    /**
     * The folder was created or renamed.
     */
    fun onFolderSaved(globalId: String)
}
