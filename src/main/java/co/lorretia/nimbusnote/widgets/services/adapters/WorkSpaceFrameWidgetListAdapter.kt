/*
 * Fills a widget's list with the current account's workspaces so that one can be picked for the
 * widget. Each refresh reads the widget's theme and chosen workspace id from AppConf. It then
 * loads every workspace for the signed-in user name, sorted in natural order, blocking until the
 * query completes. getViewAt builds a themed row per workspace, shows a check icon on the one
 * whose localId matches the chosen id, and binds clicks that return that localId.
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
import co.lorretia.nimbusnote.db.table.IWorkSpace
import co.lorretia.nimbusnote.extensions.bindListClickReturnResult
import co.lorretia.nimbusnote.extensions.changeViewVisibility
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.AppConf

import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.NimbusSDK

import io.reactivex.android.schedulers.AndroidSchedulers

class WorkSpaceFrameWidgetListAdapter : RemoteViewsService.RemoteViewsFactory {

    private val appWidgetId: Int
    private var currentWorkSpaceID: String? = null
    private var workSpaces: List<IWorkSpace> = emptyList()
    private var isDarkTheme: Boolean = false
    private var context: Context

    constructor(context: Context, intent: Intent) {
        this.context = context
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    }

    /**
     * Exposes the context that was passed in at construction.
     */
    fun getContext(): Context {
        return context
    }

    override fun onCreate() {
        currentWorkSpaceID = AppConf.get().getAppWidgetWorkSpace(appWidgetId)
    }

    override fun onDataSetChanged() {

        isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())

        currentWorkSpaceID = AppConf.get().getAppWidgetWorkSpace(appWidgetId)

        // Cleared before loading, so a failed query leaves an empty list rather than the previous
        // one.
        workSpaces = ArrayList<IWorkSpace>()
        try {
            workSpaces = ObservableCompat.getAsync()
                    .map {

                        DaoProvider.getWorkSpaceDao().getAll(NimbusSDK.getAccountManager().uniqueUserName).sorted()

                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .blockingSingle()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {}

    override fun getCount(): Int {
        return workSpaces.size
    }

    override fun getViewAt(i: Int): RemoteViews {
        val workSpace = workSpaces[i]
        val rv = RemoteViews(context.packageName, if (isDarkTheme) R.layout.widget_workspace_frame_item_dark else R.layout.widget_workspace_frame_item_light)
        rv.setTextViewText(R.id.tv_title, workSpace.title)

        // With no workspace chosen, the check icon keeps whatever visibility the layout gives it.
        if (currentWorkSpaceID != null) {
            // Matching ignores case, so ids "ab" and "AB" count as the same workspace.
            if (workSpace.localId.equals(currentWorkSpaceID!!, ignoreCase = true)) {
                rv.changeViewVisibility(R.id.iv_check, View.VISIBLE)
            } else {
                // INVISIBLE, unlike GONE, keeps the icon's space in the row.
                rv.changeViewVisibility(R.id.iv_check, View.INVISIBLE)
            }
        }

        // The title and the check icon are clickable, and each returns this row's localId.
        rv.bindListClickReturnResult(R.id.tv_title, appWidgetId, workSpace.localId)
        rv.bindListClickReturnResult(R.id.iv_check, appWidgetId, workSpace.localId)

        return rv
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_list_adapter_loading_item)
    }

    override fun getViewTypeCount(): Int {
        return 7
    }

    override fun getItemId(i: Int): Long {
        // Derived from the hash of globalId rather than from position, so a row keeps its id when
        // the sorted order shifts.
        return workSpaces[i].globalId.hashCode().toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }
}
