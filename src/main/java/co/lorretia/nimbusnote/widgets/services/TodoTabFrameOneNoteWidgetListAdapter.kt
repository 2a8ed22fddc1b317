package co.lorretia.nimbusnote.widgets.services

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.extensions.setImage
import co.lorretia.nimbusnote.extensions.setText

import com.bvblogic.nimbusnote.R
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.TodoObjDao
import co.lorretia.note.db.tables.TodoObj
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.utils.AppConf

import io.reactivex.android.schedulers.AndroidSchedulers

class TodoTabFrameOneNoteWidgetListAdapter(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
    private var todos: ArrayList<TodoObj> = ArrayList()
    private val todoObjDao: TodoObjDao = DaoProvider.getTodoObjDao()
    private var noteGlobalId: String? = null
    /**
     * Set on each refresh to the white outline icon for dark rows or the black one for light rows.
     */
    private var checboxOffResId: Int = 0
    private var isDarkTheme = false

    override fun onCreate() {
        noteGlobalId = AppConf.get().getNoteInWidget(appWidgetId)
    }

    override fun onDataSetChanged() {
        noteGlobalId = AppConf.get().getNoteInWidget(appWidgetId)
        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
        checboxOffResId = if (isDarkTheme) R.drawable.ic_check_box_outline_blank_white_24dp
        else R.drawable.ic_check_box_outline_blank_black_24dp

        // blockingLast waits on the calling thread for the query's last emission, then replaces
        // the whole list with it.
        todos = ObservableCompat.getAsync()
            .map { todoObjDao.getNoteTodoList(noteGlobalId) }
            .observeOn(AndroidSchedulers.mainThread())
            .blockingLast()
    }

    override fun onDestroy() {

    }

    override fun getCount(): Int {
        return todos.size
    }

    override fun getViewAt(position: Int): RemoteViews? {
        // A position outside the current list is caught and yields null instead of throwing.
        val listItem: TodoObj? = try {
            todos[position]
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            return null
        }
        if (listItem != null) {
            val listItemLayout = if (isDarkTheme) R.layout.widget_todo_tab_frame_one_note_widget_list_item_dark
            else R.layout.widget_todo_tab_frame_one_note_widget_list_item_light
            val rv = RemoteViews(context.packageName, listItemLayout)

            rv.setText(R.id.tv_title_widget_todo_list_item, listItem.label)
            if (listItem.isChecked) {
                rv.setImage(
                    R.id.checkbox_widget_todo_list_item,
                    R.drawable.ic_check_box_active_24dp
                )
            } else {
                rv.setImage(R.id.checkbox_widget_todo_list_item, checboxOffResId)
            }
            // The global id comes first and the parent id second; this order is what the click
            // binding passes along.
            val extras = arrayOf(listItem.globalId, listItem.parentId)

            rv.bindListClickReturnResult(
                R.id.ll_container_todo_click_widget_todo_list_item,
                appWidgetId,
                *extras
            )
            return rv
        }
        return null
    }

    override fun getLoadingView(): RemoteViews {
        // Shown in place of a row until its view is ready.
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_todo_item_empty)
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Positions double as ids, and hasStableIds accordingly reports them as unstable.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

}
