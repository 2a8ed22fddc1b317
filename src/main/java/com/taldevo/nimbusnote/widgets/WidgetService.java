package com.taldevo.nimbusnote.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.DateTime;

@Deprecated
public class WidgetService {

    public static void setOnButtonClick(Widget.ACTION action,
                                        int viewId,
                                        RemoteViews remoteViews,
                                        Context context,
                                        int appWidgetId,
                                        AppWidgetManager appWidgetManager,
                                        Class serviceClass){
        // serviceClass is reached by a broadcast, so it must be a BroadcastReceiver.
        Intent onClickIntent = new Intent(context,  serviceClass);
        onClickIntent.putExtra(Widget.ACTION_EXTRA, action.toString());
        onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The intent's own URI becomes its data, so intents that differ only in extras are no
        // longer equal; without it, PendingIntents for different widget ids or actions would match
        // and be shared.
        Uri data = Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME));
        onClickIntent.setData(data);
        // With flags 0 a matching PendingIntent is reused as it is; the request code is the view
        // id, so each button gets its own.
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, viewId, onClickIntent, 0);
        remoteViews.setOnClickPendingIntent(viewId, onClickPendingIntent);
    }

    public static void setText(RemoteViews remoteViews, int viewId, String text){
        remoteViews.setTextViewText(viewId, text);
    }

    public static void setList(int viewId,
                               RemoteViews remoteViews,
                               Context context,
                               int appWidgetId,
                               Class serviceClass){
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Same data step, so the RemoteViewsService treats each widget id as a separate binding
        // with its own factory.
        Uri data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME));
        intent.setData(data);
        remoteViews.setRemoteAdapter(viewId, intent);

    }

    public static void setListClick(Widget.ACTION action,
                                    int viewId,
                                    RemoteViews remoteViews,
                                    Context context,
                                    int appWidgetId,
                                    Class serviceClass){
        Intent listClickIntent = new Intent(context, serviceClass);
        // No widget id or data is set on the template; each row supplies its own details through a
        // fill-in intent.
        listClickIntent.putExtra(Widget.ACTION_EXTRA, action.toString());
        PendingIntent listClickPIntent = PendingIntent.getBroadcast(context, viewId,listClickIntent, 0);
        remoteViews.setPendingIntentTemplate(viewId, listClickPIntent);
    }

    public static void setActionBarTitle(String title, int viewId, RemoteViews remoteViews){
        remoteViews.setTextViewText(viewId, title);
    }

    public static String getNoteFragmentTitle(int widgetId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        return folderObjDao.get(folderObjDao.getDefaultFolder()).getTitle();
    }

    public static String getTodoFragmentTodosCount(int widgetId) {
        return String.valueOf("0");
    }


    public static String getTodoFragmentNoteTitle(int widgetId) {
        // Each widget stores its own note global id in AppConf; null is returned when no such note
        // is found.
        String noteId = AppConf.get().getNoteGlobalIdTodoWidget(widgetId);
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj note = noteObjDao.get(noteId);
        return note != null ? note.getTitle() : null;
    }


    public static void updateTodo(String todoId, String noteId, boolean isChecked) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
        NoteObj note = noteObjDao.get(noteId);
        long newTodoCount = 0;
        if (note != null) {
            newTodoCount = todoObjDao.getNoteActiveTodoCount(note.realmGet$globalId());
        }
        isChecked = !isChecked;
        if (isChecked)  newTodoCount--;
        else newTodoCount++;

        // The note is fetched again, then stamped with the current time in seconds and marked for
        // sync and as downloaded, along with the new count.
        note = noteObjDao.get(noteId);
        long currentTime = DateTime.getCurrentTimeInSeconds();
        note.realmSet$dateUpdated(currentTime);
        note.realmSet$needSync(true);
        note.realmSet$isDownloaded(true);
        note.setTodoCount(newTodoCount);


    }
}
