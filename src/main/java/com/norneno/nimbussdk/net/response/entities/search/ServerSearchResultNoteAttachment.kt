package com.norneno.nimbussdk.net.response.entities.search

/**
 *
 * @param globalID GlobalID
 * @param noteID GlobalID заметки
 * @param displayName Название аттачмента
 * @param excerpt Excerpt аттачмента
 */
data class ServerSearchResultNoteAttachment(
        val globalID: String,
        val noteID: String,
        val displayName: String,
        val excerpt: String
)
