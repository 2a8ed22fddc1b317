/*
 * Builds launch intents for a single-panel activity that hosts the note editor fragment. The two
 * shorter getStartIntent overloads fill the missing caret and title arguments with null and
 * forward to the full one. That overload names EditNoteFragment as the fragment class under the
 * base activity's argument key, then lets the fragment write its own extras into the same intent.
 */
package co.lorretia.nimbusnote.activities

import android.content.Context
import android.content.Intent

import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.nimbusnote.fragment.editor.EditNoteFragment

class EditNoteActivity : OnePanelActivity() {


    companion object {
        /**
         * JvmStatic exposes these as static methods to Java; without JvmOverloads, Java callers
         * get no default values and must pass every argument.
         */
        @JvmStatic
        fun getStartIntent(context: Context,
                           noteGlobalId: String,
                           isShared: Boolean = false,
                           todoEditMode: Boolean = false): Intent {
            return getStartIntent(context, noteGlobalId, isShared, todoEditMode, null, null, null)
        }

        @JvmStatic
        fun getStartIntent(context: Context,
                           noteGlobalId: String,
                           isShared: Boolean = false,
                           todoEditMode: Boolean = false,
                           caretPos: String?,
                           caretOffset: Int?): Intent {
            return getStartIntent(context, noteGlobalId, isShared, todoEditMode, caretPos, caretOffset, null)
        }

        @JvmStatic
        fun getStartIntent(context: Context,
                           noteGlobalId: String,
                           isShared: Boolean = false,
                           todoEditMode: Boolean = false,
                           caretPos: String?,
                           caretOffset: Int?,
                           noteTempTitle: String?): Intent {

            return Intent(context, EditNoteActivity::class.java).apply {
                putExtra(BaseOnePanelActivity.FRAGMENT_CLASS_NAME_ARG, EditNoteFragment::class.java.name)
                EditNoteFragment.addExtrasToBaseIntent(this, noteGlobalId, isShared, todoEditMode, caretPos, caretOffset, noteTempTitle)
            }

        }
    }
}
