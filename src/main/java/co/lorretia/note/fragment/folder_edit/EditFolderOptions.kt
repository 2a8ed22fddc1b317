package co.lorretia.note.fragment.folder_edit

import com.google.gson.Gson

import java.io.Serializable

/**
 * Values are copied from the Builder once; the class is Serializable, so its fields stay strings
 * or an enum.
 */
class EditFolderOptions(builder: EditFolderOptions.Builder) : Serializable {
    val workSpaceGlobalID: String? = builder.workSpaceGlobalID
    val folderSourceGlobalID = builder.folderSourceGlobalID
    val mode = builder.mode

    enum class Mode {
        CREATE_NEW_ROOT_FOLDER, //Create a new folder in workspace
        CREATE_NEW_SUB_FOLDER,  //Create a new sub folder inside {folderSourceGlobalID}
        EDIT                    //Edit folder {folderSourceGlobalID}
    }

    class Builder(val workSpaceGlobalID: String?, //Workspace global ID
                  val folderSourceGlobalID: String, //Folder global ID
                  val mode: Mode) {

        fun build() = EditFolderOptions(this)
    }

    override fun toString(): String {
        // Gson leaves out a null workspace ID.
        return Gson().toJson(this)
    }
}
