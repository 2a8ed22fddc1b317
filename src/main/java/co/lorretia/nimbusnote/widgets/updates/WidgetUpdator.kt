/*
 * Turns requests to refresh home-screen note widgets into explicit broadcasts to the three widget
 * providers. Callers pass an app widget id, plus a note's global id when selecting a note. Each
 * method builds one Intent aimed at one provider class, with that provider's action and the ids as
 * extras. The methods keep no state and can be called in any order, and updateAllWidgets sends one
 * shared action to every provider.
 */
package co.lorretia.nimbusnote.widgets.updates

import android.appwidget.AppWidgetManager
import android.content.Intent

import co.lorretia.nimbusnote.widgets.NotesListWidget
import co.lorretia.nimbusnote.widgets.OneNoteWidget
import co.lorretia.nimbusnote.widgets.QuickNoteWidget
import co.lorretia.nimbusnote.widgets.commons.WidgetAction
import co.lorretia.nimbusnote.widgets.commons.WidgetActionHandler

import co.lorretia.note.app.App

/**
 * Each call sends a broadcast on the application context, so it works from code that holds no
 * Activity or Context. The receiver does the redraw later, not before the call returns. Each
 * broadcast names its widget provider, since Android hands a manifest receiver no broadcast that
 * names none.
 */
class WidgetUpdater {

    companion object {

        fun updateQuickWidget(appWidgetId: Int){
            val updateIntent = Intent(App.getGlobalAppContext(), QuickNoteWidget::class.java).apply {
                action = QuickNoteWidget.UPDATE_WIDGET
                // The id is stored under the platform's standard app widget id key, so the
                // receiver reads it as it would from a framework widget intent.
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            App.getGlobalAppContext().sendBroadcast(updateIntent)
        }

        fun updateOneNoteWidget(appWidgetId: Int){
            val updateIntent = Intent(App.getGlobalAppContext(), OneNoteWidget::class.java).apply {
                action = OneNoteWidget.UPDATE_WIDGET
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            App.getGlobalAppContext().sendBroadcast(updateIntent)
        }

        fun updateNotesListWidget(appWidgetId: Int){
            val updateIntent = Intent(App.getGlobalAppContext(), NotesListWidget::class.java).apply {
                action = NotesListWidget.UPDATE_WIDGET
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            App.getGlobalAppContext().sendBroadcast(updateIntent)
        }

        fun updateOneNoteWidgetSelectNote(appWidgetId: Int, noteGlobalId: String){
            val updateIntent = Intent(App.getGlobalAppContext(), OneNoteWidget::class.java).apply {
                action = OneNoteWidget.UPDATE_WIDGET_SELECT_NOTE
                // The enum's name is stored as a String, so renaming the constant changes the
                // value the receiver gets.
                putExtra(WidgetActionHandler.WIDGET_ACTION_ARG, WidgetAction.ON_NOTES_FRAME_LIST_CLICK_SELECT_NOTE.name)
                putExtra(WidgetActionHandler.EXTRA_ARG, noteGlobalId)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            App.getGlobalAppContext().sendBroadcast(updateIntent)
        }

        fun updateNotesListWidgetSelectNote(appWidgetId: Int, noteGlobalId: String){
            val updateIntent = Intent(App.getGlobalAppContext(), NotesListWidget::class.java).apply {
                action = NotesListWidget.UPDATE_WIDGET
                putExtra(WidgetActionHandler.WIDGET_ACTION_ARG, WidgetAction.ON_NOTES_FRAME_LIST_CLICK_SELECT_NOTE.name)
                putExtra(WidgetActionHandler.EXTRA_ARG, noteGlobalId)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            App.getGlobalAppContext().sendBroadcast(updateIntent)
        }

        @JvmStatic
        fun updateAllWidgets(){
            val context = App.getGlobalAppContext()
            // Each setClass Intent reaches only one receiver class, so one broadcast is sent per
            // provider. A class left out of this list gets no refresh. No widget id is attached
            // here.
            for (provider in listOf(NotesListWidget::class.java, QuickNoteWidget::class.java, OneNoteWidget::class.java)) {
                context.sendBroadcast(Intent(WidgetAction.UPDATE_ALL_WIDGET).setClass(context, provider))
            }
        }
    }
}
