package co.lorretia.nimbusnote.fragment.workspace.list

import co.lorretia.core.mvp.BaseView
import co.lorretia.nimbusnote.db.table.IWorkSpace

interface WorkSpacesView : BaseView {

    /**
     * The workspaces the user can switch to, with the current one's id (null when none is
     * current).
     */
    fun onWorkSpacesLoaded(currentWorkSpaceId: String?, workSpaces: List<IWorkSpace>)
}
