/*
 * Builds the settings list for the notes-list widget: a transparency row followed by a theme row.
 * onDataSetChanged rebuilds items from AppConf for this widget id. getViewAt renders each item
 * with a light or dark layout and binds a click that carries the item's SettingAction name.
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
import co.lorretia.note.utils.AppConf

import com.selvotro.cropper.R

class SettingsFrameNotesListWidgetListAdapter(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    /**
     * action holds the SettingAction name passed to the click binding. text and subtext fill the
     * two text views of the row.
     */
    private data class SettingItem(
            val action: String,
            val text: String,
            val subtext: String
    )

    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    /**
     * Loaded once, at construction. Only indexes 0 and 1 are read.
     */
    private val themeArr: Array<String> = App.resources().getStringArray(R.array.text_themes_arr)
    private var items = ArrayList<SettingItem>()
    private var isDarkTheme: Boolean = false

    override fun onCreate() {

    }

    override fun onDataSetChanged() {
        val appConf = AppConf.get()
        isDarkTheme = appConf.isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
        // Clearing first stops repeated reloads from adding duplicate rows, so the count stays at
        // two.
        items.clear()

        var action: String = SettingAction.VISIBILITY_CONTROL.toString()
        var text = context.getString(R.string.text_transparency_of_widget)
        // A stored transparency of 40 is shown as "40%".
        var subtext = "${appConf.getWidgetTransparency(appWidgetId)}%"
        items.add(SettingItem(action, text, subtext))

        // themeArr holds the light theme first, then the dark one
        val index = if (isDarkTheme) 1 else 0
        action = SettingAction.CHANGE_THEME.toString()
        text = context.getString(R.string.text_theme)
        subtext = themeArr[index]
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

    override fun getViewTypeCount(): Int {
        // Two view types: the light and dark row layouts.
        return 2
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

}
