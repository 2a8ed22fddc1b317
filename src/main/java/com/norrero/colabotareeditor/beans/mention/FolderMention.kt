/*
 * Folder target for mentions, reported as type FOLDER. Gson writes only id and name, because the
 * counts and the creation date are transient. Equality and hashing go by id alone.
 */
package com.norrero.colabotareeditor.beans.mention

import com.google.gson.annotations.SerializedName

data class FolderMention(
    @SerializedName("object_id") private val id: String,
    @SerializedName("name") private val title: String?,
    @Transient private val notesCount: Long,
    @Transient private val subFoldersCount: Long,
    @Transient private val createdDate: Long
) : IMention {

    override fun getDate(): Long {
        return createdDate
    }

    override fun getType(): MentionType {
        return MentionType.FOLDER
    }

    /**
     * Same id means equal whatever the title or counts are; otherwise the check falls back to
     * Any's identity comparison.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is FolderMention && other.id == id) {
            true
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun getID(): Any {
        return id
    }

    override fun getMentionTitle(): String? {
        return title
    }

}
