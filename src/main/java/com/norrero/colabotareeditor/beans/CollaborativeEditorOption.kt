package com.norrero.colabotareeditor.beans

import java.io.Serializable

/**
 * What the note editor is opened with: the note, its workspace, the view mode and the words of a
 * search to highlight.
 */
class CollaborativeEditorOption(val noteGlobalId: String,
                                val workSpaceGlobalId: String,
                                val viewMode: EditorViewMode = EditorViewMode.EDIT,
                                val highlight: HighlightMatches? = null) : Serializable {

    /**
     * The search query whose matches are marked in the note.
     */
    class HighlightMatches(val query: String) : Serializable
}
