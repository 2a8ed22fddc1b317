/*
 * Builds the settings list for the single-note widget, with five rows in a fixed order: selected
 * note, transparency, text size, theme and default tab. onDataSetChanged reads this widget's
 * values from AppConf, looks up the chosen note through the workspace DAO to show its title, and
 * rebuilds items. getViewAt renders an item with the light or dark layout and binds a click
 * carrying its SettingAction name.
 */
package co.lorretia.nimbusnote.widgets.services.adapters

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.widgets.commons.SettingAction
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.utils.AppConf

import com.selvotro.cropper.R

class SettingsFrameOneNoteWidgetListAdapter(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    private data class SettingItem(
            val action: String,
            val text: String,
            val subtext: String
    )

    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    /**
     * The three label arrays are loaded once, at construction. Stored AppConf values index them
     * directly.
     */
    private val textSizeArr: Array<String> = App.resources().getStringArray(R.array.text_size_arr_one_note_widget)
    private val defaultTabArr: Array<String> = context.resources.getStringArray(R.array.one_widget_tab_arr)
    private val themeArr: Array<String> = App.resources().getStringArray(R.array.text_themes_arr)
    private var items = ArrayList<SettingItem>()
    private var isDarkTheme: Boolean = false

    override fun onCreate() {

    }

    private val noteObjDao: NoteObjDao?
        get() = DaoProvider.getNoteObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId))

    /**
     * Returns null when no DAO is available for the widget's workspace.
     */
    private fun getNoteObj(noteGlobalId: String?): NoteObj? {
        val noteObjDao = noteObjDao
        return noteObjDao?.get(noteGlobalId)

    }

    override fun onDataSetChanged() {
        val appConf = AppConf.get()
        isDarkTheme = appConf.isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
        val noteGlobalId = appConf.getNoteInWidget(appWidgetId)
        val note = getNoteObj(noteGlobalId)
        var selectNoteText = context.getString(R.string.text_select_note)
        var selectNoteSubtext = context.getString(R.string.text_none)
        // The note's title replaces the defaults only when an id is stored, the note exists and
        // isMaybeInTrash is false. A trashed note therefore shows the same "select note" and
        // "none" text as no note.
        if (!(noteGlobalId == null || note == null || note.isMaybeInTrash)) {
            selectNoteText = context.getString(R.string.text_selected_note);
            selectNoteSubtext = note.title;
        }
        // The list is cleared after the note lookup and rebuilt in full, so the count stays at
        // five across reloads.
        items.clear()

        var action = SettingAction.SELECT_NOTE.toString()
        var text = selectNoteText
        var subtext = selectNoteSubtext
        items.add(SettingItem(action, text, subtext))

        action = SettingAction.VISIBILITY_CONTROL.toString()
        text = context.getString(R.string.text_transparency_of_widget)
        subtext = "${appConf.getWidgetTransparency(appWidgetId)}%"
        items.add(SettingItem(action, text, subtext))

        // The stored text-size type is used directly as an index and must lie within textSizeArr.
        // For example, 1 selects the second label.
        var index = appConf.getWidgetTextSizeType(appWidgetId)
        action = SettingAction.TEXT_SIZE.toString()
        text = context.getString(R.string.text_size)
        subtext = textSizeArr[index]
        items.add(SettingItem(action, text, subtext))

        // themeArr holds the light theme first, then the dark one
        index = if (isDarkTheme) 1 else 0
        action = SettingAction.CHANGE_THEME.toString()
        text = context.getString(R.string.text_theme)
        subtext = themeArr[index]
        items.add(SettingItem(action, text, subtext))

        // The default tab is also a direct index. It must lie within defaultTabArr.
        index = appConf.getWidgetDefaultTab(appWidgetId)
        action = SettingAction.DEFAULT_TAB.toString()
        text = context.getString(R.string.one_widget_default_tab)
        subtext = defaultTabArr[index]
        items.add(SettingItem(action, text, subtext))
    }

    override fun onDestroy() {

    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * position must be a valid index into items. ArrayList throws for any other value.
     */
    override fun getViewAt(position: Int): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, if (isDarkTheme) com.bvblogic.nimbusnote.R.layout.widget_settings_frame_one_note_widget_list_item_dark else com.bvblogic.nimbusnote.R.layout.widget_settings_frame_one_note_widget_list_item_light)

        val item = items[position]
        remoteViews.setTextViewText(com.bvblogic.nimbusnote.R.id.tv_text, item.text)
        remoteViews.setTextViewText(com.bvblogic.nimbusnote.R.id.tv_subtext, item.subtext)
        remoteViews.bindListClickReturnResult(com.bvblogic.nimbusnote.R.id.ll_container_widget_list_adapter_item, appWidgetId, item.action)

        return remoteViews
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, com.bvblogic.nimbusnote.R.layout.widget_list_adapter_loading_item)
    }

    /**
     * Two view types: the light and dark row layouts.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Ids are positions, which matches hasStableIds returning false.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

}
