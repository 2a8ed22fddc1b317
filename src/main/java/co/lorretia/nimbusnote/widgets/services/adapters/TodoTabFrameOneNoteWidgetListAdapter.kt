/*
 * Fills a home-screen widget's list with the to-do items of one note, one row per item. Each
 * refresh in onDataSetChanged looks up the note, the workspace and the theme stored in AppConf for
 * this widget id. It then loads that note's items by blocking on an async query until it returns.
 * getViewAt relies on the theme flag and the blank-checkbox icon set during that refresh, and
 * binds each row's click to the item's global and parent ids.
 */
package co.lorretia.nimbusnote.widgets.services.adapters

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.extensions.setImage
import co.lorretia.nimbusnote.extensions.setText
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.TodoObjDao
import co.lorretia.note.db.tables.TodoObj
import co.lorretia.note.utils.AppConf

import com.bvblogic.nimbusnote.R

import io.reactivex.android.schedulers.AndroidSchedulers

class TodoTabFrameOneNoteWidgetListAdapter : RemoteViewsService.RemoteViewsFactory {

    private val appWidgetId: Int
    private var context: Context
    private var todos: ArrayList<TodoObj> = ArrayList()
    private var isDarkTheme: Boolean = false
    private var noteGlobalId: String? = null
    /**
     * Icon for unchecked rows, picked per theme on each refresh; it stays 0 until the first
     * refresh has run.
     */
    private var checboxOffResId: Int = 0

    constructor(context: Context, intent: Intent){
        this.context = context
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    }

    override fun onCreate() {
        noteGlobalId = AppConf.get().getNoteInWidget(appWidgetId)
    }

    private fun getTodoObjDao(appWidgetId: Int): TodoObjDao? {
        return DaoProvider.getTodoObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId))
    }

    override fun onDataSetChanged() {

        // Read again on every refresh, so the list follows a note that was reassigned to the
        // widget after onCreate.
        noteGlobalId = AppConf.get().getNoteInWidget(appWidgetId)

        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())

        checboxOffResId = if (isDarkTheme) R.drawable.ic_check_box_outline_blank_white_24dp else R.drawable.ic_check_box_outline_blank_black_24dp

        try {

            // Blocks until the query finishes. If anything throws, including the cast when the
            // result is not an ArrayList, the trace is printed and the previous list is kept.
            todos = ObservableCompat.getAsync().map { getTodoObjDao(appWidgetId)?.getNoteTodoList(noteGlobalId) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .blockingSingle() as ArrayList<TodoObj>

        } catch (e: Exception) {

            e.printStackTrace()

        }
    }

    override fun onDestroy() {}

    override fun getCount(): Int {
        return todos.size
    }

    override fun getViewAt(i: Int): RemoteViews? {
        var remoteView: RemoteViews? = null
        // An index past the end of the list yields a null row instead of an exception.
        var todo: TodoObj? = try {
            todos[i]
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            return remoteView
        }

        if (todo != null) {
            remoteView = RemoteViews(context.packageName, if (isDarkTheme) R.layout.widget_todo_tab_frame_one_note_widget_list_item_dark else R.layout.widget_todo_tab_frame_one_note_widget_list_item_light)

            remoteView.setText(R.id.tv_title_widget_todo_list_item, todo.label)

            if (todo.checked) {
                remoteView.setImage(R.id.checkbox_widget_todo_list_item, R.drawable.ic_check_box_active_24dp)
            } else {
                remoteView.setImage(R.id.checkbox_widget_todo_list_item, checboxOffResId)
            }

            // The click is bound on the whole row container and carries this widget's id along
            // with the item's globalId and parentId.
            remoteView.bindListClickReturnResult(R.id.ll_container_todo_click_widget_todo_list_item, appWidgetId, todo.globalId, todo.parentId)
        }

        return remoteView
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_todo_item_empty)
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItemId(i: Int): Long {
        // Ids are just positions, so a row's id changes when items shift, which matches
        // hasStableIds returning false.
        return i.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }
}
