/*
 * Kinds of mention, each with a priority number and the lowercase title used as its text form.
 */
package com.norrero.colabotareeditor.beans.mention

enum class MentionType(val comparatorPriority: Int, val title: String) {
    USER(4, "user"), FOLDER(3, "folder"), WORKSPACE(2, "workspace"), NOTE(1, "note");

    companion object {
        /**
         * Matches the titles exactly, so "User" or an unknown value throws RuntimeException;
         * toString returns the title, so the two round-trip.
         */
        fun fromString(value: String): MentionType {
            return when (value) {
                USER.title -> USER
                NOTE.title -> NOTE
                FOLDER.title -> FOLDER
                WORKSPACE.title -> WORKSPACE
                else -> throw RuntimeException("Can't find type $value")
            }
        }
    }

    override fun toString(): String {
        return title
    }
}
