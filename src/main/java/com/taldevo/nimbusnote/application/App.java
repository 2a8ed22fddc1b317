package com.taldevo.nimbusnote.application;

import android.app.Activity;
import android.content.res.Resources;

import co.lorretia.core.utils.AppPreferences;
import co.lorretia.note.app.WorkSpaceManager;

import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.utils.AppPreferencesLoadManager;

import de.greenrobot.event.EventBus;
import io.realm.Realm;

/**
 * The older generation's name for the application's shared state. The state itself is the current
 * application's (co.lorretia.note.app.App: context, SYNC_TYPES, the running sync type, start flags,
 * database set-up), inherited here; this class adds what only the older code asks of it.
 */
public class App extends co.lorretia.note.app.App {

    private static final String APP_SHARED_PREFS = "com.bvblogic.nimbusnote.utils.AppPreferences";

    private static DBOperation dbOperation;

    /**
     * The SQLite data layer of the 3.x notes, one per process.
     */
    public static synchronized DBOperation getDBOperation() {
        if (dbOperation == null) {
            dbOperation = new DBOperation(getGlobalAppContext());
        }
        return dbOperation;
    }

    /**
     * The app's settings file, the same one AppConf and BHAppConf read.
     */
    public static AppPreferences getAppPreferences() {
        return new AppPreferences(getGlobalAppContext(), APP_SHARED_PREFS);
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public static Resources resources() {
        return getGlobalAppContext().getResources();
    }

    /**
     * The caller must close the returned instance.
     */
    public static Realm realm() {
        return WorkSpaceManager.getCurrentRealm();
    }

    /**
     * Reads the stored settings into Account.
     */
    public static void loadApplicationPreferences() {
        new AppPreferencesLoadManager().load();
    }

    public static void restartAppWithActivity(Activity activity) {
        softRestartApp(activity);
    }
}
