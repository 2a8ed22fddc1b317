/*
 * Declares the presenter contract the fragment calls: fetch the workspaces to choose from, and
 * copy or move one object into another workspace.
 */
package co.lorretia.nimbusnote.fragment.workspace.transfer.note

import co.lorretia.core.mvp.BasePresenter

import com.norneno.nimbussdk.net.beans.enums.TransferMode
import com.norneno.nimbussdk.net.beans.enums.TransferType

abstract class TransferObjectPresenter : BasePresenter<TransferObjectView>() {

    abstract fun loadWorkSpaces()

    abstract fun transferObject(workSpaceId: String, objectId: String, mode: TransferMode, type: TransferType)
}
