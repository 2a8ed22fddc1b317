package co.lorretia.nimbusnote.utils

import co.lorretia.nimbusnote.db.table.IWorkSpace
import com.norrero.colabotareeditor.beans.CollaborativeEditorOption
import com.norrero.colabotareeditor.beans.EditorViewMode

/**
 * Builds the options with which the collaborative editor opens a note of a workspace: in edit mode
 * unless told otherwise, and with the words of a search to highlight when given.
 */
class GlobalCollaborativeEditorOption(private val noteGlobalId: String, private val workSpace: IWorkSpace) {
    private var viewMode: EditorViewMode = EditorViewMode.EDIT
    private var highlight: CollaborativeEditorOption.HighlightMatches? = null

    fun viewMode(viewMode: EditorViewMode): GlobalCollaborativeEditorOption {
        this.viewMode = viewMode
        return this
    }

    fun highlight(highlight: CollaborativeEditorOption.HighlightMatches?): GlobalCollaborativeEditorOption {
        this.highlight = highlight
        return this
    }

    fun build(): CollaborativeEditorOption =
            CollaborativeEditorOption(noteGlobalId, workSpace.globalId, viewMode, highlight)
}
