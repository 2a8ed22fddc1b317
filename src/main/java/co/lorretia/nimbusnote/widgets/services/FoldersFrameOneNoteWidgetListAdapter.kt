/*
 * Supplies the rows of a widget list that shows the folder tree, indenting each folder by its
 * level and checking the folder chosen for this widget. The widget id comes from the launch intent
 * and keys every AppConf lookup. onCreate reads the chosen folder and starts with an empty list.
 * onDataSetChanged reloads the theme, the chosen folder and the folders, blocking until the folder
 * query returns. getCount and getViewAt read only that cached list, so they show nothing new until
 * the next onDataSetChanged.
 */
package co.lorretia.nimbusnote.widgets.services

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.extensions.changeViewVisibility
import com.bvblogic.nimbusnote.R
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.note.adapter.beans.FolderToolbarObj
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.FolderObjDao
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.utils.AppConf
import io.reactivex.android.schedulers.AndroidSchedulers

class FoldersFrameOneNoteWidgetListAdapter(val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    private val folderDao: FolderObjDao = DaoProvider.getFolderObjDao()

    /**
     * Empty after onCreate and replaced wholesale in onDataSetChanged; getCount returns 0 until
     * the first reload.
     */
    private lateinit var folders: ArrayList<FolderToolbarObj>
    private var folderGlobalId: String? = null
    /**
     * Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
     */
    private val appWidgetId: Int
    private var isDarkTheme: Boolean = false

    init {
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID)
    }

    override fun onCreate() {
        folderGlobalId = AppConf.get().getFolderForWidget(appWidgetId)

        folders = ArrayList()
    }

    override fun onDestroy() {
    }

    override fun getCount(): Int {
        return folders.size
    }

    /**
     * An out-of-range index prints a stack trace and returns null instead of throwing.
     */
    override fun getViewAt(i: Int): RemoteViews? {
        var folder: FolderToolbarObj? = null

        try {
            folder = folders[i]
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

        var remoteViews: RemoteViews? = null
        folder?.let {
            val views = RemoteViews(context.packageName, if (isDarkTheme)
                R.layout.widget_folders_frame_one_note_widget_list_item_dark
            else
                R.layout.widget_folders_frame_one_note_widget_list_item_light)
            remoteViews = views


            makeFolderLevelMargin(views, it)
            views.setTextViewText(R.id.tv_title_widget_folder_list_item, it.title)

            // The checkbox marks the folder currently selected for this widget
            if (folderGlobalId != null && folderGlobalId!!.equals(it.globalId, ignoreCase = true)) {
                changeViewVisibility(views, R.id.iv_checkbox_widget_folder_list_item, View.VISIBLE)
            } else {
                changeViewVisibility(views, R.id.iv_checkbox_widget_folder_list_item, View.INVISIBLE)
            }

            // A row click carries this widget's id and the folder's globalId.
            bindListClickReturnResult(views,
                    R.id.ll_container_widget_list_adapter_item,
                    appWidgetId, it.globalId)
        }

        return remoteViews
    }

    override fun onDataSetChanged() {
        // The app theme is passed as the second argument to the per-widget theme lookup.
        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
        folderGlobalId = AppConf.get().getFolderForWidget(appWidgetId)

        // Runs the folder query inside the ObservableCompat.getAsync() chain and blocks here with
        // blockingFirst until the first list arrives, then casts it to ArrayList.
        folders = ObservableCompat
                .getAsync()
                .map { folderDao.getExpandedFolderToolbarObjItems(true) }
                .observeOn(AndroidSchedulers.mainThread())
                .blockingFirst() as ArrayList<FolderToolbarObj>
    }

    override fun getLoadingView(): RemoteViews? {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    /**
     * Rows use one of two layouts, dark or light.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Ids are plain positions, which is why hasStableIds returns false.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    private fun makeFolderLevelMargin(remoteViews: RemoteViews?, folder: FolderToolbarObj) {
        remoteViews?.setTextViewText(R.id.tv_margin_widget_folder_list_item, makeMarginStrings(folder.level))
    }

    // Builds the indentation shown before a folder title, one block of spaces per nesting level
    private fun makeMarginStrings(level: Int): String {
        // Five spaces per level: level 2 gives ten spaces. A negative level also yields an empty
        // string, since the loop then runs zero times.
        return if (level == 0) {
            ""
        } else {
            val margin = StringBuilder()
            for (i in 0 until level) {
                margin.append("     ")
            }
            margin.toString()
        }
    }

}
