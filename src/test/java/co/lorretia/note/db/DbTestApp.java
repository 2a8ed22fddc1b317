/*
 * Test support that starts the database layer and reads notes lists through the same observable
 * the notes screen uses. start must run before any DAO is fetched, and useOffline then selects the
 * offline account and creates its working folders. notesList builds a
 * NotesListRxLifecycleObservable for one folder, tag or favourites filter and waits until it has a
 * value. DbTestApp itself is the LifecycleOwner that observable is given: registration does
 * nothing, and updates are never held back.
 */
package co.lorretia.note.db;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.ILifecycleObservable;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.rx_observables.NotesListRxLifecycleObservable;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.AppConf;

import com.norneno.nimbussdk.net.NimbusSDK;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the database as App.onCreate does, and reads lists the way the notes screen does.
 */
public final class DbTestApp implements LifecycleOwner {

    static void start() {
        Context context = RuntimeEnvironment.getApplication();
        // The cached workspace is dropped first. Config, account context, Realm and SDK are then
        // set up, and initializeDB runs only after all of them.
        WorkSpaceManager.clearCache();
        AppConf.init(context);
        AccountCompat.setContext(context);
        Realm.init(context);
        NimbusSDK.setup(context);
        // The account manager outlives a test: start each one signed out.
        NimbusSDK.getAccountManager().logout();
        App.initializeDB(context);
    }

    /** The "offline" choice of the startup screen (StartupPresenterImpl.loadOfflineAccount). */
    static void useOffline() {
        // Offline is switched on in the SDK's account manager and in WorkSpaceManager, and only
        // then are the working folders created.
        NimbusSDK.getAccountManager().enableOfflineAccount();
        WorkSpaceManager.enableOffLineAccount();
        DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
    }

    /** The global ids the notes list shows for a folder, a tag or the favourites. */
    public static List<String> notesList(String folderId, String tagId, boolean favourites) {
        // The anonymous subclass pins the filters. A null folder with a tag id gives a tag list,
        // as DaoRulesTest and NotesDatabaseTest use it.
        DataProvider<List<NoteObj>> list = new NotesListRxLifecycleObservable(new DbTestApp()) {
            @Override
            public String getFolderId() {
                return folderId;
            }

            @Override
            public String getTagId() {
                return tagId;
            }

            @Override
            public boolean onlyFavorites() {
                return favourites;
            }
        };
        list.load();
        // The loop polls until the observable has a value: up to 400 rounds of 10 ms of looper
        // time plus a 5 ms real sleep, which is about 2 seconds of wall time at most.
        for (int i = 0; i < 400 && list.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The observable is destroyed first; the list it already loaded is read afterwards.
        list.onDestroy();
        List<String> ids = new ArrayList<>();
        for (NoteObj note : list.getValue()) {
            ids.add(note.getGlobalId());
        }
        return ids;
    }

    /**
     * No lifecycle is tracked, so registering and unregistering observers do nothing.
     */
    @Override
    public void registerLifecycleObserve(ILifecycleObservable lifecycleObservable) {
    }

    @Override
    public void unregisterLifecycleObserve(ILifecycleObservable lifecycleObservable) {
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        // Always false, so loaded lists are passed on at once.
        return false;
    }
}
