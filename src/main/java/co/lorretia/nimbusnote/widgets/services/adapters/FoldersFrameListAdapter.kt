/*
 * Supplies the rows of a home-screen widget's folder list through Android's RemoteViewsFactory
 * contract. onDataSetChanged reads this widget's theme and selected folder from AppConf, then
 * blocks until an async query returns the workspace's expanded folder tree, and stores it in the
 * folders field. getCount and getViewAt only read that list, so rows always reflect the last
 * refresh. Each row indents its title by folder level, shows a checkbox only for the stored
 * selection, and binds a click that carries this widget's id and the folder's global id.
 */
package co.lorretia.nimbusnote.widgets.services.adapters

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.extensions.changeViewVisibility
import co.lorretia.note.adapter.beans.FolderToolbarObj
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.FolderObjDao
import co.lorretia.note.utils.AppConf
import com.bvblogic.nimbusnote.R

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class FoldersFrameListAdapter(val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Falls back to INVALID_APPWIDGET_ID when the intent lacks the extra; every AppConf lookup
     * below is keyed on this value.
     */
    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    /**
     * Set empty in onCreate and replaced on each refresh; the framework calls onCreate before the
     * read methods use it.
     */
    private lateinit var folders: ArrayList<FolderToolbarObj>
    private var folderGlobalId: String? = null
    private var isDarkTheme: Boolean = false

    override fun onCreate() {
        folderGlobalId = AppConf.get().getFolderForWidget(appWidgetId)
        folders = ArrayList()
    }

    /**
     * The workspace is stored per widget, so two widgets can list folders from different
     * workspaces; a null DAO makes the map step below yield null.
     */
    private fun getFolderObjDao(appWidgetId: Int): FolderObjDao? {
        val workSpaceId = AppConf.get().getAppWidgetWorkSpace(appWidgetId)
        return DaoProvider.getFolderObjDao(workSpaceId)
    }


    override fun onDataSetChanged() {
        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
        folderGlobalId = AppConf.get().getFolderForWidget(appWidgetId)
        // Reset first so that a failed query leaves an empty list rather than the previous one,
        // because the assignment below only happens on success.
        folders = ArrayList()

        try {
            // RxJava 2 does not accept a null from map, so a missing DAO ends up in the catch
            // below, as does a result that is not an ArrayList; otherwise blockingSingle waits out
            // the 500 ms delay and returns the list.
            folders = ObservableCompat.getAsync()
                    .map { getFolderObjDao(appWidgetId)?.getExpandedFolderToolbarObjItems(true) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .delay(500L, TimeUnit.MILLISECONDS)
                    .blockingSingle() as ArrayList<FolderToolbarObj>
        } catch (e: Exception) {
            e.printStackTrace()
        }
        folders.size
    }

    override fun onDestroy() {

    }

    /**
     * Counts the list from the last refresh, which is empty after a failed query.
     */
    override fun getCount() = folders.size

    override fun hasStableIds() = false

    /**
     * The indent goes into its own margin text view, so the title text itself stays unchanged.
     */
    private fun makeFolderLevelMargin(remoteViews: RemoteViews?, folder: FolderToolbarObj) {
        remoteViews?.setTextViewText(R.id.tv_margin_widget_folder_list_item, makeMarginStrings(folder.level))
    }

    // Indents the folder title by five spaces per nesting level
    private fun makeMarginStrings(level: Int): String {
        // A negative level also gives an empty string, because the range below is then empty.
        if (level == 0) return ""
        val sb = StringBuilder()

        // For example, level 3 appends three runs of five spaces, 15 in all.
        for (i in 0 until level) {
            sb.append("     ")
        }

        return sb.toString()
    }

    override fun getViewAt(i: Int): RemoteViews? {
        var folder: FolderToolbarObj? = null
        var remoteViews: RemoteViews? = null

        // An index past the end is caught here, and the method then returns null.
        try {
            folder = folders[i]
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (folder != null) {
            // The theme captured at the last refresh selects the layout, so a theme change shows
            // only after onDataSetChanged runs again.
            remoteViews = RemoteViews(context.packageName, if (isDarkTheme) R.layout.widget_folders_frame_one_note_widget_list_item_dark else R.layout.widget_folders_frame_one_note_widget_list_item_light)
            makeFolderLevelMargin(remoteViews, folder)

            remoteViews.setTextViewText(R.id.tv_title_widget_folder_list_item, folder.title)

            // The comparison ignores case, so "AB12" matches "ab12"; a null stored selection marks
            // no row.
            if (folderGlobalId?.equals(folder.globalId, true) == true) {
                remoteViews.changeViewVisibility(R.id.iv_checkbox_widget_folder_list_item, View.VISIBLE)
            } else {
                // INVISIBLE keeps the checkbox's space, so titles stay aligned across checked and
                // unchecked rows.
                remoteViews.changeViewVisibility(R.id.iv_checkbox_widget_folder_list_item, View.INVISIBLE)
            }

            // The whole row container is clickable and reports this widget and the folder's global
            // id.
            remoteViews.bindListClickReturnResult(R.id.ll_container_widget_list_adapter_item, appWidgetId, folder.globalId)
        }

        return remoteViews
    }

    override fun getLoadingView(): RemoteViews? {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    /**
     * Matches the two row layouts, dark and light, that getViewAt chooses between.
     */
    override fun getViewTypeCount() = 2

    /**
     * Ids are plain positions, in line with hasStableIds returning false.
     */
    override fun getItemId(position: Int) = position.toLong()
}
