package com.norrero.colabotareeditor.beans.mention

/**
 * Something a note can mention: a member, folder, workspace or note.
 */
interface IMention {
    fun getID(): Any

    fun getMentionTitle(): String?

    fun getType(): MentionType

    fun getDate(): Long
}
