/*
 * Home-screen widget provider that refreshes each placed instance through the shared
 * updateAppWidget helper and, after the platform's own dispatch, passes every received broadcast
 * to onReceiveResult. Its companion holds two custom action strings.
 */
package co.lorretia.nimbusnote.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import co.lorretia.nimbusnote.widgets.controllers.onReceiveResult
import co.lorretia.nimbusnote.widgets.controllers.updateAppWidget

class OneNoteWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base call runs first and routes standard widget broadcasts to onUpdate, so
        // onReceiveResult sees each intent after any refresh it triggered.
        super.onReceive(context, intent)
        onReceiveResult(context, intent)
    }

    companion object {
        val UPDATE_WIDGET = "com.bvblogic.nimbusnote.widget.UPDATE_ONE_NOTE_WIDGET"
        val UPDATE_WIDGET_SELECT_NOTE = "com.bvblogic.nimbusnote.widget.UPDATE_ONE_NOTE_WIDGET_SELECT_NOTE"
    }
}
