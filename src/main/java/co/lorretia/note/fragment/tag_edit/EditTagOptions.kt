package co.lorretia.note.fragment.tag_edit

import com.google.gson.Gson

import java.io.Serializable

/**
 * What the tag screen edits: a new tag (its title starts as {tag}) or the tag {tag} to rename.
 */
class EditTagOptions(builder: EditTagOptions.Builder) : Serializable {
    val workSpaceGlobalID: String? = builder.workSpaceGlobalID
    val mode = builder.mode
    val tag: String? = builder.tag

    enum class Mode {
        CREATE, //Create a new tag in workspace
        EDIT    //Rename tag {tag}
    }

    class Builder(val workSpaceGlobalID: String?, //Workspace global ID
                  val mode: Mode,
                  val tag: String?) {

        fun build() = EditTagOptions(this)
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
