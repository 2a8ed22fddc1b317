/*
 * Note target for mentions, reported as type NOTE. Gson handles only id and title and skips the
 * transient creation date.
 */
package com.norrero.colabotareeditor.beans.mention

import com.google.gson.annotations.SerializedName

data class NoteMention(
    @SerializedName("object_id") private val id: String,
    @SerializedName("name") private val title: String,
    @Transient private val createdDate: Long
) : IMention {

    override fun getDate(): Long {
        return createdDate
    }

    override fun getType(): MentionType {
        return MentionType.NOTE
    }


    /**
     * Equality rests on id alone so that it agrees with hashCode; any other object falls through
     * to identity comparison.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is NoteMention && other.id == id) {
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
