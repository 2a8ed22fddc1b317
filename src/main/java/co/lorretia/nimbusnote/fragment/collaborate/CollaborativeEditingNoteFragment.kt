package co.lorretia.nimbusnote.fragment.collaborate

import android.content.Context
import android.content.Intent
import co.lorretia.nimbusnote.activities.EditNoteActivity
import com.norrero.colabotareeditor.beans.CollaborativeEditorOption

/**
 * Entry to the note editor for a note of a workspace. The live collaborative editing engine is not
 * in the tree, so the note opens in the app's own editor (EditNoteActivity).
 */
class CollaborativeEditingNoteFragment {

    companion object {
        const val OPTION = "COLLABORATIVE_EDITOR_OPTION"

        @JvmStatic
        fun getIntent(context: Context, option: CollaborativeEditorOption, vararg flags: Int): Intent =
                EditNoteActivity.getStartIntent(context, option.noteGlobalId, false, false).apply {
                    putExtra(OPTION, option)
                    flags.forEach { addFlags(it) }
                }
    }
}
