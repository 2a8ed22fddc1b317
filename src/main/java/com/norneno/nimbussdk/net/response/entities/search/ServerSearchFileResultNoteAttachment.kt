package com.norneno.nimbussdk.net.response.entities.search

/**
 *
 * @param globalID GlobalID
 * @param displayName Название аттачмента
 * @param excerpt Excerpt аттачмента
 */
data class ServerSearchFileResultNoteAttachment(
        val globalID: String,
        val displayName: String,
        val excerpt: String
)
