/*
 * Drives a widget that shows one chosen note, moving between six frames: the note, its to-dos,
 * settings, a folder list, that folder's notes, and a passcode frame. The visible frame, the
 * chosen note and the chosen folder live in AppConf keyed by widget id, and every tap takes the
 * same path. onReceiveResult passes the tap to handleClickEvent, which changes that stored state
 * or opens a bridge screen. updateAppWidget then rebuilds the whole RemoteViews, checks the note,
 * binds all five lists and shows the stored frame. A refresh broadcast skips click handling and
 * redraws every placed widget of this kind.
 */
package co.lorretia.nimbusnote.widgets.controllers

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat
import co.lorretia.nimbusnote.extensions.bindButtonClick
import co.lorretia.nimbusnote.extensions.bindList
import co.lorretia.nimbusnote.extensions.bindListClick
import co.lorretia.nimbusnote.extensions.changeViewTransparency
import co.lorretia.nimbusnote.extensions.changeViewVisibility
import co.lorretia.nimbusnote.extensions.handleReceiveButtonClick
import co.lorretia.nimbusnote.extensions.notifyDataInListView
import co.lorretia.nimbusnote.extensions.setText
import co.lorretia.nimbusnote.widgets.OneNoteWidget
import co.lorretia.nimbusnote.widgets.commons.SettingAction
import co.lorretia.nimbusnote.widgets.commons.WidgetAction
import co.lorretia.nimbusnote.widgets.commons.WidgetActionHandler
import co.lorretia.nimbusnote.widgets.commons.Widgets
import co.lorretia.nimbusnote.widgets.services.FoldersFrameRemoteViewsService
import co.lorretia.nimbusnote.widgets.services.NoteTabFrameOneNoteWidgetRemoteViewsService
import co.lorretia.nimbusnote.widgets.services.NotesFrameOneNoteWidgetRemoteViewsService
import co.lorretia.nimbusnote.widgets.services.SettingsFrameOneNoteWidgetRemoteViewsService
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater
import co.lorretia.note.activity.OneNoteWidgetAccessPasswordActivity
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.service.TodosListRemoteViewService
import co.lorretia.note.utils.AppConf
import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.NimbusSDK

/**
 * Frame codes of the one-note widget, stored per widget through AppConf. A newly placed widget
 * opens on its settings, where a note is chosen.
 */
private const val ONE_NOTE_FRAME = 1
private const val TODOS_FRAME = 2
private const val SETTINGS_FRAME = 3
private const val FOLDERS_FRAME = 4
private const val NOTES_FRAME = 5
private const val PASSCODE_FRAME = 6

/**
 * Index of the to-dos tab in one_widget_tab_arr; the default tab setting names which of the two
 * tabs a chosen note opens on.
 */
private const val DEFAULT_TAB_TODOS = 1

/**
 * Uses the workspace stored for this widget, not the app's current one; the DAO may be null, and
 * getNoteObj then yields a null note.
 */
private fun getNoteObjDao(appWidgetId: Int): NoteObjDao? {
    return DaoProvider.getNoteObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId))
}

private fun getNoteObj(appWidgetId: Int, noteGlobalId: String?): NoteObj? {
    return getNoteObjDao(appWidgetId)?.getUserModel(noteGlobalId)
}

private fun setCurrentFrame(frame: Int, appWidgetId: Int) {
    AppConf.get().setCurrentVisibleFrameInWidget(appWidgetId, frame)
}

/**
 * SETTINGS_FRAME is the fallback when nothing has been stored for this id.
 */
private fun getCurrentFrame(appWidgetId: Int): Int {
    return AppConf.get().getCurrentVisibleFrameInOneNoteWidget(appWidgetId, SETTINGS_FRAME)
}

/**
 * Only a stored value of 1 selects the to-dos; any other value gives the note tab.
 */
private fun getDefaultTabFrame(appWidgetId: Int): Int {
    return if (AppConf.get().getWidgetDefaultTab(appWidgetId) == DEFAULT_TAB_TODOS) TODOS_FRAME else ONE_NOTE_FRAME
}

fun OneNoteWidget.updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
) {
    val views = RemoteViews(context.packageName, R.layout.widget_one_note)
    // With no current workspace, the widget is registered under an empty workspace id.
    val wsLocalId = DaoProvider.getWorkSpaceDao()?.current?.localId ?: ""
    AppConf.get().addAppWidget(appWidgetId, wsLocalId, Widgets.ONE_NOTE)
    val isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
    val transparencyValue = AppConf.get().getWidgetTransparency(appWidgetId)

    // A chosen note that is gone, trashed or another account's is dropped, and the widget asks
    // for a note again.
    val note = getNoteObj(appWidgetId, AppConf.get().getNoteInWidget(appWidgetId))
    // Any of the three cases clears the stored note. A widget showing the note or its to-dos is
    // moved to settings, while the folders and notes frames are left as they are.
    if (note == null || note.isInTrash || note.uniqueUserName != NimbusSDK.getAccountManager().uniqueUserName) {
        AppConf.get().removeNoteInWidget(appWidgetId)
        val frame = getCurrentFrame(appWidgetId)
        if (frame == ONE_NOTE_FRAME || frame == TODOS_FRAME) {
            setCurrentFrame(SETTINGS_FRAME, appWidgetId)
        }
    }
    // Example: a note with 3 to-dos gives the title with " (3)" appended; a missing note or a
    // count of 0 leaves the plain title.
    val todosTitle = if (note != null && note.todoCount > 0)
        context.getString(R.string.text_todos_one_note_widget) + " (" + note.todoCount + ")"
    else context.getString(R.string.text_todos_one_note_widget)

    val c = javaClass

    //note tab
    bindButtonClick(views, WidgetAction.OPEN_NIMBUS, R.id.ic_home_note_actionbar_one_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.OPEN_TODO_TAB, R.id.ll_todo_tab_note_fragment_one_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.OPEN_SETTINGS_FRAME, R.id.ic_menu_item_1_actionbar_note_fragment_one_note_widget, context, appWidgetId, c)
    // Both tab strips carry the same to-do title, so the count reads the same on either tab.
    setText(views, R.id.tv_todo_tab_note_fragment_one_note_widget, todosTitle)
    // Each list gets its rows from its own RemoteViewsService, bound to this widget id.
    bindList(views, R.id.lv_note_content_one_note_widget, context, appWidgetId, NoteTabFrameOneNoteWidgetRemoteViewsService::class.java)
    bindListClick(views, WidgetAction.ON_NOTE_TAB_LIST_CLICK, R.id.lv_note_content_one_note_widget, context, c)

    //todos tab
    bindButtonClick(views, WidgetAction.OPEN_NIMBUS, R.id.ic_home_todos_one_note_actionbar_one_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.OPEN_NOTE_TAB, R.id.ll_note_tab_todos_fragment_one_note_widget, context, appWidgetId, c)
    bindButtonClick(views, WidgetAction.OPEN_SETTINGS_FRAME, R.id.ic_menu_item_1_actionbar_todos_fragment_one_note_widget, context, appWidgetId, c)
    setText(views, R.id.tv_todo_tab_todos_fragment_one_note_widget, todosTitle)
    bindList(views, R.id.lv_todos_one_note_widget, context, appWidgetId, TodosListRemoteViewService::class.java)
    bindListClick(views, WidgetAction.ON_TODO_FRAME_LIST_CLICK, R.id.lv_todos_one_note_widget, context, c)

    //settings
    bindButtonClick(views, WidgetAction.ON_SETTINGS_BACK_ARROW, R.id.ic_home_settings_actionbar_one_note_widget, context, appWidgetId, c)
    bindList(views, R.id.lv_settings_one_note_widget, context, appWidgetId, SettingsFrameOneNoteWidgetRemoteViewsService::class.java)
    bindListClick(views, WidgetAction.ON_SETTINGS_FRAME_LIST_CLICK, R.id.lv_settings_one_note_widget, context, c)

    //folders
    bindButtonClick(views, WidgetAction.ON_FOLDERS_FRAME_BACK_ARROW, R.id.ic_home_folders_actionbar_one_note_widget, context, appWidgetId, c)
    bindList(views, R.id.lv_folders_one_note_widget, context, appWidgetId, FoldersFrameRemoteViewsService::class.java)
    bindListClick(views, WidgetAction.ON_FOLDERS_FRAME_LIST_CLICK, R.id.lv_folders_one_note_widget, context, c)

    //notes of the chosen folder
    bindButtonClick(views, WidgetAction.ON_NOTES_FRAME_BACK_ARROW, R.id.ic_home_notes_actionbar_one_note_widget, context, appWidgetId, c)
    bindList(views, R.id.lv_notes_one_note_widget, context, appWidgetId, NotesFrameOneNoteWidgetRemoteViewsService::class.java)
    bindListClick(views, WidgetAction.ON_NOTES_FRAME_LIST_CLICK, R.id.lv_notes_one_note_widget, context, c)

    // Every list reloads on a redraw, so a changed note, folder or setting shows at once.
    for (listId in intArrayOf(R.id.lv_note_content_one_note_widget, R.id.lv_todos_one_note_widget,
            R.id.lv_settings_one_note_widget, R.id.lv_folders_one_note_widget, R.id.lv_notes_one_note_widget)) {
        appWidgetManager.notifyDataInListView(listId, appWidgetId)
    }

    //protected frame
    initPasscodeFrame(views, context, appWidgetId, c, isDarkTheme)

    // Must run after the note check above, because it reads the frame that check may have reset.
    // None of these changes reaches the screen until the single updateAppWidget call that follows.
    showCurrentFrame(views, appWidgetId, transparencyValue, isDarkTheme)
    appWidgetManager.updateAppWidget(appWidgetId, views)
}

/**
 * Shows exactly one frame container and hides the rest, and applies the transparency setting only
 * to the visible frame's background. A stored code outside these six frames leaves all of them
 * hidden.
 */
private fun showCurrentFrame(views: RemoteViews, appWidgetId: Int, transparencyValue: Int, isDarkTheme: Boolean) {
    // frame code -> (frame container, its background)
    val frames = mapOf(
            ONE_NOTE_FRAME to Pair(R.id.ll_container_note_fragment_one_note_widget, R.id.rl_one_note_content_container),
            TODOS_FRAME to Pair(R.id.ll_container_todos_fragment_one_note_widget, R.id.rl_todos_container_one_note_widget),
            SETTINGS_FRAME to Pair(R.id.ll_container_settings_fragment_one_note_widget, R.id.rl_settings_container_one_note_widget),
            FOLDERS_FRAME to Pair(R.id.ll_container_folders_fragment_one_note_widget, R.id.rl_folders_container_one_note_widget),
            NOTES_FRAME to Pair(R.id.ll_container_notes_fragment_one_note_widget, R.id.rl_notes_container_one_note_widget),
            PASSCODE_FRAME to if (isDarkTheme) Pair(R.id.ll_container_widget_passcode_dark, R.id.ll_passcode_container_widget_dark)
                    else Pair(R.id.ll_container_widget_passcode_light, R.id.ll_passcode_container_widget_light)
    )
    // The map holds only the active theme's passcode container, so the loop never reaches the
    // other theme's container and it is hidden here instead.
    changeViewVisibility(views, if (isDarkTheme) R.id.ll_container_widget_passcode_light else R.id.ll_container_widget_passcode_dark, View.GONE)
    // As on the notes-list widget, the app lock with notes hidden on widgets shows only the protected frame.
    val current = if (AppProtectionUtilsCompat.isShowNotesInWidgetIfAppProtectByPasscode()) PASSCODE_FRAME else getCurrentFrame(appWidgetId)
    for ((frame, ids) in frames) {
        changeViewVisibility(views, ids.first, if (frame == current) View.VISIBLE else View.GONE)
        if (frame == current) {
            changeViewTransparency(views, ids.second, transparencyValue, isDarkTheme)
        }
    }
}

fun OneNoteWidget.onReceiveResult(context: Context, intent: Intent) {
    val appWidgetManager = AppWidgetManager.getInstance(context)
    val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    // A full refresh redraws each placed one-note widget and returns before any click handling.
    if (intent.action == WidgetAction.UPDATE_ALL_WIDGET) {
        for (id in appWidgetManager.getAppWidgetIds(ComponentName(context, javaClass))) {
            updateAppWidget(context, appWidgetManager, id)
        }
        return
    }
    if (intent.getStringExtra(WidgetActionHandler.WIDGET_ACTION_ARG) != null) {
        // Click handlers only change stored state; the redraw below shows it.
        handleClickEvent(context, intent, appWidgetId)
    }
    // Click handling runs even for INVALID_APPWIDGET_ID, the fallback when the broadcast carries
    // no id, but only a valid id is redrawn.
    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        updateAppWidget(context, appWidgetManager, appWidgetId)
    }
}

/**
 * The action extra must hold an exact WidgetAction constant name, since valueOf throws for
 * anything else. Each branch either stores a new frame or selection in AppConf or opens a bridge
 * screen or activity. Actions not listed here, such as opening the app or creating notes, go to
 * the shared button handler.
 */
private fun handleClickEvent(context: Context, intent: Intent, appWidgetId: Int) {
    when (WidgetAction.valueOf(intent.getStringExtra(WidgetActionHandler.WIDGET_ACTION_ARG)!!)) {
        WidgetAction.OPEN_NOTE_TAB -> setCurrentFrame(ONE_NOTE_FRAME, appWidgetId)
        WidgetAction.OPEN_TODO_TAB -> setCurrentFrame(TODOS_FRAME, appWidgetId)
        WidgetAction.OPEN_SETTINGS_FRAME -> setCurrentFrame(SETTINGS_FRAME, appWidgetId)
        WidgetAction.OPEN_FOLDERS_FRAME -> setCurrentFrame(FOLDERS_FRAME, appWidgetId)
        // The back arrows step from notes to folders to settings, one frame at a time.
        WidgetAction.ON_FOLDERS_FRAME_BACK_ARROW -> setCurrentFrame(SETTINGS_FRAME, appWidgetId)
        WidgetAction.ON_NOTES_FRAME_BACK_ARROW -> setCurrentFrame(FOLDERS_FRAME, appWidgetId)
        WidgetAction.ON_SETTINGS_BACK_ARROW -> {
            // Without a chosen note there is nothing to go back to: the settings stay.
            if (AppConf.get().getNoteInWidget(appWidgetId) == null) {
                Toast.makeText(context, context.getString(R.string.text_select_note), Toast.LENGTH_LONG).show()
            } else {
                setCurrentFrame(getDefaultTabFrame(appWidgetId), appWidgetId)
            }
        }
        // The row's first string is the folder id. "ALL_NOTES" is accepted without a lookup, any
        // other id must exist in the widget's workspace, and a missing or unknown id clears the
        // stored folder. The notes frame opens either way.
        WidgetAction.ON_FOLDERS_FRAME_LIST_CLICK -> {
            val folderGlobalId = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG)?.get(0)
            val folderObjDao = DaoProvider.getFolderObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId))
            if ("ALL_NOTES" == folderGlobalId || folderGlobalId != null && folderObjDao?.getUserModel(folderGlobalId) != null) {
                AppConf.get().setFolderInWidget(appWidgetId, folderGlobalId)
            } else {
                AppConf.get().removeFolderInWidget(appWidgetId)
            }
            setCurrentFrame(NOTES_FRAME, appWidgetId)
        }
        WidgetAction.ON_NOTES_FRAME_LIST_CLICK -> {
            // Without extras or a known note, the tap is dropped and the frame stays; the redraw
            // in onReceiveResult still runs.
            val params = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG) ?: return
            val noteGlobalId = params[0]
            val note = getNoteObj(appWidgetId, noteGlobalId) ?: return
            if (!note.isDownloaded) {
                // The bridge downloads it and then selects it with an UPDATE_WIDGET_SELECT_NOTE
                // broadcast.
                OpenFragmentManager.openWidgetBridgeForDownloadNote(context, appWidgetId, noteGlobalId)
            } else {
                AppConf.get().setNoteForWidget(appWidgetId, noteGlobalId)
                // A tap on the to-do count opens the to-dos whatever the default tab.
                setCurrentFrame(if (params.size > 1) TODOS_FRAME else getDefaultTabFrame(appWidgetId), appWidgetId)
            }
        }
        // This broadcast carries the note id as a single string rather than a list, and it selects
        // the note without checking whether it is downloaded.
        WidgetAction.ON_NOTES_FRAME_LIST_CLICK_SELECT_NOTE -> {
            val noteGlobalId = intent.getStringExtra(WidgetActionHandler.EXTRA_ARG)
            if (noteGlobalId != null && getNoteObj(appWidgetId, noteGlobalId) != null) {
                AppConf.get().setNoteForWidget(appWidgetId, noteGlobalId)
                setCurrentFrame(getDefaultTabFrame(appWidgetId), appWidgetId)
            }
        }
        // Opening the note in the editor goes through a bridge, and the widget's frame does not
        // change.
        WidgetAction.ON_NOTE_TAB_LIST_CLICK -> {
            val noteGlobalId = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG)?.get(0)
            if (noteGlobalId != null) {
                OpenFragmentManager.openWidgetBridgeForOpenInEditor(context, noteGlobalId, appWidgetId)
            }
        }
        WidgetAction.ON_TODO_FRAME_LIST_CLICK -> {
            val params = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG) ?: return
            // The row carries the to-do id first and its note's id second.
            val todoGlobalId = params[0]
            val noteGlobalId = params[1]
            val todoObjDao = DaoProvider.getTodoObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId)) ?: return
            // The active count is read inside the toggle's callback, so it reflects the new state.
            // All widgets are redrawn only after the note has been updated with that count.
            todoObjDao.invertTodoState(todoGlobalId) {
                val todosCount = todoObjDao.getNoteActiveTodoCount(noteGlobalId)
                getNoteObjDao(appWidgetId)?.updateNoteFromTodoTabOneNoteWidget(noteGlobalId, todosCount) {
                    WidgetUpdater.updateAllWidgets()
                }
            }
        }
        WidgetAction.ON_SETTINGS_FRAME_LIST_CLICK -> {
            val settingName = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG)?.get(0) ?: return
            // The row's first string must be an exact SettingAction name, as valueOf throws
            // otherwise.
            when (SettingAction.valueOf(settingName)) {
                SettingAction.SELECT_NOTE -> {
                    // Behind a passcode the notes are listed only once the code is entered.
                    if (AppProtectionUtilsCompat.isAppProtectedByPasscode()) {
                        context.startActivity(OneNoteWidgetAccessPasswordActivity.getStartIntent(context, appWidgetId))
                    } else {
                        setCurrentFrame(FOLDERS_FRAME, appWidgetId)
                    }
                }
                // Each remaining setting opens a bridge screen that edits the value for this
                // widget id; only the transparency screen is also given the incoming intent.
                SettingAction.VISIBILITY_CONTROL -> OpenFragmentManager.openWidgetBridgeForChangeTransparency(context, intent, appWidgetId)
                SettingAction.TEXT_SIZE -> OpenFragmentManager.openWidgetBridgeForChangeTextSize(context, appWidgetId)
                SettingAction.CHANGE_THEME -> OpenFragmentManager.openWidgetBridgeForChangeTheme(context, appWidgetId)
                SettingAction.DEFAULT_TAB -> OpenFragmentManager.openWidgetBridgeForChangeDefaultTab(context, appWidgetId)
            }
        }
        else -> handleReceiveButtonClick(true, context, intent, appWidgetId)
    }
}
