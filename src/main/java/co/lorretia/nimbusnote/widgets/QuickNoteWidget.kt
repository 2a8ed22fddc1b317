/*
 * Quick-create widget provider that shares the updateAppWidget and onReceiveResult helpers with
 * the other widget and also forwards each removed instance id to removeWidget. The platform's base
 * onReceive dispatch reaches onUpdate and onDeleted before every broadcast, standard or custom, is
 * handed to onReceiveResult.
 */
package co.lorretia.nimbusnote.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import co.lorretia.nimbusnote.widgets.controllers.onReceiveResult
import co.lorretia.nimbusnote.widgets.controllers.removeWidget
import co.lorretia.nimbusnote.widgets.controllers.updateAppWidget

class QuickNoteWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        for (appWidgetId in appWidgetIds) {
            // Each removed id is handled on its own, so an empty array does nothing.
            removeWidget(appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // The intent is nullable here and is passed on unchanged, so onReceiveResult has to cope
        // with null.
        super.onReceive(context, intent)
        onReceiveResult(context, intent)
    }

    companion object {
        val UPDATE_WIDGET = "com.bvblogic.nimbusnote.widget.UPDATE_QUICK_CREATE_NOTE_WIDGET"
    }
}
