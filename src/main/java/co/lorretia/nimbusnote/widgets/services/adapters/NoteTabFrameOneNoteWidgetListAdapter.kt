/*
 * Feeds a one-row list for a widget that shows a single note. onDataSetChanged reads the theme and
 * the note id from AppConf, loads the note from this widget's workspace inside an async map, turns
 * it into a title and an HTML-rendered body, and blocks until that pair arrives. Encrypted notes
 * show a fixed message instead of their body, and a body that renders empty shows a placeholder
 * string. getViewAt draws the stored pair at the text size chosen for the widget and makes the
 * title container clickable.
 */
package co.lorretia.nimbusnote.widgets.services.adapters

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.util.TypedValue
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.extensions.setText
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.HtmlCompat
import com.bvblogic.nimbusnote.R

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.text.Regex

class NoteTabFrameOneNoteWidgetListAdapter(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    /**
     * Title and rendered body from the last refresh; before the first refresh it is null, and
     * getViewAt then passes nulls to setText.
     */
    private var pair: Pair<String?, Spanned?>? = null

    private var noteGlobalId: String? = null
    private var isDarkTheme: Boolean = false

    private fun getNoteObjDao(appWidgetId: Int): NoteObjDao? {
        val workSpaceId = AppConf.get().getAppWidgetWorkSpace(appWidgetId)
        return DaoProvider.getNoteObjDao(workSpaceId)
    }

    /**
     * A null DAO or a missing note yields a null note, which leaves both title and body null.
     */
    private fun getNoteObj(appWidgetId: Int, noteGlobalId: String?): NoteObj? {
        return getNoteObjDao(appWidgetId)?.get(noteGlobalId)
    }

    override fun onCreate() {
        noteGlobalId = AppConf.get().getNoteInWidget(appWidgetId)
    }

    override fun onDataSetChanged() {
        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
        noteGlobalId = AppConf.get().getNoteInWidget(appWidgetId)
        // These locals are captured and changed inside the map lambda, and the pair is built from
        // them at its end.
        var title: String? = null
        var text: Spanned? = null

        pair = ObservableCompat.getAsync()
                .map {
                    val note: NoteObj? = getNoteObj(appWidgetId, noteGlobalId)

                    if (note != null) {
                        title = note.getTitle()

                        // An encrypted body is never rendered; the note_is_encrypted string stands
                        // in for it.
                        if (note.isInEncrypt) {
                            text = HtmlCompat.fromHtml(context.getString(com.selvotro.cropper.R.string.note_is_encrypted))
                        } else {
                            // Images are stripped before rendering the note text in the widget
                            text = HtmlCompat.fromHtml(Regex("<img[^>]*>").replace(note.getText(), ""))

                            // For example, a note whose body held only an img tag renders empty
                            // after stripping and gets the no-text-yet placeholder instead.
                            if (text?.length == 0) {
                                text = HtmlCompat.fromHtml(context.getString(com.selvotro.cropper.R.string.text_no_text_yet))
                            }
                        }
                    }

                    // Built even when no note was found, as a Pair of two nulls, so map still
                    // emits a non-null value.
                    Pair(title, text)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .delay(500L, TimeUnit.MILLISECONDS)
                .blockingLast()
    }

    override fun onDestroy() {

    }

    /**
     * The widget shows exactly one note, so the list always has one row.
     */
    override fun getCount(): Int = 1

    override fun getViewAt(position: Int): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, if (isDarkTheme) R.layout.widget_note_tab_frame_one_note_widget_list_item_dark else R.layout.widget_note_tab_frame_one_note_widget_list_item_light)

        // The stored value indexes the size array and must lie within it; for example, index 1
        // applies the array's second entry in sp to both the title and the body.
        var textSizeIndex = AppConf.get().getWidgetTextSizeType(appWidgetId)
        val textSizeArr = context.resources.getIntArray(com.selvotro.cropper.R.array.one_note_widget_text_size_arr)

        remoteViews.setTextViewTextSize(R.id.note_title, TypedValue.COMPLEX_UNIT_SP, textSizeArr[textSizeIndex].toFloat())
        remoteViews.setTextViewTextSize(R.id.note_text, TypedValue.COMPLEX_UNIT_SP, textSizeArr[textSizeIndex].toFloat())

        remoteViews.setText(R.id.note_title, pair?.first)
        remoteViews.setText(R.id.note_text, pair?.second)

        // The click is bound only when a note id is stored for this widget.
        noteGlobalId?.let {
            remoteViews.bindListClickReturnResult(R.id.ll_note_title_container, appWidgetId, it)
        }
        return remoteViews
    }

    override fun hasStableIds(): Boolean = false

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    /**
     * Matches the dark and light row layouts.
     */
    override fun getViewTypeCount(): Int = 2

    override fun getItemId(position: Int): Long = position.toLong()
}
