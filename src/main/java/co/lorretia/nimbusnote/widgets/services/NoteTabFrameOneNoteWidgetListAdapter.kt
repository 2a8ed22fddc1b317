/*
 * Supplies the single row of a widget that shows one note's title and text. onDataSetChanged
 * re-reads the theme and this widget's note id, loads that note, and stores its title and rendered
 * text in pair, blocking until the load finishes. getViewAt builds the row from pair, applies the
 * text size chosen for this widget, and binds a click only when a note id is set. Until
 * onDataSetChanged has run, pair is null, so null title and text reach setText.
 */
package co.lorretia.nimbusnote.widgets.services

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.Spanned
import android.util.TypedValue
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.extensions.setText
import com.bvblogic.nimbusnote.R
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.utils.AppConf
import io.reactivex.android.schedulers.AndroidSchedulers

class NoteTabFrameOneNoteWidgetListAdapter(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    private var noteGlobalId: String? = null
    private val appWidgetId: Int
    private var isDarkTheme: Boolean = false
    /**
     * Both parts stay null when no note matches noteGlobalId.
     */
    private var pair: Pair<String?, Spanned?>? = null

    init {
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID)
    }

    override fun onCreate() {
        noteGlobalId = AppConf.get().getNoteInWidget(appWidgetId)
    }

    override fun onDestroy() {}
    override fun onDataSetChanged() {
        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
        noteGlobalId = AppConf.get().getNoteInWidget(appWidgetId)

        pair = ObservableCompat
                .getAsync()
                .map {
                    var noteTitle: String? = null
                    var noteText: Spanned? = null

                    // A null lookup result leaves both title and text null.
                    val note = DaoProvider.getNoteObjDao().get(noteGlobalId)
                    note?.let {
                        noteTitle = it.title
                        // Images are stripped since the widget shows text only
                        noteText = Html.fromHtml(it.text.replace("<img[^>]*>".toRegex(), ""))

                        // A note whose text renders empty, such as one holding only images, shows
                        // the placeholder instead.
                        if (noteText?.length == 0) noteText = Html.fromHtml("No text yet")
                    }

                    Pair(noteTitle, noteText)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .blockingLast()
    }

    override fun getCount(): Int {
        // Always one row: the chosen note.
        return 1
    }

    override fun getViewAt(i: Int): RemoteViews {

        val remoteViews = RemoteViews(context.packageName,
                if (isDarkTheme)
                    R.layout.widget_note_tab_frame_one_note_widget_list_item_dark
                else
                    R.layout.widget_note_tab_frame_one_note_widget_list_item_light)

        // The stored index selects an sp size from one_note_widget_text_size_arr for both title
        // and text, so it must lie within that array's bounds. The size is read on every
        // getViewAt, so a changed setting shows on the next rebuild.
        val textSizeIndex = AppConf.get().getWidgetTextType(appWidgetId)
        val textSizeArr = context.resources.getIntArray(R.array.one_note_widget_text_size_arr)
        remoteViews.setTextViewTextSize(R.id.note_title, TypedValue.COMPLEX_UNIT_SP, textSizeArr[textSizeIndex].toFloat())
        remoteViews.setTextViewTextSize(R.id.note_text, TypedValue.COMPLEX_UNIT_SP, textSizeArr[textSizeIndex].toFloat())

        setText(remoteViews, R.id.note_title, pair?.first)
        setText(remoteViews, R.id.note_text, pair?.second)

        // Without a note id, no click is bound.
        noteGlobalId?.let {
            bindListClickReturnResult(remoteViews,
                    R.id.ll_note_title_container,
                    appWidgetId,
                    it)
        }

        return remoteViews
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }
}
