/*
 * Carries the workspace id, the note ids and a reset flag to the tag screen, and is Serializable
 * so it fits in a Bundle or Intent extra. toString renders it as JSON through Gson.
 */
package co.lorretia.note.fragment.tags_change

import com.google.gson.Gson

import java.io.Serializable

class ChangeTagsOptions(builder: Builder) : Serializable {

    val workSpaceGlobalID: String? = builder.workSpaceGlobalID
    val notes: List<String> = builder.notes
    val resetOldTags: Boolean = builder.resetOldTags

    open class Builder(
        val workSpaceGlobalID: String?,
        val notes: List<String>,
        val resetOldTags: Boolean = true
    ) {
        /**
         * The single-note form sets resetOldTags to false, while the list form defaults to true.
         */
        constructor(workSpaceGlobalID: String?, noteGlobalID: String)
                : this(
            workSpaceGlobalID,
            arrayListOf(noteGlobalID),
            false
        )

        fun build(): ChangeTagsOptions {
            return ChangeTagsOptions(this)
        }
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

}
