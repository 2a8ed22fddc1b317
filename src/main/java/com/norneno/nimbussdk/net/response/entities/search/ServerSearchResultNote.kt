/*
 * Collects one note search hit: IDs fixed at construction, a filtered excerpt, attachments
 * appended one at a time, and a private copy of match strings.
 */
package com.norneno.nimbussdk.net.response.entities.search

/**
 * Результат поиска заметки
 * @param workSpaceGlobalID GlobalID рабочего пространства, в котором находится заметка
 */
class ServerSearchResultNote(
        val workSpaceGlobalID: String,
        val globalID: String
){
    var excerpt: String? = null
        set(item) {
            if (item != null) {
                // Null or whitespace-only input such as "  " keeps the previous excerpt; otherwise
                // the untrimmed value is stored.
                val parsedText = item.trim()
                if (parsedText.length > 0) {
                    field = item
                }
            }
        }

    private val _attachments = arrayListOf<ServerSearchResultNoteAttachment>()
    val attachments: List<ServerSearchResultNoteAttachment> get() = _attachments


    fun addAttachment(item: ServerSearchResultNoteAttachment) {
        _attachments.add(item)
    }

    private var _matches: MutableList<String> = arrayListOf()

    fun setMatches(items: List<String>) {
        // Copies the list, so later changes to the caller's list don't reach this object.
        _matches = ArrayList(items)
    }
}
