package co.lorretia.note.fragment.folders

import co.lorretia.core.mvp.BaseView
import co.lorretia.nimbusnote.db.table.NoteObj
import co.lorretia.nimbusnote.extensions.HierarchyFolder

import com.norneno.nimbussdk.net.beans.enums.TransferMode

interface FoldersView : BaseView {

    val activeFolderId: String

    fun onSync(enabled: Boolean)
    fun onChangeWorkSpace()
    fun onChangeOverlayState(isVisible: Boolean)
    fun onRefreshWorkSpace()
    fun onLoadList(data: ArrayList<HierarchyFolder>)
    fun onFolderDeleted(globalId: String)

    /**
     * Outcomes of preparing a transfer: success gives the mode and folder ID, the errors report
     * encrypted notes or a sync problem for the mode.
     */
    fun onPrepareForTransferSuccess(mode: TransferMode, folderID: String)
    fun onPrepareForTransferEncryptedNotesError(encryptedNotes: List<NoteObj>)
    fun onPrepareForTransferSyncError(mode: TransferMode)


    fun onRemoveSharedLink() //Remove shared link
    fun onGetSharedLink(url: String) //Get shared link
    fun onSharedLinkError() //Error while created shared link

}
