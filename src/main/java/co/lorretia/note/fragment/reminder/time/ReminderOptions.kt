/*
 * Carries the workspace and note IDs a reminder screen needs; it is built only through its Builder
 * and is serializable.
 */
package co.lorretia.note.fragment.reminder.time

import com.google.gson.Gson

import java.io.Serializable

class ReminderOptions(builder: ReminderOptions.Builder) : Serializable {
    val workSpaceGlobalID: String? = builder.workSpaceGlobalID
    val noteGlobalID = builder.noteGlobalID

    class Builder(val workSpaceGlobalID: String?, //Workspace global ID
                  val noteGlobalID: String) {

        fun build() = ReminderOptions(this)
    }

    /**
     * Gson leaves a null workspace ID out of this JSON by default.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
