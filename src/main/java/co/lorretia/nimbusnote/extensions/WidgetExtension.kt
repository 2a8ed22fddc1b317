/*
 * Builds and wires RemoteViews for app widgets. Buttons and list rows send broadcasts to a
 * provider class, carrying a WidgetAction name and a widget id. There, handleReceiveButtonClick
 * passes them to WidgetActionHandler, with edit permission taken from the widget's workspace.
 * bindListClick sets one template PendingIntent per list, and bindListClickReturnResult supplies
 * each row's arguments and widget id, which are merged into that template on click. The remaining
 * functions are thin wrappers over RemoteViews and AppWidgetManager calls, with @JvmName variants
 * for Java callers.
 */
package co.lorretia.nimbusnote.extensions

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes

import co.lorretia.nimbusnote.widgets.commons.WidgetAction
import co.lorretia.nimbusnote.widgets.commons.WidgetActionHandler
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.AppConf

fun bindButtonClick(rv: RemoteViews, action:WidgetAction, viewId: Int,context: Context,appWidgetId:Int, handlerClazz:Class<out AppWidgetProvider>){
    val intent = Intent(context, handlerClazz)
    intent.putExtra(WidgetActionHandler.WIDGET_ACTION_ARG, action.toString())
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId)

    // Setting the data to the intent's own URI makes intents with different actions or widget ids
    // compare unequal under Intent.filterEquals. Without it, PendingIntent.getBroadcast could hand
    // back one shared PendingIntent for all of them.
    intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))

    // The view id doubles as the request code, so each button on the layout gets its own
    // PendingIntent.
    rv.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, viewId, intent, 0))
}

fun handleReceiveButtonClick(changeWorkSpace: Boolean,context: Context,intent: Intent,appWidgetId:Int){
    val conf = AppConf.get()
    val workSpace = conf.getAppWidgetWorkSpace(appWidgetId)
    val widgetActionHandler = WidgetActionHandler()
    // An empty workspace id means no workspace is bound, and editing is allowed. Otherwise the
    // workspace's canEdit() decides. If the DAO or the workspace lookup yields null, the click is
    // not handled at all.
    if (workSpace == "") {
        widgetActionHandler.handleIntent(changeWorkSpace,context, intent, true,appWidgetId)
    } else {
        DaoProvider.getWorkSpaceDao()?.get(workSpace)?.let{
            widgetActionHandler.handleIntent(changeWorkSpace,context, intent, it.canEdit(),appWidgetId)
        }

    }
}

fun bindList(rv: RemoteViews, view:Int,context:Context,appWidgetId: Int,remoteService:Class<out RemoteViewsService>){
    val adapter = Intent(context, remoteService)
    adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId)
    // The per-widget data URI keeps intents for different widget ids from comparing equal, so each
    // widget gets its own adapter binding.
    adapter.data = Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME))
    rv.setRemoteAdapter(view, adapter)
}

fun bindListClick(rv: RemoteViews, action:WidgetAction, listId:Int, context: Context, aClass:Class<out AppWidgetProvider>){
    val intent = Intent(context, aClass)

    intent.putExtra(WidgetActionHandler.WIDGET_ACTION_ARG, action.toString())
    // This template carries no widget id; each row's fill-in intent from bindListClickReturnResult
    // adds it when the row is clicked.
    val onClickPendingIntent = PendingIntent.getBroadcast(context, listId, intent, 0)
    rv.setPendingIntentTemplate(listId, onClickPendingIntent)
}

fun RemoteViews.bindListClickReturnResult(viewId:Int,appWidgetId: Int,vararg args:String){
    val clickIntent = Intent()
    // For example, bindListClickReturnResult(id, 5, "a", "b") puts ["a", "b"] under EXTRA_ARG and
    // widget id 5 into the fill-in intent.
    clickIntent.putStringArrayListExtra(WidgetActionHandler.EXTRA_ARG, arrayListOf(*args))
    clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId)
    setOnClickFillInIntent(viewId, clickIntent)
}

fun RemoteViews.setText(@IdRes view:Int,text:CharSequence?){
    setTextViewText(view, text)
}

@JvmName("setTextOf")
fun setText(rv: RemoteViews, @IdRes view:Int, text:CharSequence?) = rv.setText(view, text)

fun RemoteViews.setImage(@IdRes viewId:Int,@DrawableRes srcId:Int){
    setImageViewResource(viewId, srcId)
}

fun RemoteViews.changeViewVisibility(@IdRes viewId:Int,visibility:Int){
    setViewVisibility(viewId, visibility)
}

@JvmName("changeViewVisibilityOf")
fun changeViewVisibility(rv: RemoteViews, @IdRes viewId:Int, visibility:Int) = rv.changeViewVisibility(viewId, visibility)

fun changeViewTransparency(rv: RemoteViews, @IdRes viewId:Int,value:Int,isDarkTheme:Boolean){
    // value is read as a percentage and mapped to alpha by value * 2.55, truncated toward zero;
    // for example, 50 gives alpha 127.
    val color = if(!isDarkTheme) Color.argb((value * 2.55).toInt(), 255, 255, 255) else
        Color.argb((value * 2.55).toInt(), 65,75,76) // dark theme background is 414B4C

    // RemoteViews can only call view setters by name, so the color is applied through the
    // setBackgroundColor method.
    rv.setInt(viewId, "setBackgroundColor", color)
}

fun AppWidgetProvider.updateAllWidgetInstances(context: Context,callback: (context:Context,manager:AppWidgetManager,appWidgetId:Int) -> Unit){
    // The component name comes from the runtime class, so only instances of this exact provider
    // subclass are visited.
    val manager = ComponentName(context.packageName, javaClass.name)
    val appWidgetInstance = AppWidgetManager.getInstance(context)
    val widgetIds = appWidgetInstance.getAppWidgetIds(manager)
    widgetIds.forEach {appWidgetId ->
        callback(context,appWidgetInstance,appWidgetId)
    }

}

/**
 * Argument order is swapped relative to notifyAppWidgetViewDataChanged, which makes the list's
 * RemoteViewsFactory reload through onDataSetChanged.
 */
fun AppWidgetManager.notifyDataInListView(listViewId:Int,appWidgetId: Int){
    notifyAppWidgetViewDataChanged(appWidgetId, listViewId)
}
