/*
 * Draws the quick-note widget and reacts to its broadcasts. Each redraw registers the widget,
 * binds the logo, the eight create buttons and the settings button, hides the create buttons whose
 * per-widget flags are off, applies the theme, then pushes the views in one call. onReceiveResult
 * redraws every placed quick-note widget on either refresh action and hands any other tagged
 * broadcast to the shared button handler without a redraw. removeWidget deletes the registration,
 * the theme and the eight button flags that drawing reads.
 */
package co.lorretia.nimbusnote.widgets.controllers

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.extensions.bindButtonClick
import co.lorretia.nimbusnote.extensions.changeViewTransparency
import co.lorretia.nimbusnote.extensions.changeViewVisibility
import co.lorretia.nimbusnote.extensions.handleReceiveButtonClick
import co.lorretia.nimbusnote.widgets.QuickNoteWidget
import co.lorretia.nimbusnote.widgets.commons.WidgetAction
import co.lorretia.nimbusnote.widgets.commons.WidgetActionHandler
import co.lorretia.nimbusnote.widgets.commons.Widgets
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.AppConf
import com.bvblogic.nimbusnote.R

/**
 * The quick-note widget: a row of create buttons, each broadcasting its WidgetAction back to the
 * provider, which hands it to WidgetActionHandler. Which buttons show and the theme are chosen per
 * widget in the quick-note widget settings.
 */
fun QuickNoteWidget.updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
) {
    val views = RemoteViews(context.packageName, R.layout.widget_quick_create_note)
    // The widget keeps the workspace that was current when it was placed.
    val wsLocalId = DaoProvider.getWorkSpaceDao()?.current?.localId ?: ""
    // An empty id is registered when no workspace is current.
    AppConf.get().addAppWidget(appWidgetId, wsLocalId, Widgets.QUICK_NOTE)

    val c = javaClass
    bindButtonClick(views, WidgetAction.OPEN_NIMBUS, R.id.btn_logo_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.CREATE_SIMPLE_NOTE, R.id.btn_create_simple_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.CREATE_PHOTO_NOTE, R.id.btn_create_photo_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.CREATE_TODO_NOTE, R.id.btn_create_todo_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.CREATE_AUDIO_NOTE, R.id.btn_create_voice_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.CREATE_VIDEO_NOTE, R.id.btn_create_video_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.CREATE_PAINT_NOTE, R.id.btn_create_paint_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.CREATE_TIME_REMINDER_NOTE, R.id.btn_create_time_reminder_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.CREATE_PLACE_REMINDER_NOTE, R.id.btn_create_place_reminder_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.OPEN_SETTINGS_FRAME, R.id.btn_settings_widget, context, appWidgetId, c)

    // Visibility is set after binding, so a hidden button keeps its click binding but cannot be
    // tapped while it is gone.
    hideNotUsedViews(views, appWidgetId)

    val isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
    // No stored transparency is read here; every quick-note widget gets the fixed value 100 and
    // only the theme varies.
    changeViewTransparency(views, R.id.ll_container_quick_note_widget, 100, isDarkTheme)

    appWidgetManager.updateAppWidget(appWidgetId, views)
}

/**
 * Only the eight create buttons depend on settings; the logo and settings button are never hidden
 * here.
 */
private fun hideNotUsedViews(views: RemoteViews, appWidgetId: Int) {
    val conf = AppConf.get()
    // Maps a setting flag to VISIBLE or GONE, so a turned-off button takes no space in the row.
    fun show(isShow: Boolean) = if (isShow) View.VISIBLE else View.GONE

    changeViewVisibility(views, R.id.btn_create_simple_note_widget, show(conf.isNeedShowNoteWidgetItemText(appWidgetId)))
    changeViewVisibility(views, R.id.btn_create_photo_note_widget, show(conf.isNeedShowNoteWidgetItemCamera(appWidgetId)))
    changeViewVisibility(views, R.id.btn_create_todo_note_widget, show(conf.isNeedShowNoteWidgetItemTodo(appWidgetId)))
    changeViewVisibility(views, R.id.btn_create_voice_note_widget, show(conf.isNeedShowNoteWidgetItemAudio(appWidgetId)))
    changeViewVisibility(views, R.id.btn_create_video_note_widget, show(conf.isNeedShowNoteWidgetItemVideo(appWidgetId)))
    changeViewVisibility(views, R.id.btn_create_paint_note_widget, show(conf.isNeedShowNoteWidgetItemPainter(appWidgetId)))
    changeViewVisibility(views, R.id.btn_create_time_reminder_note_widget, show(conf.isNeedShowNoteWidgetItemTimeReminder(appWidgetId)))
    changeViewVisibility(views, R.id.btn_create_place_reminder_note_widget, show(conf.isNeedShowNoteWidgetItemPlaceReminder(appWidgetId)))
}

fun QuickNoteWidget.onReceiveResult(context: Context, intent: Intent?) {
    if (intent == null) return
    val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    if (intent.action == QuickNoteWidget.UPDATE_WIDGET || intent.action == WidgetAction.UPDATE_ALL_WIDGET) {
        // Every placed quick-note widget is redrawn, whichever id the broadcast names.
        val appWidgetManager = AppWidgetManager.getInstance(context)
        for (id in appWidgetManager.getAppWidgetIds(ComponentName(context, javaClass))) {
            updateAppWidget(context, appWidgetManager, id)
        }
    } else if (intent.getStringExtra(WidgetActionHandler.WIDGET_ACTION_ARG) != null) {
        // Button clicks are passed on with the id as read, which may be INVALID_APPWIDGET_ID, and
        // this widget is not redrawn afterwards.
        handleReceiveButtonClick(true, context, intent, appWidgetId)
    }
}

/**
 * Clears the per-widget keys this file reads: the registration, the theme flag and the eight
 * button flags.
 */
fun QuickNoteWidget.removeWidget(appWidgetId: Int) {
    AppConf.get().run {
        deleteAppWidget(appWidgetId)
        removeWidgetDarkTheme(appWidgetId)
        removeShowNoteWidgetItemText(appWidgetId)
        removeShowNoteWidgetItemTodo(appWidgetId)
        removeShowNoteWidgetItemCamera(appWidgetId)
        removeShowNoteWidgetItemAudio(appWidgetId)
        removeShowNoteWidgetItemVideo(appWidgetId)
        removeShowNoteWidgetItemPainter(appWidgetId)
        removeShowNoteWidgetItemTimeReminder(appWidgetId)
        removeShowNoteWidgetItemPlaceReminder(appWidgetId)
    }
}
