/*
 * Builds untitled dialogs that wrap a ColorSelectorView. Each public factory only picks a title
 * resource and an id, then hands both to one shared builder. The dialog dismisses itself once the
 * view reports a choice.
 */
package co.lorretia.nimbusnote.views.colorselector

import android.app.Dialog
import android.content.Context
import android.view.Window

import com.selvotro.cropper.R

class ColorSelectorDialog {
    companion object {
        fun getForNoteInstance(context: Context, globalId: String, callback: (String?) -> Unit): Dialog {
            return getInstance(context, globalId, R.string.note_color, callback)
        }

        fun getForFolderInstance(context: Context, globalId: String, callback: (String?) -> Unit): Dialog {
            return getInstance(context, globalId, R.string.folder_color, callback)
        }

        /**
         * Sorting has no note or folder, so the id passed on is null.
         */
        fun getForSortInstance(context: Context, callback: (String?) -> Unit): Dialog {
            return getInstance(context, null, R.string.sort_by_color, callback)
        }

        private fun getInstance(context: Context, globalId: String?, titleResId: Int, callback: (String?) -> Unit): Dialog {
            val selectorView = ColorSelectorView(context)
            val dialog = Dialog(context)
            // Forwards the result, which may be null, before dismissing the captured dialog.
            selectorView.initById(titleResId, globalId) {
                callback(it)
                dialog.dismiss()
            }

            // Must run before setContentView, which Android requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(selectorView)

            return dialog
        }
    }
}
