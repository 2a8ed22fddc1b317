/*
 * Reads and writes folders through the folder DAO of the workspace named in the options.
 * getFolderTitle runs on the caller's thread. save does its DAO work in the map step of the
 * ObservableCompat.getAsync chain, moves to the main thread, and passes the resulting global ID to
 * an attached view through onFolderSaved.
 */
package co.lorretia.note.fragment.folder_edit

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.fragment.BasePanelPresenter

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Creates a folder (at the top level or inside the source folder) or renames the source folder,
 * in the options' workspace.
 */
class EditFolderPresenter : BasePanelPresenter<EditFolderView>() {

    fun getFolderTitle(options: EditFolderOptions): String? {
        // Only EDIT reads a title. Other modes, and a source folder the DAO does not return, give
        // null, which the fragment shows as an empty field.
        return if (options.mode == EditFolderOptions.Mode.EDIT)
            DaoProvider.getFolderObjDao(options.workSpaceGlobalID).getUserModel(options.folderSourceGlobalID)?.title
        else null
    }

    fun save(options: EditFolderOptions, title: String) {
        ObservableCompat.getAsync()
                .map {
                    val dao = DaoProvider.getFolderObjDao(options.workSpaceGlobalID)
                    when (options.mode) {
                        EditFolderOptions.Mode.EDIT -> {
                            dao.renameFolderFromFoldersI(options.folderSourceGlobalID, title)
                            options.folderSourceGlobalID
                        }
                        else -> {
                            // For example, CREATE_NEW_SUB_FOLDER with source folder F creates the
                            // folder under F; any other create mode places it under "root".
                            val parentId = if (options.mode == EditFolderOptions.Mode.CREATE_NEW_SUB_FOLDER) options.folderSourceGlobalID else "root"
                            val folder = dao.create(title, parentId)
                            dao.createFolderFromFoldersI(folder)
                            folder.globalId
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ globalId -> ifViewAttachedWithLockCheck { it.onFolderSaved(globalId) } }, { it.printStackTrace() })
    }
}
