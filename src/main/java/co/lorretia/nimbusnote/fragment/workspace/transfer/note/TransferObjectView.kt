/*
 * Declares the callbacks the transfer presenter uses to give the screen transfer results and the
 * sorted, editable workspace list.
 */
package co.lorretia.nimbusnote.fragment.workspace.transfer.note

import co.lorretia.core.mvp.BaseView
import co.lorretia.nimbusnote.db.table.IWorkSpace

interface TransferObjectView : BaseView {
    fun onTransferSuccess(newObjectWorkSpaceID: String, newObjectID: String)
    fun onTransferError()
    fun onLoadWorkSpaces(currentWorkSpaceID: String?, list: List<IWorkSpace>)
    fun onLoadWorkSpacesError()
}
