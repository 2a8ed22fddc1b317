/*
 * Android app widget provider that forwards lifecycle callbacks to controller functions. Each id
 * in an update batch is redrawn through updateAppWidget. Each deleted id goes to removeWidget
 * after the base class handles the deletion. Every broadcast then reaches onReceiveResult.
 */
package co.lorretia.nimbusnote.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent

import co.lorretia.nimbusnote.widgets.controllers.onReceiveResult
import co.lorretia.nimbusnote.widgets.controllers.removeWidget
import co.lorretia.nimbusnote.widgets.controllers.updateAppWidget

class NotesListWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (widgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, widgetId)
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)

        for (widgetId in appWidgetIds) {
            removeWidget(widgetId)
        }
    }

    override fun onReceive(context: Context, intentReceive: Intent?) {
        // The base call runs first, so for standard widget broadcasts onUpdate or onDeleted has
        // already finished before onReceiveResult sees the same intent.
        super.onReceive(context, intentReceive)
        onReceiveResult(context, intentReceive)
    }

    companion object {
        /**
         * Intent action name kept as a constant on the provider class.
         */
        val UPDATE_WIDGET = "com.bvblogic.nimbusnote.widget.UPDATE_NOTES_LIST_WIDGET"
    }
}
