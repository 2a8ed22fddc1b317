package co.lorretia.nimbusnote.widgets.services

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.extensions.changeViewVisibility
import co.lorretia.nimbusnote.extensions.setText

import com.bvblogic.nimbusnote.R
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.DateTime

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.DateFormat

class NotesFrameOneNoteWidgetListAdapter(private val context: Context, intent: Intent)
    : RemoteViewsService.RemoteViewsFactory {
    /**
     * Falls back to INVALID_APPWIDGET_ID when the extra is absent; this id keys every AppConf
     * lookup and every click binding below.
     */
    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    /**
     * Set to an empty list in onCreate and replaced whole by each successful load in
     * onDataSetChanged.
     */
    private lateinit var notes: ArrayList<NoteObj>
    private val noteObjDao: NoteObjDao = DaoProvider.getNoteObjDao()
    private lateinit var dateFormat: DateFormat

    private var folderGlobalId: String? = null
    private var isDarkTheme: Boolean = false

    override fun onCreate() {
        dateFormat = DateTime.getDateFormatInstance(context)
        notes = ArrayList()
        folderGlobalId = AppConf.get().getFolderTempForWidget(appWidgetId)
    }

    override fun onDataSetChanged() {
        dateFormat = DateTime.getDateFormatInstance(context)
        // The theme is read only here, so isDarkTheme stays false until the first refresh.
        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
        folderGlobalId = AppConf.get().getFolderTempForWidget(appWidgetId)
        try {
            // Blocks this call until the DAO query's last emission; on any exception the trace is
            // printed and the previous list is kept, so the widget keeps its old rows.
            notes = ObservableCompat.getAsync()
                    .map { noteObjDao.getFolderNotesLite(folderGlobalId) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .blockingLast()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {

    }

    override fun getCount(): Int {
        return notes.size
    }

    override fun getViewAt(i: Int): RemoteViews? {
        var note: NoteObj? = null
        // An index past the end of notes yields null instead of an exception.
        try {
            note = notes[i]
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            return null
        }

        if (note != null) {
            // Synced and not-synced rows each come in dark and light, four layouts in all, which
            // getViewTypeCount must match.
            var item: RemoteViews
            //synced item.
            if (note.isDownloaded) {
                item = if (isDarkTheme)
                    RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_synced_dark)
                else
                    RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_synced_light)
                //not synced item.
            } else {
                item = if (isDarkTheme)
                    RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_not_synced_dark)
                else
                    RemoteViews(context.packageName, R.layout.widget_notes_frame_one_note_widget_list_item_not_synced_light)
            }

            item.setText(R.id.tv_title_widget_list_adapter_item, note.title)
            item.setText(R.id.tv_date_widget_list_adapter_item, dateFormat.format(DateTime.getDateFromSecondsToMillis(note.dateUpdated)))
            item.setText(R.id.tv_text_widget_list_adapter_item, note.shortText)
            if (note.isTodoExist) {
                item.changeViewVisibility(R.id.ll_todo_count_container, View.VISIBLE)
                item.setText(R.id.tv_todo_count, "" + note.todoCount)
                item.bindListClickReturnResult(R.id.tv_todo_count, appWidgetId, note.globalId, "todo")
            } else {
                item.changeViewVisibility(R.id.ll_todo_count_container, View.GONE)
            }
            item.bindListClickReturnResult(R.id.ll_container_widget_list_adapter_item, appWidgetId, note.globalId)
            return item
        }
        return null
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    override fun getViewTypeCount(): Int {
        return 4
    }

    /**
     * Ids are list positions and hasStableIds is false, so the host cannot follow a note across a
     * reordering refresh.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }
}
