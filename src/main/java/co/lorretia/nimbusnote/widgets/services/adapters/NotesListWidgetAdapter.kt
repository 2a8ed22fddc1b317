/*
 * Supplies the rows of an app widget's note list, showing the notes of the folder that AppConf
 * assigns to this widget id. onDataSetChanged reloads the date format, the theme flag and the note
 * list into fields. getCount and getViewAt then read only those fields. Each row uses one of four
 * layouts, chosen by the note's downloaded state and the theme. The row is filled with the note's
 * title, date and short text, and its click actions are bound through bindListClickReturnResult.
 * The DAO is looked up again on every access, from the workspace stored for this widget.
 */
package co.lorretia.nimbusnote.widgets.services.adapters

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.extensions.changeViewVisibility
import co.lorretia.nimbusnote.extensions.setText
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.DateTime

import com.bvblogic.nimbusnote.R

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.DateFormat
import java.util.concurrent.TimeUnit

class NotesListWidgetAdapter(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {


    /**
     * onCreate sets this before any row is built. onDataSetChanged sets it again on every reload.
     */
    private lateinit var dateFormat: DateFormat

    /**
     * If the extra is missing, this is INVALID_APPWIDGET_ID, and every AppConf lookup below uses
     * that id.
     */
    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    private var notes = ArrayList<NoteObj>()
    private var isDarkTheme = false

    /**
     * The getter runs on every access, so a workspace change stored in AppConf takes effect at the
     * next reload.
     */
    private val noteObjDao: NoteObjDao?
        get() = DaoProvider.getNoteObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId))

    override fun onCreate() {
        dateFormat = DateTime.getDateFormatInstance(context)
    }


    override fun onDataSetChanged() {
        dateFormat = DateTime.getDateFormatInstance(context)
        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId , ThemeUtils.isDarkTheme())

        val folderGlobalId = AppConf.get().getFolderForWidget(appWidgetId)
        try {
            // blockingSingle holds the calling thread until the one mapped value arrives, at least
            // 600 ms after the query. Any exception, including a failed cast of the result, is
            // printed and leaves notes holding the previous list.
            notes = ObservableCompat.getAsync()
                    .map {
                        noteObjDao?.getNotesByFolderID(folderGlobalId)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .delay(600, TimeUnit.MILLISECONDS)
                    .blockingSingle() as ArrayList<NoteObj>
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {

    }

    override fun getCount(): Int {
        return notes.size
    }

    /**
     * A position past the end of notes returns null after printing the exception. A null element
     * also returns null.
     */
    override fun getViewAt(position: Int): RemoteViews? {
        var remoteViews: RemoteViews? = null
        var note: NoteObj?
        try {
            note = notes[position]
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            return remoteViews
        }

        if (note != null) {
            // The layout is picked by downloaded state, then by theme. For example, a downloaded
            // note in the dark theme gets the synced_dark layout.
            remoteViews = if (note.isDownloaded)
                (if (isDarkTheme) RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_synced_dark) else RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_synced_light))
            else
                (if (isDarkTheme) RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_not_synced_dark) else RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_not_synced_light))
            remoteViews!!.setText(R.id.tv_title_widget_list_adapter_item, note.title)
            // dateUpdated goes through DateTime.getDateFromSecondsToMillis and is then formatted
            // with the format loaded in onDataSetChanged.
            remoteViews.setText(R.id.tv_date_widget_list_adapter_item, dateFormat.format(DateTime.getDateFromSecondsToMillis(note.dateUpdated)))
            remoteViews.setText(R.id.tv_text_widget_list_adapter_item, note.shortText)
            if (note.isTodoExist) {
                remoteViews.changeViewVisibility(R.id.ll_todo_count_container, View.VISIBLE)
                remoteViews.setText(R.id.tv_todo_count, note.todoCount.toString())
                remoteViews.bindListClickReturnResult(R.id.tv_todo_count, appWidgetId, note.globalId, "todo")
            } else {
                remoteViews.changeViewVisibility(R.id.ll_todo_count_container, View.GONE)
            }
            remoteViews.bindListClickReturnResult(R.id.ll_container_widget_list_adapter_item, appWidgetId, note.globalId)
        }

        return remoteViews
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    /**
     * Four view types, one for each row layout that getViewAt can choose.
     */
    override fun getViewTypeCount(): Int {
        return 4
    }

    /**
     * Ids are positions, which matches hasStableIds returning false. A reload may give a position
     * a different note.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }


}
