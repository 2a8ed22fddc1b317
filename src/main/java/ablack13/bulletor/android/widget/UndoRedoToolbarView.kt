/*
 * A toolbar that sends undo and redo taps, and a double tap on the back-to-start area, to an
 * IBulletorEditorWebView as commands. Its buttons do nothing until setAnchor binds them to an
 * editor, and calling setAnchor again replaces the earlier listeners.
 */
package ablack13.bulletor.android.widget

import ablack13.bulletor.android.IBulletorEditorWebView
import ablack13.bulletor.android.R
import ablack13.bulletor.android.commands.RedoCommand
import ablack13.bulletor.android.commands.SetTopScrollCommand
import ablack13.bulletor.android.commands.UndoCommand
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout

class UndoRedoToolbarView  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyles: Int = 0) : LinearLayout(context, attrs, defStyles) {

    init {
        LayoutInflater.from(context).inflate(R.layout.v4_view_undo_redo_toolbar, this, true)
    }

    fun setAnchor(iEditorView: IBulletorEditorWebView) {
        findViewById<ImageButton>(R.id.ib_undo)?.setOnClickListener {
            iEditorView.execCommand(UndoCommand())
        }

        findViewById<ImageButton>(R.id.ib_redo)?.setOnClickListener {
            iEditorView.execCommand(RedoCommand())
        }

        findViewById<LinearLayout2>(R.id.ll_back_to_start)?.setOnTapListener(object : LinearLayout2.OnTapListener {
            override fun onDoubleClick() {
                // Scrolling to the top is skipped until the editor reports its content loaded, and
                // single and long taps on this area are ignored.
                if(iEditorView.isContentLoaded)
                    iEditorView.execCommand(SetTopScrollCommand(0))
            }

            override fun onSingleClick() {}

            override fun onLongClick() {}
        })
    }
}
