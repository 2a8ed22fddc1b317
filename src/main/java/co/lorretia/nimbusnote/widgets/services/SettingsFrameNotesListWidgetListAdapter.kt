/*
 * Lists a widget's own settings as clickable rows in a RemoteViewsFactory for the widget id in the
 * creating intent. Each onDataSetChanged rebuilds exactly two rows from AppConf: transparency and
 * theme. getViewAt styles every row with the dark or light layout. Each row binds a click result
 * to its SettingAction name.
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
import co.lorretia.note.utils.AppConf

class SettingsFrameNotesListWidgetListAdapter(private val context: Context, intent: Intent)
    : RemoteViewsService.RemoteViewsFactory {
    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    /**
     * Rebuilt from scratch on every refresh and empty until the first one, so getCount is 0 before
     * then.
     */
    private var items: ArrayList<SettingItem> = ArrayList()
    /**
     * onDataSetChanged indexes this with 1 when the widget is dark and 0 otherwise, so the array
     * needs at least two entries.
     */
    private val themeArr: Array<String> = App.resources().getStringArray(R.array.text_themes_arr)
    private var isDarkTheme = false

    override fun onCreate() {
    }

    override fun onDataSetChanged() {
        val appConf = AppConf.get()
        isDarkTheme = appConf.isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())

        items.clear()
        // The subtext is the stored transparency with a percent sign added, e.g. 70 becomes "70%".
        items.add(SettingItem(SettingAction.VISIBILITY_CONTROL.toString(), context.getString(R.string.text_transparency_of_widget), appConf.getWidgetTransparency(appWidgetId).toString() + "%"))
        val theme = if (isDarkTheme) 1 else 0
        items.add(SettingItem(SettingAction.CHANGE_THEME.toString(), context.getString(R.string.text_theme), themeArr[theme]))
    }

    override fun onDestroy() {

    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getViewAt(i: Int): RemoteViews {
        val item = RemoteViews(context.packageName,
                if (isDarkTheme)
                    R.layout.widget_settings_frame_one_note_widget_list_item_dark
                else
                    R.layout.widget_settings_frame_one_note_widget_list_item_light
        )
        val settingItem = items[i]
        item.setTextViewText(R.id.tv_text, settingItem.text)
        item.setTextViewText(R.id.tv_subtext, settingItem.subtext)

        // The click result carries the setting's action name, such as SettingAction.CHANGE_THEME
        // as a string.
        item.bindListClickReturnResult(R.id.list_item_container, appWidgetId, settingItem.action)
        return item
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    override fun getViewTypeCount(): Int {
        // Two layouts, dark and light, both used by getViewAt.
        return 2
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * action is the SettingAction name sent on click, and text and subtext fill tv_text and
     * tv_subtext.
     */
    private data class SettingItem(val action: String, val text: String, val subtext: String)
}
