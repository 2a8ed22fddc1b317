package co.lorretia.note.fragment.folders

import co.lorretia.core.mvp.BaseView
import co.lorretia.note.db.tables.FolderObj
import co.lorretia.note.db.tables.NoteObj

import com.norneno.nimbussdk.net.beans.enums.TransferMode
import com.norneno.nimbussdk.net.beans.enums.TransferType

/**
 * The folders panel as its presenter sees it.
 */
interface FoldersView : BaseView {

    fun getCurrentFolderId(): String?

    fun onFoldersLoaded(folders: MutableList<FolderObj>)
    fun onFoldersSortChanged()
    fun onCurrentFolderChanged(globalId: String?)
    fun onNewNoteCreated(globalId: String)
    fun onRootFolderCreated(globalId: String)
    fun onSubfolderCreated(globalId: String)
    fun onAfterRenameFolder(globalId: String)
    fun changeBasisVisibility(isVisible: Boolean)
    fun onChangeWorkSpace()
    fun onSyncStarted()
    fun onSyncFinished()

    /**
     * What a transfer of the folder needs: the encrypted notes that block it (empty when none),
     * the type and mode of the transfer and the folder's ID.
     */
    fun onPrepareForTransfer(encryptedNotes: MutableList<NoteObj>, transferType: TransferType, mode: TransferMode, folderID: String)

    fun onRemoveSharedLink(folderId: String) //Remove shared link
    fun onGetSharedLink(url: String) //Get shared link

}
