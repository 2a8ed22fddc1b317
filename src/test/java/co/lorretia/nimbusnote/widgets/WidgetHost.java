package co.lorretia.nimbusnote.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import co.lorretia.core.application.BaseBHApplication;
import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.BHAppConf;
import co.lorretia.note.app.App;
import co.lorretia.note.app.StartChainTest;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.utils.AppConf;

import com.norneno.nimbussdk.app.NativeLibrariesManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the home screen for the widget tests: the app started with the offline account, widgets
 * placed through the AppWidgetManager shadow, taps on their views and list rows, and the lists
 * filled by the RemoteViewsService each list names, as the launcher does.
 */
final class WidgetHost {

    final Context context = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /** The start App.onCreate makes, then the startup screen's "use offline". */
    WidgetHost() {
        NativeLibrariesManager.loadNativeLibraries();
        // What BaseBHApplication.onCreate keeps: App.resources() reads the app's strings through it.
        ReflectionHelpers.setStaticField(BaseBHApplication.class, "baseBHContext", context);
        WorkSpaceManager.clearCache();
        BHAppConf.init(context, null);
        AppConf.init(context);
        AccountCompat.setContext(context);
        Realm.init(context);
        NimbusSDK.setup(context);
        NimbusSDK.getAccountManager().logout();
        App.initializeDB(context);
        NimbusSDK.getAccountManager().enableOfflineAccount();
        WorkSpaceManager.enableOffLineAccount();
        DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
    }

    int place(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        idle();
        return id;
    }

    View view(int widgetId) {
        return widgets.getViewFor(widgetId);
    }

    boolean shows(int widgetId, int viewId) {
        return view(widgetId).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId).findViewById(viewId)).getText().toString();
    }

    void tap(int widgetId, int viewId) {
        view(widgetId).findViewById(viewId).performClick();
        idle();
    }

    /** The factory the widget's list is bound to, its data loaded as the launcher loads it. */
    RemoteViewsService.RemoteViewsFactory list(int widgetId, int listId) {
        Intent adapterIntent = null;
        for (Object action : actions(lastViews(widgetId))) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")
                    && (int) field(action, "mViewId") == listId) {
                adapterIntent = (Intent) field(action, "mIntent");
            }
        }
        if (adapterIntent == null) throw new AssertionError("no adapter on list " + listId);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends RemoteViewsService> service =
                    (Class<? extends RemoteViewsService>) Class.forName(adapterIntent.getComponent().getClassName());
            RemoteViewsService.RemoteViewsFactory factory =
                    Robolectric.setupService(service).onGetViewFactory(adapterIntent);
            factory.onCreate();
            reload(factory);
            return factory;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher reloads a list off the main thread, which keeps running meanwhile. */
    void reload(RemoteViewsService.RemoteViewsFactory factory) {
        Thread loader = new Thread(factory::onDataSetChanged);
        loader.start();
        while (loader.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                loader.join(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        return factory.getViewAt(position).apply(context, new FrameLayout(context));
    }

    List<String> rowTexts(RemoteViewsService.RemoteViewsFactory factory, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            texts.add(((TextView) row(factory, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** A tap on a row's view: the list's click template filled in with the row's intent. */
    void tapRow(int widgetId, int listId, RemoteViewsService.RemoteViewsFactory factory, int position, int viewId) {
        Intent fillIn = null;
        for (Object action : actions(factory.getViewAt(position))) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) field(action, "mViewId") == viewId) {
                fillIn = (Intent) field(field(action, "mResponse"), "mFillIntent");
            }
        }
        if (fillIn == null) throw new AssertionError("row view " + viewId + " has no click");
        PendingIntent template = (PendingIntent) view(widgetId).findViewById(listId).getTag();
        try {
            template.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The next screen the app starts, or null. */
    Intent nextStarted() {
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /** Runs the activity an intent starts, until it starts the next screen or times out. */
    Intent runUntilNextScreen(Intent intent) {
        Robolectric.buildActivity(StartChainTest.activityClass(intent), intent).setup();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = nextStarted();
            if (next != null) return next;
            sleep();
        }
        return null;
    }

    void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** True when one of the intent's extras holds this value. */
    static boolean carries(Intent intent, String value) {
        if (intent == null || intent.getExtras() == null) return false;
        for (String key : intent.getExtras().keySet()) {
            if (value.equals(String.valueOf(intent.getExtras().get(key)))) return true;
        }
        return false;
    }

    private RemoteViews lastViews(int widgetId) {
        Object info = ((java.util.Map<?, ?>) ReflectionHelpers.getField(widgets, "widgetInfos")).get(widgetId);
        return ReflectionHelpers.getField(info, "lastRemoteViews");
    }

    /**
     * A field of the framework's RemoteViews parts, looked up along the class chain, under its
     * name with or without the "m" prefix (the Android releases differ).
     */
    private static Object field(Object target, String name) {
        String bare = Character.toLowerCase(name.charAt(1)) + name.substring(2);
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (String candidate : new String[] {name, bare}) try {
                java.lang.reflect.Field f = c.getDeclaredField(candidate);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }

    private static List<?> actions(RemoteViews views) {
        List<?> actions = ReflectionHelpers.getField(views, "mActions");
        return actions == null ? new ArrayList<>() : actions;
    }
}
