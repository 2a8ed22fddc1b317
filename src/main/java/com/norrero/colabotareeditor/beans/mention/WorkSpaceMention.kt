/*
 * Workspace target for mentions, typed WORKSPACE. Its member count, owner and creation date are
 * transient, so Gson leaves them out and reads and writes only id and name.
 */
package com.norrero.colabotareeditor.beans.mention

import com.google.gson.annotations.SerializedName

data class WorkSpaceMention(
    @SerializedName("object_id") private val id: String,
    @SerializedName("name") private val title: String,
    @Transient private val membersCount: Long,
    @Transient private val owner: String,
    @Transient private val createdDate: Long
) : IMention {

    override fun getDate(): Long {
        return createdDate
    }

    override fun getType(): MentionType {
        return MentionType.WORKSPACE
    }

    /**
     * Equal whenever the ids match, even if the counts or owner differ, consistent with the
     * id-based hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is WorkSpaceMention && other.id == id) {
            true
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun getID(): Any {
        return id
    }

    override fun getMentionTitle(): String {
        return title
    }

}
