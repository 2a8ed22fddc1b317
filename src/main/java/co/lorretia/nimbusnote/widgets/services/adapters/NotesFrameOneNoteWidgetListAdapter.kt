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
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class NotesFrameOneNoteWidgetListAdapter(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Re-read on each refresh, so rows use the format in effect at the last onDataSetChanged.
     */
    private lateinit var dateFormat: DateFormat

    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    /**
     * Starts empty, so getCount is 0 before the first refresh; a failed query keeps whatever list
     * the previous refresh stored.
     */
    private var notes: ArrayList<NoteObj> = ArrayList()
    private var isDarkTheme: Boolean = false


    private fun getNoteObjDao(appWidgetId: Int): NoteObjDao? {
        val workSpaceId = AppConf.get().getAppWidgetWorkSpace(appWidgetId)
        return DaoProvider.getNoteObjDao(workSpaceId)
    }

    override fun onCreate() {
        dateFormat = DateTime.getDateFormatInstance(context)
    }

    override fun onDataSetChanged() {
        dateFormat = DateTime.getDateFormatInstance(context)

        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())

        val folderGlobalId = AppConf.get().getFolderForWidget(appWidgetId)

        try {
            // A null DAO or null result fails inside RxJava because map may not return null, and a
            // non-ArrayList result fails the cast; both are caught below.
            notes = ObservableCompat.getAsync()
                    .map { getNoteObjDao(appWidgetId)?.getNotesByFolderID(folderGlobalId) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .delay(500L, TimeUnit.MILLISECONDS)
                    .blockingSingle() as ArrayList<NoteObj>
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {

    }

    override fun getCount(): Int = notes.size

    override fun hasStableIds(): Boolean = false

    override fun getViewAt(i: Int): RemoteViews? {
        val note: NoteObj?
        var remoteViews: RemoteViews? = null

        try {
            // Only an index out of range is caught, and the method then returns null without
            // building a view.
            note = notes[i]
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            return remoteViews
        }

        if (note != null) {
            // Download state and theme together choose among four layouts, matching
            // getViewTypeCount.
            remoteViews = if (note.isDownloaded) {
                if (isDarkTheme) RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_synced_dark) else RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_synced_light)
            } else {
                if (isDarkTheme) RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_not_synced_dark) else RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_not_synced_light)
            }

            remoteViews.setText(R.id.tv_title_widget_list_adapter_item, note.getTitle())
            // dateUpdated goes through DateTime.getDateFromSecondsToMillis before the shared
            // dateFormat formats it.
            remoteViews.setText(R.id.tv_date_widget_list_adapter_item, dateFormat.format(DateTime.getDateFromSecondsToMillis(note.dateUpdated)))
            remoteViews.setText(R.id.tv_text_widget_list_adapter_item, note.shortText)

            if (note.isTodoExist()) {
                remoteViews.changeViewVisibility(R.id.ll_todo_count_container, View.VISIBLE)
                remoteViews.setText(R.id.tv_todo_count, note.todoCount.toString())

                remoteViews.bindListClickReturnResult(R.id.tv_todo_count, appWidgetId, note.globalId, "todo")
            } else {
                remoteViews.changeViewVisibility(R.id.ll_todo_count_container, View.GONE)
            }

            // The row click carries this widget's id and the note's global id.
            remoteViews.bindListClickReturnResult(R.id.ll_container_widget_list_adapter_item, appWidgetId, note.globalId)
        }

        return remoteViews
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    /**
     * One type for each synced or not-synced layout in each theme.
     */
    override fun getViewTypeCount() = 4

    override fun getItemId(position: Int) = position.toLong()
}
