package co.lorretia.nimbusnote.widgets.controllers

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.nimbusnote.extensions.bindButtonClick
import co.lorretia.nimbusnote.extensions.bindList
import co.lorretia.nimbusnote.extensions.bindListClick
import co.lorretia.nimbusnote.extensions.changeViewTransparency
import co.lorretia.nimbusnote.extensions.changeViewVisibility
import co.lorretia.nimbusnote.extensions.handleReceiveButtonClick
import co.lorretia.nimbusnote.extensions.notifyDataInListView
import co.lorretia.nimbusnote.extensions.setText
import co.lorretia.nimbusnote.widgets.NotesListWidget
import co.lorretia.nimbusnote.widgets.commons.SettingAction
import co.lorretia.nimbusnote.widgets.commons.WidgetAction
import co.lorretia.nimbusnote.widgets.commons.WidgetActionHandler
import co.lorretia.nimbusnote.widgets.commons.Widgets
import co.lorretia.nimbusnote.widgets.services.FoldersFrameRemoteViewsService
import co.lorretia.nimbusnote.widgets.services.NotesListRemoteViewsService
import co.lorretia.nimbusnote.widgets.services.SettingsFrameNotesListWidgetRemoteViewsService
import co.lorretia.nimbusnote.widgets.services.WorkSpaceFrameRemoteViewsService
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.FolderObjDao
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.dao.TodoObjDao
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.service.TodosListRemoteViewService
import co.lorretia.note.utils.AppConf
import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.NimbusSDK

/**
 * Frame codes are stored per widget through setCurrentVisibleFrameInWidget and compared on every
 * update, so changing a value would make previously stored frames resolve to a different screen.
 */
private const val NOTES_FRAME = 1
private const val FOLDERS_FRAME = 2
private const val TODOS_FRAME = 3
private const val SETTINGS_FRAME = 4
private const val PASSCODE_FRAME = 5
private const val WORKSPACE_FRAME = 6

/**
 * Like the other DAO helpers below, this resolves the DAO for the workspace stored for this widget
 * rather than the app's current workspace, so each widget can browse its own workspace. It returns
 * null whenever DaoProvider does.
 */
private fun getNoteObjDao(appWidgetId: Int): NoteObjDao? {
    return DaoProvider.getNoteObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId))
}

/**
 * Null when the DAO is unavailable or has no note for the id.
 */
private fun getNoteObj(appWidgetId: Int, noteGlobalId: String?): NoteObj? {
    val noteObjDao = getNoteObjDao(appWidgetId)
    return noteObjDao?.getUserModel(noteGlobalId)
}

private fun getTodoObjDao(appWidgetId: Int): TodoObjDao? {
    return DaoProvider.getTodoObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId))
}

private fun getFolderObjDao(appWidgetId: Int): FolderObjDao? {
    return DaoProvider.getFolderObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId))
}

fun NotesListWidget.updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
) {
    val views = RemoteViews(context.packageName, R.layout.widget_notes_list)
    val wsLocalId = DaoProvider.getWorkSpaceDao()?.current?.localId ?: ""
    // Runs on every refresh, registering the widget in AppConf under the app's current workspace
    // and Widgets.NOTES_LIST before any per-widget setting is read.
    AppConf.get().addAppWidget(appWidgetId, wsLocalId, Widgets.NOTES_LIST)
    // The system theme from ThemeUtils is passed in with the widget id. The result picks the light
    // or dark placeholder views used below.
    val isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
    val transparencyValue = AppConf.get().getWidgetTransparency(appWidgetId)
    // Either PASSCODE_FRAME while passcode protection applies, or the frame stored for this
    // widget.
    val currentFragment = getCurrentFragment(appWidgetId)

    if (currentFragment == NOTES_FRAME) {

        val folderLocalId = AppConf.get().getFolderForWidget(appWidgetId)
        val folderObj = getFolderObjDao(appWidgetId)?.getUserModel(folderLocalId)

        // Accepts the ALL_NOTES pseudo-folder outright. Any other folder must exist in the
        // widget's workspace, must not be in trash, and must belong to the signed-in account.
        // Example: a folder moved to trash fails the second test, so the else branch resets the
        // widget to ALL_NOTES.
        if (folderLocalId != null && "ALL_NOTES" == folderLocalId || folderObj != null && !folderObj.isInTrash && folderObj.uniqueUserName == NimbusSDK.getAccountManager().uniqueUserName) {

            // Buttons and list adapters are bound first. iniHolders then picks the placeholder
            // (locked workspace or empty folder) that covers the notes list.
            initNotesListFrame(views, context, appWidgetId, javaClass)

            iniHolders(appWidgetId, isDarkTheme, views)

            changeViewTransparency(
                views,
                R.id.rl_notes_container_widget,
                transparencyValue,
                isDarkTheme
            )

            //notes list
            changeViewVisibility(views, R.id.ll_container_notes_list_frame_widget, View.VISIBLE)
            appWidgetManager.notifyDataInListView(R.id.lv_notes_widget, appWidgetId)

            //folders list
            changeViewVisibility(views, R.id.ll_container_folders_frame_widget, View.GONE)

            //workspace list
            changeViewVisibility(views, R.id.ll_container_workspace_frame_widget, View.GONE)

            //settings
            changeViewVisibility(views, R.id.ll_container_settings_frame_widget, View.GONE)

            //todo frame
            changeViewVisibility(views, R.id.ll_container_todo_frame_widget, View.GONE)
            changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_light, View.GONE)
            changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_dark, View.GONE)
            changeViewVisibility(views, R.id.ll_container_widget_passcode_light, View.GONE)
            changeViewVisibility(views, R.id.ll_container_widget_passcode_dark, View.GONE)

        } else {
            // Fallback for a missing, trashed or foreign folder: the selection reverts to
            // ALL_NOTES and the frame to NOTES_FRAME, then the widget is rebuilt. The return skips
            // the final updateAppWidget, so views are pushed once, by the inner call.
            AppConf.get().setFolderInWidget(appWidgetId, "ALL_NOTES")
            setCurrentVisibleFrame(NOTES_FRAME, appWidgetId)
            updateAppWidget(context, appWidgetManager, appWidgetId)
            return
        }
    } else if (currentFragment == WORKSPACE_FRAME) {
        // Workspace picker, reached from the notes frame's first menu icon when the account has
        // more than one workspace.
        iniWorkSpaceFrame(views, context, appWidgetId, javaClass)
        changeViewTransparency(
            views,
            R.id.rl_workspace_container_widget,
            transparencyValue,
            isDarkTheme
        )

        //workspace list
        changeViewVisibility(views, R.id.ll_container_workspace_frame_widget, View.VISIBLE)
        appWidgetManager.notifyDataInListView(R.id.lv_workspace_widget, appWidgetId)

        //notes list
        changeViewVisibility(views, R.id.ll_container_notes_list_frame_widget, View.GONE)
        // Both theme variants of the notes placeholders are hidden, since this frame uses neither.
        changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_dark, View.GONE)
        //folders list
        changeViewVisibility(views, R.id.ll_container_folders_frame_widget, View.GONE)
        //settings
        changeViewVisibility(views, R.id.ll_container_settings_frame_widget, View.GONE)

        changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_dark, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_passcode_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_passcode_dark, View.GONE)

    } else if (currentFragment == FOLDERS_FRAME) {
        // Folder picker. Its list clicks store the chosen folder and return to the notes frame.
        initFoldersListFrame(views, context, appWidgetId, javaClass)

        changeViewTransparency(
            views,
            R.id.rl_folders_container_widget,
            transparencyValue,
            isDarkTheme
        )

        //folders list
        changeViewVisibility(views, R.id.ll_container_folders_frame_widget, View.VISIBLE)
        appWidgetManager.notifyDataInListView(R.id.lv_folders_widget, appWidgetId)

        //workspace list
        changeViewVisibility(views, R.id.ll_container_workspace_frame_widget, View.GONE)

        //notes list
        changeViewVisibility(views, R.id.ll_container_notes_list_frame_widget, View.GONE)
        changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_dark, View.GONE)

        //settings
        changeViewVisibility(views, R.id.ll_container_settings_frame_widget, View.GONE)

        //todo frame
        changeViewVisibility(views, R.id.ll_container_todo_frame_widget, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_dark, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_passcode_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_passcode_dark, View.GONE)

    } else if (currentFragment == TODOS_FRAME) {
        val todoNote = getNoteObj(appWidgetId, AppConf.get().getNoteInWidget(appWidgetId))
        // Same validity test as for folders: the note is missing, trashed, or owned by another
        // account. The stored note is dropped and the widget falls back to NOTES_FRAME, and the
        // recursive pass may in turn reset the folder.
        if (todoNote == null || todoNote.isInTrash || todoNote.uniqueUserName != NimbusSDK.getAccountManager().uniqueUserName) {
            AppConf.get().removeNoteInWidget(appWidgetId)
            setCurrentVisibleFrame(NOTES_FRAME, appWidgetId)
            updateAppWidget(context, appWidgetManager, appWidgetId)
            return
        } else {
            initTodoListFrame(views, context, appWidgetId, javaClass)
            changeViewTransparency(
                views,
                R.id.rl_container_todo,
                transparencyValue,
                isDarkTheme
            )

            //todo list
            changeViewVisibility(views, R.id.ll_container_todo_frame_widget, View.VISIBLE)
            appWidgetManager.notifyDataInListView(R.id.lv_todo_list_widget, appWidgetId)

            //workspace list
            changeViewVisibility(views, R.id.ll_container_workspace_frame_widget, View.GONE)

            //notes list
            changeViewVisibility(views, R.id.ll_container_notes_list_frame_widget, View.GONE)
            changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_light, View.GONE)
            changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_dark, View.GONE)
            //folders list
            changeViewVisibility(views, R.id.ll_container_folders_frame_widget, View.GONE)
            //settings
            changeViewVisibility(views, R.id.ll_container_settings_frame_widget, View.GONE)
            changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_light, View.GONE)
            changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_dark, View.GONE)
            changeViewVisibility(views, R.id.ll_container_widget_passcode_light, View.GONE)
            changeViewVisibility(views, R.id.ll_container_widget_passcode_dark, View.GONE)
        }

    } else if (currentFragment == SETTINGS_FRAME) {
        // Opened from the notes frame's second menu icon; its back arrow returns to NOTES_FRAME.
        initSettingsFrame(views, context, appWidgetId, javaClass)

        changeViewTransparency(
            views,
            R.id.rl_settings_container_widget,
            transparencyValue,
            isDarkTheme
        )

        //settings
        changeViewVisibility(views, R.id.ll_container_settings_frame_widget, View.VISIBLE)
        appWidgetManager.notifyDataInListView(R.id.lv_settings_widget, appWidgetId)

        //workspace list
        changeViewVisibility(views, R.id.ll_container_workspace_frame_widget, View.GONE)

        //notes list
        changeViewVisibility(views, R.id.ll_container_notes_list_frame_widget, View.GONE)
        changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_dark, View.GONE)
        //folders list
        changeViewVisibility(views, R.id.ll_container_folders_frame_widget, View.GONE)

        //todo frame
        changeViewVisibility(views, R.id.ll_container_todo_frame_widget, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_dark, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_passcode_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_passcode_dark, View.GONE)

        // Only this branch also hides the locked-workspace holders, which iniHolders otherwise
        // controls in the notes frame.
        changeViewVisibility(views, R.id.ll_container_notes_list_locked_workspace_holder_widget_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_notes_list_locked_workspace_holder_widget_dark, View.GONE)
    } else if (currentFragment == PASSCODE_FRAME) {

        // Shown in place of any stored frame while getCurrentFragment reports passcode protection.
        // The stored frame is not touched, so the widget returns to it once that check is false.
        initPasscodeFrame(views, context, appWidgetId, javaClass, isDarkTheme)

        // The passcode screen exists in light and dark copies, so transparency is applied to the
        // copy that will be visible.
        changeViewTransparency(
            views,
            if (isDarkTheme) R.id.ll_passcode_container_widget_dark else R.id.ll_passcode_container_widget_light,
            transparencyValue,
            isDarkTheme
        )

        // Together with the next if, this shows the passcode copy matching the theme and hides the
        // other one. For example, a dark theme shows the _dark container and hides the _light one.
        if (isDarkTheme) {
            changeViewVisibility(views, R.id.ll_container_widget_passcode_dark, View.VISIBLE)
        } else {
            changeViewVisibility(views, R.id.ll_container_widget_passcode_light, View.VISIBLE)
        }

        if (!isDarkTheme) {
            changeViewVisibility(views, R.id.ll_container_widget_passcode_dark, View.GONE)
        } else {
            changeViewVisibility(views, R.id.ll_container_widget_passcode_light, View.GONE)
        }

        changeViewVisibility(views, R.id.ll_container_workspace_frame_widget, View.GONE)

        changeViewVisibility(views, R.id.ll_container_notes_list_frame_widget, View.GONE)
        changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_notes_list_empty_holder_widget_dark, View.GONE)

        changeViewVisibility(views, R.id.ll_container_folders_frame_widget, View.GONE)

        changeViewVisibility(views, R.id.ll_container_settings_frame_widget, View.GONE)

        changeViewVisibility(views, R.id.ll_container_todo_frame_widget, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_light, View.GONE)
        changeViewVisibility(views, R.id.ll_container_widget_list_todo_empty_holder_dark, View.GONE)
    }
    // The single push of the built views for this widget id. Every branch that does not return
    // early reaches it.
    appWidgetManager.updateAppWidget(appWidgetId, views)
}

/**
 * Only writes AppConf. Nothing changes on screen until updateAppWidget runs, which onReceiveResult
 * does after each click.
 */
private fun setCurrentVisibleFrame(state: Int, appWidgetId: Int) {
    AppConf.get().setCurrentVisibleFrameInWidget(appWidgetId, state)
}

/**
 * Passcode protection overrides the stored frame. Otherwise the stored frame is read with
 * SETTINGS_FRAME passed as the second argument.
 */
private fun getCurrentFragment(appWidgetId: Int): Int {
    return if (AppProtectionUtilsCompat.isShowNotesInWidgetIfAppProtectByPasscode()) PASSCODE_FRAME else AppConf.get().getCurrentVisibleFrameInOneNoteWidget(
            appWidgetId,
            SETTINGS_FRAME
    )
}

/**
 * Binds the notes frame: header icons, title, the notes list adapter with its item-click template,
 * and the five note-creation buttons. The folder is read from AppConf again, separately from the
 * check in updateAppWidget.
 */
private fun initNotesListFrame(
        rv: RemoteViews,
        context: Context, appWidgetId: Int,
        c: Class<out AppWidgetProvider>
) {
    // The account's workspaces are fetched here only to choose where menu item 1 leads.
    val workSpaces = DaoProvider.getWorkSpaceDao().getAll(NimbusSDK.getAccountManager().uniqueUserName)
    val folderLocalId = AppConf.get().getFolderForWidget(appWidgetId)
    val folderObj = getFolderObjDao(appWidgetId)?.getUserModel(folderLocalId)

    //setup buttons action for Notes List
    bindButtonClick(
            rv,
            WidgetAction.OPEN_NIMBUS,
            R.id.ic_home_notes_actionbar_widget,
            context,
            appWidgetId,
            c
    )
    // Menu item 1 adapts to the account: with 2 workspaces it opens the workspace picker, with 1
    // it goes straight to folders. ON_FOLDERS_FRAME_BACK_ARROW uses the same count, so back
    // navigation retraces this path.
    bindButtonClick(
            rv,
            if (workSpaces.size > 1) WidgetAction.OPEN_WORKSPACE_FRAME else WidgetAction.OPEN_FOLDERS_FRAME,
            R.id.ic_menu_item_1_notes_actionbar_widget,
            context,
            appWidgetId,
            c
    )
    bindButtonClick(
            rv,
            WidgetAction.OPEN_SETTINGS_FRAME,
            R.id.ic_menu_item_2_notes_actionbar_widget,
            context,
            appWidgetId,
            c
    )

    // ALL_NOTES has no folder row, so its title comes from a string resource. Any other folder
    // uses its own title, or null when the folder lookup failed.
    val title = if (folderLocalId == "ALL_NOTES") {
        context.getString(R.string.text_all_notes)
    } else folderObj?.title

    //set actionbar title
    setText(rv, R.id.tv_title_notes_actionbar_widget, title)

    //setup notes list adapter
    bindList(
            rv,
            R.id.lv_notes_widget,
            context,
            appWidgetId,
            NotesListRemoteViewsService::class.java
    )
    //setup notes list item click action
    bindListClick(
            rv,
            WidgetAction.ON_NOTES_FRAME_LIST_CLICK,
            R.id.lv_notes_widget,
            context,
            c
    )

    //setup notes page action
    bindButtonClick(
            rv,
            WidgetAction.CREATE_SIMPLE_NOTE,
            R.id.btn_create_simple_note_widget,
            context,
            appWidgetId,
            c
    )
    // Each creation button carries its own WidgetAction. None of these actions has a case in
    // handleClickEvent, so they fall through to handleReceiveButtonClick.
    bindButtonClick(
            rv,
            WidgetAction.CREATE_PHOTO_NOTE,
            R.id.btn_create_photo_note_widget,
            context,
            appWidgetId,
            c
    )
    bindButtonClick(
            rv,
            WidgetAction.CREATE_TODO_NOTE,
            R.id.btn_create_todo_note_widget,
            context,
            appWidgetId,
            c
    )
    bindButtonClick(
            rv,
            WidgetAction.CREATE_AUDIO_NOTE,
            R.id.btn_create_voice_note_widget,
            context,
            appWidgetId,
            c
    )
    bindButtonClick(
            rv,
            WidgetAction.CREATE_VIDEO_NOTE,
            R.id.btn_create_video_note_widget,
            context,
            appWidgetId,
            c
    )
}

/**
 * Binds the workspace picker: the back arrow goes to NOTES_FRAME and the list is served by
 * WorkSpaceFrameRemoteViewsService. The handler for its list clicks reads the workspace id from
 * the first EXTRA_ARG entry.
 */
private fun iniWorkSpaceFrame(
        rv: RemoteViews,
        context: Context, appWidgetId: Int,
        c: Class<out AppWidgetProvider>
) {

    bindButtonClick(
            rv,
            WidgetAction.ON_WORKSPACE_FRAME_BACK_ARROW,
            R.id.ic_home_workspace_actionbar_widget,
            context,
            appWidgetId,
            c
    )

    bindList(
            rv,
            R.id.lv_workspace_widget,
            context,
            appWidgetId,
            WorkSpaceFrameRemoteViewsService::class.java
    )

    bindListClick(
            rv,
            WidgetAction.ON_WORKSPACE_FRAME_LIST_CLICK,
            R.id.lv_workspace_widget,
            context,
            c
    )
}

/**
 * Folder picker. The back arrow goes to workspaces or to notes depending on the workspace count.
 * The click handler reads the chosen folder id from the first EXTRA_ARG entry.
 */
private fun initFoldersListFrame(
        rv: RemoteViews,
        context: Context, appWidgetId: Int,
        c: Class<out AppWidgetProvider>
) {
    //setup buttons action for folders list
    bindButtonClick(
            rv,
            WidgetAction.ON_FOLDERS_FRAME_BACK_ARROW,
            R.id.ic_home_folders_actionbar_widget,
            context,
            appWidgetId,
            c
    )

    bindList(
            rv,
            R.id.lv_folders_widget,
            context,
            appWidgetId,
            FoldersFrameRemoteViewsService::class.java
    )
    bindListClick(
            rv,
            WidgetAction.ON_FOLDERS_FRAME_LIST_CLICK,
            R.id.lv_folders_widget,
            context,
            c
    )
}

private fun initTodoListFrame(
        rv: RemoteViews,
        context: Context, appWidgetId: Int,
        c: Class<out AppWidgetProvider>
) {
    //setup buttons action for todo list
    val AppWidgetNote = getNoteObj(appWidgetId, AppConf.get().getNoteInWidget(appWidgetId))

    bindButtonClick(
            rv,
            WidgetAction.ON_TODO_FRAME_BACK_ARROW,
            R.id.ic_home_todo_actionbar_widget,
            context,
            appWidgetId,
            c
    )

    bindList(
            rv,
            R.id.lv_todo_list_widget,
            context,
            appWidgetId,
            TodosListRemoteViewService::class.java
    )

    // The header title and count are left unset when the note can no longer be found.
    AppWidgetNote?.let {
        setText(rv, R.id.tv_title_todo_actionbar_widget, AppWidgetNote.title)
        setText(rv, R.id.tv_todo_count_actionbar_widget, AppWidgetNote.todoCount.toString())
    }

    bindListClick(
            rv,
            WidgetAction.ON_TODO_FRAME_LIST_CLICK,
            R.id.lv_todo_list_widget,
            context,
            c
    )
}

/**
 * Settings frame: the back arrow goes to NOTES_FRAME. Its list clicks carry a SettingAction name
 * as the first EXTRA_ARG entry, which onHandleSettingsListClick handles.
 */
private fun initSettingsFrame(
        rv: RemoteViews,
        context: Context, appWidgetId: Int,
        c: Class<out AppWidgetProvider>
) {
    //setup buttons action for settings
    bindButtonClick(
            rv,
            WidgetAction.ON_SETTINGS_BACK_ARROW,
            R.id.ic_home_settings_actionbar_widget,
            context,
            appWidgetId,
            c
    )

    //setup settings list adapter
    bindList(
            rv,
            R.id.lv_settings_widget,
            context,
            appWidgetId,
            SettingsFrameNotesListWidgetRemoteViewsService::class.java
    )
    //setup settings list item click action
    bindListClick(
            rv,
            WidgetAction.ON_SETTINGS_FRAME_LIST_CLICK,
            R.id.lv_settings_widget,
            context,
            c
    )
}

/**
 * Public, unlike the other frame builders. The layout holds light and dark copies of the passcode
 * screen, so only the copy for the current theme gets its home and passcode-settings click
 * actions. Both actions reach handleReceiveButtonClick through handleClickEvent's else branch.
 */
fun initPasscodeFrame(
        rv: RemoteViews, context: Context,
        appWidgetId: Int,
        c: Class<out AppWidgetProvider>,
        isDarkTheme: Boolean
) {
    bindButtonClick(
            rv,
            WidgetAction.OPEN_NIMBUS,
            if (isDarkTheme) R.id.ic_home_passcode_actionbar_widget_dark else R.id.ic_home_passcode_actionbar_widget_light,
            context,
            appWidgetId,
            c
    )
    bindButtonClick(
            rv,
            WidgetAction.OPEN_PASSCODE_SETTINGS,
            if (isDarkTheme) R.id.ll_open_passcode_settings_dark else R.id.ll_open_passcode_settings_light,
            context,
            appWidgetId,
            c
    )
}

/**
 * Chooses which placeholder covers the notes list, in priority order. The locked-workspace holder
 * wins when the widget's workspace cannot be found, the empty holder comes next when the folder
 * has no notes, and otherwise neither is shown. Each case shows only the variant matching the
 * theme and hides the other three holders.
 */
private fun iniHolders(appWidgetId: Int, isDarkTheme: Boolean, rv: RemoteViews) {
    // Computed before the workspace check but used only when the workspace exists. A null DAO
    // makes the comparison null == 0L, which is false, so no empty holder appears. A count of 0L
    // shows the holder; a count of 3L does not.
    val isShowEmptyNotesHolder = getNoteObjDao(appWidgetId)?.getNotesCount(AppConf.get().getFolderForWidget(appWidgetId)) == 0L

    //workspace of the widget is not available -- show locked workspace holder, else empty holder if there are no notes
    if (DaoProvider.getWorkSpaceDao().get(AppConf.get().getAppWidgetWorkSpace(appWidgetId)) == null) {
        //show locked workspace holder
        if (isDarkTheme) {
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_locked_workspace_holder_widget_dark,
                View.VISIBLE
            )
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_locked_workspace_holder_widget_light,
                View.GONE
            )

            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_empty_holder_widget_dark,
                View.GONE
            )
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_empty_holder_widget_light,
                View.GONE
            )
        } else {
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_locked_workspace_holder_widget_light,
                View.VISIBLE
            )
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_locked_workspace_holder_widget_dark,
                View.GONE
            )

            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_empty_holder_widget_dark,
                View.GONE
            )
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_empty_holder_widget_light,
                View.GONE
            )
        }
    } else if (isShowEmptyNotesHolder) {
        if (isDarkTheme) {
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_empty_holder_widget_dark,
                View.VISIBLE
            )
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_empty_holder_widget_light,
                View.GONE
            )

            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_locked_workspace_holder_widget_dark,
                View.GONE
            )
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_locked_workspace_holder_widget_light,
                View.GONE
            )
        } else {
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_empty_holder_widget_light,
                View.VISIBLE
            )
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_empty_holder_widget_dark,
                View.GONE
            )

            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_locked_workspace_holder_widget_light,
                View.GONE
            )
            changeViewVisibility(
                rv,
                R.id.ll_container_notes_list_locked_workspace_holder_widget_dark,
                View.GONE
            )
        }
    } else {
        // The folder has notes, so all four holders are hidden and the list itself is visible.
        changeViewVisibility(
            rv,
            R.id.ll_container_notes_list_empty_holder_widget_light,
            View.GONE
        )
        changeViewVisibility(
            rv,
            R.id.ll_container_notes_list_empty_holder_widget_dark,
            View.GONE
        )

        changeViewVisibility(
            rv,
            R.id.ll_container_notes_list_locked_workspace_holder_widget_light,
            View.GONE
        )
        changeViewVisibility(
            rv,
            R.id.ll_container_notes_list_locked_workspace_holder_widget_dark,
            View.GONE
        )
    }
}

/**
 * Entry point for broadcasts to NotesListWidget; a null intent is ignored. UPDATE_ALL_WIDGET
 * re-renders every instance of this provider class, and any intent carrying WIDGET_ACTION_ARG goes
 * to handleClickEvent. In every case except the bulk update, the widget named by
 * EXTRA_APPWIDGET_ID is then re-rendered, so state stored by the handler appears.
 */
fun NotesListWidget.onReceiveResult(context: Context, intent: Intent?) {
    if (intent != null) {
        val appWidgetManager = AppWidgetManager.getInstance(context)

        val appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        )

        // Set only by the bulk-update branch, so the single-widget refresh below is skipped once
        // every instance has already been redrawn.
        var isHandlingDone = false

        if (intent.action != null && intent.action == WidgetAction.UPDATE_ALL_WIDGET) {
            // Ids are looked up by this provider's runtime class, so only widgets of the same
            // provider are refreshed.
            val idArray = appWidgetManager.getAppWidgetIds(ComponentName(context, javaClass))
            for (id in idArray)
                updateAppWidget(context, appWidgetManager, id)

            isHandlingDone = true
        } else if (intent.extras != null && intent.getStringExtra(WidgetActionHandler.WIDGET_ACTION_ARG) != null) {

            handleClickEvent(context, intent, appWidgetId)
        }

        // Also runs after click handling. An intent without a valid widget id is still handled but
        // renders nothing here.
        if (!isHandlingDone && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }
}

/**
 * Maps the action name to a handler. Navigation actions only store the next frame, list clicks
 * parse EXTRA_ARG, and anything else goes to handleReceiveButtonClick. The caller's
 * updateAppWidget then shows the result.
 */
private fun handleClickEvent(context: Context, intent: Intent, appWidgetId: Int) {
    val widgetActionString = intent.getStringExtra(WidgetActionHandler.WIDGET_ACTION_ARG)

    // Enum valueOf throws IllegalArgumentException for a name that is not a WidgetAction constant.
    // The caller has already checked that the extra is non-null.
    val widgetAction = WidgetAction.valueOf(widgetActionString)

    when (widgetAction) {
        WidgetAction.OPEN_WORKSPACE_FRAME -> {
            setCurrentVisibleFrame(WORKSPACE_FRAME, appWidgetId)
        }
        WidgetAction.OPEN_FOLDERS_FRAME -> {
            setCurrentVisibleFrame(FOLDERS_FRAME, appWidgetId)
        }
        WidgetAction.OPEN_SETTINGS_FRAME -> {
            setCurrentVisibleFrame(SETTINGS_FRAME, appWidgetId)
        }
        WidgetAction.ON_FOLDERS_FRAME_LIST_CLICK -> {
            onHandleFolderListClick(intent, appWidgetId)
        }
        WidgetAction.ON_FOLDERS_FRAME_BACK_ARROW -> {
            val workSpaces = DaoProvider.getWorkSpaceDao().getAll(NimbusSDK.getAccountManager().uniqueUserName)
            // Mirrors the choice behind menu item 1 in the notes frame. With more than one
            // workspace, the back arrow returns to the workspace picker; otherwise it returns to
            // the notes list.
            setCurrentVisibleFrame(if (workSpaces.size > 1) WORKSPACE_FRAME else NOTES_FRAME, appWidgetId)
        }
        WidgetAction.ON_TODO_FRAME_BACK_ARROW -> {
            setCurrentVisibleFrame(NOTES_FRAME, appWidgetId)
        }
        WidgetAction.ON_NOTES_FRAME_LIST_CLICK -> {
            onHandleNotesListClick(context, intent, appWidgetId)
        }
        WidgetAction.ON_WORKSPACE_FRAME_LIST_CLICK -> {
            onHandleWorkSpaceListClick(intent, appWidgetId)
        }
        WidgetAction.ON_WORKSPACE_FRAME_BACK_ARROW -> {
            setCurrentVisibleFrame(NOTES_FRAME, appWidgetId)
        }
        WidgetAction.ON_SETTINGS_BACK_ARROW -> {
            setCurrentVisibleFrame(NOTES_FRAME, appWidgetId)
        }
        WidgetAction.ON_SETTINGS_FRAME_LIST_CLICK -> {
            onHandleSettingsListClick(context, intent, appWidgetId)
        }
        WidgetAction.ON_NOTES_FRAME_LIST_CLICK_SELECT_NOTE -> {
            onHandleNotesListClickSelectNote(context, intent, appWidgetId)
        }
        WidgetAction.ON_TODO_FRAME_LIST_CLICK -> {
            onHandleTodoListClick(intent, appWidgetId)
        }
        else -> {
            //other widget actions
            handleReceiveButtonClick(
                true,
                context,
                intent,
                appWidgetId
            )
        }
    }
}

private fun onHandleTodoListClick(intent: Intent, appWidgetId: Int) {
    val params = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG)
    val todoGlobalId = params[0]
    val noteGlobalId = params[1]

    if (todoGlobalId != null && noteGlobalId != null) {
        val todoObjDao = getTodoObjDao(appWidgetId)
        val noteObjDao = getNoteObjDao(appWidgetId)

        if (todoObjDao == null) return

        todoObjDao.invertTodoState(todoGlobalId) {
            val todosCount = todoObjDao.getNoteActiveTodoCount(noteGlobalId)
            // With a null note DAO the ?. call skips the block, so the frame is not rewritten and
            // WidgetUpdater is not invoked.
            noteObjDao?.updateNoteFromTodoTabOneNoteWidget(noteGlobalId, todosCount) {
                setCurrentVisibleFrame(
                    TODOS_FRAME,
                    appWidgetId
                )
                // Refreshes every widget rather than only appWidgetId.
                WidgetUpdater.updateAllWidgets()
            }
        }
    }
}

/**
 * Unlike the other list handlers, this reads EXTRA_ARG as a single string, not a list.
 */
private fun onHandleNotesListClickSelectNote(context: Context, intent: Intent, widgetId: Int) {
    val noteGlobalId = intent.getStringExtra(WidgetActionHandler.EXTRA_ARG)
    OpenFragmentManager.openWidgetBridgeForOpenInPreview(context, noteGlobalId, widgetId)
}

private fun onHandleSettingsListClick(context: Context, intent: Intent, widgetId: Int) {
    // The first EXTRA_ARG entry is the SettingAction name. valueOf throws for unknown names, and
    // actions other than the two below are ignored.
    val params = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG)
    val widgetActionString = params[0]

    val widgetAction = SettingAction.valueOf(widgetActionString)

    when (widgetAction) {
        SettingAction.VISIBILITY_CONTROL -> {
            // The whole intent is forwarded for transparency, while the theme bridge receives only
            // the widget id.
            OpenFragmentManager.openWidgetBridgeForChangeTransparency(context, intent, widgetId)
        }
        SettingAction.CHANGE_THEME -> {
            OpenFragmentManager.openWidgetBridgeForChangeTheme(context, widgetId)
        }
        else -> {
        }
    }
}

private fun onHandleNotesListClick(context: Context, intent: Intent, appWidgetId: Int) {
    val params = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG)
    val noteGlobalId = params[0]
    val isTapOnTodoArea = params.size > 1

    val AppWidgetNote = getNoteObj(appWidgetId, noteGlobalId)

    // A non-null id whose note is downloaded, or not found locally, is opened. A null id, or a
    // note that is found but not downloaded, goes to the download bridge instead.
    if (noteGlobalId != null && (AppWidgetNote == null || AppWidgetNote.isDownloaded)) {

        if (isTapOnTodoArea) {
            AppConf.get().setNoteForWidget(appWidgetId, noteGlobalId)
            setCurrentVisibleFrame(TODOS_FRAME, appWidgetId)
        } else {
            OpenFragmentManager.openWidgetBridgeForOpenInPreview(context, noteGlobalId, appWidgetId)
        }
    } else {
        OpenFragmentManager.openWidgetBridgeForDownloadNote(context, appWidgetId, noteGlobalId)
    }
}

/**
 * Stores the tapped folder if it is ALL_NOTES or exists in the widget's workspace, and otherwise
 * clears the selection. Either way the widget returns to NOTES_FRAME, whose render checks the
 * folder again.
 */
private fun onHandleFolderListClick(intent: Intent, appWidgetId: Int) {
    val params = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG)
    val folderLocalId = params[0]
    AppConf.get().run {
        val folderObjDao = getFolderObjDao(appWidgetId)
        if ("ALL_NOTES" == folderLocalId || folderLocalId != null && folderObjDao?.getUserModel(folderLocalId) != null) {
            setFolderInWidget(appWidgetId, folderLocalId)
        } else {
            removeFolderInWidget(appWidgetId)
        }
    }
    setCurrentVisibleFrame(NOTES_FRAME, appWidgetId)
}

/**
 * Switching workspace resets the folder to ALL_NOTES because the DAO helpers look folders up in
 * the widget's workspace. This keeps a folder id from the previous workspace from being looked up
 * in the new one. The widget then moves to FOLDERS_FRAME so a folder can be chosen.
 */
private fun onHandleWorkSpaceListClick(intent: Intent, appWidgetId: Int) {
    val params = intent.getStringArrayListExtra(WidgetActionHandler.EXTRA_ARG)
    val workspaceLocalId = params[0]
    AppConf.get().setAppWidgetWorkSpace(appWidgetId, workspaceLocalId)
    AppConf.get().setFolderInWidget(appWidgetId, "ALL_NOTES")

    setCurrentVisibleFrame(FOLDERS_FRAME, appWidgetId)
}

fun NotesListWidget.removeWidget(appWidgetId: Int) {
    // Nothing need be done here
}
