/*
 * Supplies the rows of a widget's settings list through the RemoteViewsFactory callbacks.
 * onDataSetChanged reads this widget's configuration from AppConf, looks up the chosen note
 * through NoteObjDao, and rebuilds four SettingItem rows: note selection, transparency, text size
 * and theme. getCount and getViewAt then read that list, so what they show is whatever the last
 * refresh built. The dark flag set in the same refresh picks each row's layout, and each row's
 * container is bound to the widget id and that row's action string.
 */
package co.lorretia.nimbusnote.widgets.services

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.widgets.commons.SettingAction

import com.bvblogic.nimbusnote.R
import co.lorretia.note.app.App
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.utils.AppConf

class SettingsFrameOneNoteWidgetListAdapter(private val context: Context, intent: Intent) :
    RemoteViewsService.RemoteViewsFactory {

    /**
     * Falls back to 0 when the launching intent carries no widget id; every AppConf lookup below
     * is keyed by this value.
     */
    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
    private var items: ArrayList<SettingItem> = ArrayList()
    private val noteObjDao: NoteObjDao = DaoProvider.getNoteObjDao()
    private val textSizeArr: Array<String> = App.resources().getStringArray(R.array.text_size_arr_one_note_widget)
    private val themeArr: Array<String> = App.resources().getStringArray(R.array.text_themes_arr)
    private var isDarkTheme = false

    override fun onCreate() {}

    override fun onDataSetChanged() {
        val appConf = AppConf.get()
        isDarkTheme = appConf.isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())

        val noteGlobalId: String? = appConf.getNoteInWidget(appWidgetId)
        val note: NoteObj? = noteObjDao.get(noteGlobalId)

        val text: String
        val noneText = context.getString(R.string.text_none)
        var noteTitleStr = noneText
        // A note counts as selected only when an id is stored, the DAO finds it, and it is not
        // flagged as maybe in trash. Otherwise the row prompts for a selection and the subtitle
        // keeps the "none" text.
        if (noteGlobalId != null && note != null && !note.isMaybeInTrash) {
            text = context.getString(R.string.text_selected_note)
            noteTitleStr = note.title
        } else {
            text = context.getString(R.string.text_select_note)
        }

        // Clearing first keeps the list at exactly four rows after each refresh instead of
        // appending a new set every time.
        items.clear()
        items.add(SettingItem(SettingAction.SELECT_NOTE.toString(), text, noteTitleStr))
        items.add(
            SettingItem(
                SettingAction.VISIBILITY_CONTROL.toString(),
                context.getString(R.string.text_transparency_of_widget),
                "${appConf.getWidgetTransparency(appWidgetId)}%"
            )
        )

        // This value is used directly as an index into textSizeArr, so it must stay within that
        // array's bounds.
        val textSizeType: Int = appConf.getWidgetTextType(appWidgetId)
        items.add(
            SettingItem(
                SettingAction.TEXT_SIZE.toString(),
                context.getString(R.string.text_size),
                textSizeArr[textSizeType]
            )
        )

        // The dark flag maps to position 1 of themeArr and the light case to 0. For example, a
        // widget set to dark shows themeArr[1] as the theme subtitle.
        val themePosition = if (isDarkTheme) 1 else 0
        items.add(
            SettingItem(
                SettingAction.CHANGE_THEME.toString(),
                context.getString(R.string.text_theme),
                themeArr[themePosition]
            )
        )
    }

    override fun onDestroy() {}

    override fun getCount(): Int {
        return items.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        val listItemLayout =
            if (isDarkTheme) R.layout.widget_settings_frame_one_note_widget_list_item_dark
            else R.layout.widget_settings_frame_one_note_widget_list_item_light
        val remoteViews = RemoteViews(context.packageName, listItemLayout)
        val item = items[position]
        remoteViews.setTextViewText(R.id.tv_text, item.text)
        remoteViews.setTextViewText(R.id.tv_subtext, item.subtext)
        // The row's container is bound to this widget id and the row's action string, which is the
        // SettingAction name stored when the row was built.
        remoteViews.bindListClickReturnResult(R.id.ll_container,
            appWidgetId, item.action
        )
        return remoteViews
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    /**
     * Two view types, matching the dark and light list-item layouts that getViewAt chooses
     * between.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Ids are just positions, and hasStableIds reports false, because the rows are rebuilt from
     * scratch on every refresh.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    private data class SettingItem(val action: String, val text: String, val subtext: String)
}
