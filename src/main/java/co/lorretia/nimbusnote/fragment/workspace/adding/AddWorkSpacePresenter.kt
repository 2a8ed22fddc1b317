/*
 * Abstract presenter contract the fragment calls to create a workspace by name.
 */
package co.lorretia.nimbusnote.fragment.workspace.adding

import co.lorretia.note.fragment.BasePanelPresenter

abstract class AddWorkSpacePresenter : BasePanelPresenter<AddWorkspaceView>() {
    abstract fun addWorkSpace(workSpaceName: String)
}
