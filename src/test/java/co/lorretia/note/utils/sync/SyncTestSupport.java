package co.lorretia.note.utils.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.utils.DbDataTransitUtil;
import co.lorretia.note.service.NimbusSyncService;
import co.lorretia.note.service.QuickNimbusSyncService;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.manager.AccountManagerProvider;
import com.norneno.nimbussdk.net.NimbusSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The steps the sync tests share: signing in as the sign-in screen does, the notes list the app
 * opens next, running the sync service the app starts, and another device of the same user that
 * talks to the service stand-in directly.
 */
public final class SyncTestSupport {

    private static final String PASSWORD = "sync-password";
    private static final String SERVICE = "http://127.0.0.1:28765/";

    private SyncTestSupport() {
    }

    /**
     * The process-wide state a fresh start of the app has: the SDK's account manager and the
     * network listener are made again for this test's application, and no sync has run yet.
     */
    public static void newProcess() throws ReflectiveOperationException {
        for (Class<?> holder : new Class<?>[]{NimbusSDK.class, AccountManagerProvider.class}) {
            Field accountManager = holder.getDeclaredField("accountManager");
            accountManager.setAccessible(true);
            accountManager.set(null, null);
        }
        Field networkListener = SyncScheduler.class.getDeclaredField("isListenerRegistered");
        networkListener.setAccessible(true);
        networkListener.set(null, false);
        SyncScheduler.registerNetworkChangeListener(RuntimeEnvironment.getApplication());
        App.setFirstAppStartedAfterClose(false);
        App.setRunningSyncType(App.SYNC_TYPES.NONE);
        App.setIsFirstSync(false);
        WorkSpaceManager.clearCache();
    }

    /** The startup screen's "use without an account". */
    static void useOffline() {
        NimbusSDK.getAccountManager().enableOfflineAccount();
    }

    /** What SignInPresenterImpl.doAuthorize does with a valid email and password. */
    static void signIn(String email) {
        NimbusSDK.getApi().signIn(email, PASSWORD).blockingAwait();
        DbDataTransitUtil.transitOfflineAccountDataToAuthAccount();
        DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
        NimbusSDK.getAccountManager().disableOfflineAccount();
    }

    /** MainActivity, as the sign-in screen starts it; it opens the notes list by default. */
    static ActivityController<MainActivity> openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static NotesFragment notesList(ActivityController<MainActivity> main) {
        return (NotesFragment) ((MultiPanelInteraction) main.get()).getPanel1();
    }

    /** The notes list's pull-to-refresh: the listener the list gave its SwipeRefreshLayout. */
    static void pullToRefresh(NotesFragment notes) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = notes.getView().findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Runs the sync service the app asked Android to start (Robolectric starts none by itself) and
     * waits until it has finished without an error. Returns the service's class.
     */
    static Class<?> runStartedSync() throws ClassNotFoundException {
        Class<?> service = runStartedSyncToItsEnd();
        assertFalse("the sync stopped on an error", App.wasSyncInterrupted);
        return service;
    }

    /** Runs the sync service the app asked Android to start and waits until it has stopped. */
    public static Class<?> runStartedSyncToItsEnd() throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        await("a sync service to be started", () -> (started[0] = nextStartedSync()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(started[0].getComponent().getClassName());
        Robolectric.buildService(service, started[0]).create().startCommand(0, 1);
        await("the sync to finish", () -> App.getRunningSyncType() == App.SYNC_TYPES.NONE);
        return service;
    }

    /** The next sync service the app asked Android to start (others are passed over), or null. */
    static Intent nextStartedSync() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(NimbusSyncService.class.getName()) || name.equals(QuickNimbusSyncService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    static NoteObj localNote(String noteId) {
        return DaoProvider.getNoteObjDao().get(noteId);
    }

    /** Runs the main looper (background work posts back to it) until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Another device of the same user: its own session, the service's actions sent directly. */
    static final class Device {

        final String email;
        private final String session;

        private Device(String email, String session) {
            this.email = email;
            this.session = session;
        }

        /** Signs a new account up on the service (as the sign-up screen does elsewhere). */
        static Device signUp() throws Exception {
            String email = "sync-" + UUID.randomUUID() + "@example.com";
            JSONObject answer = post("auth/signup", new JSONObject().put("login", email).put("password", PASSWORD), null);
            return new Device(email, answer.getJSONObject("body").getString("sessionId"));
        }

        /** The note (or folder) as the service holds it in the default workspace. */
        JSONObject note(String noteId) throws Exception {
            JSONArray notes = notes(noteId);
            assertEquals("notes on the service with id " + noteId, 1, notes.length());
            return notes.getJSONObject(0);
        }

        boolean has(String noteId) throws Exception {
            return notes(noteId).length() > 0;
        }

        private JSONArray notes(String noteId) throws Exception {
            return call("action.notes.get", new JSONObject()
                    .put("limit", new JSONObject().put("global_id", noteId))).getJSONArray("notes");
        }

        /** Stores a text note in the default workspace's default folder. */
        void addNote(String noteId, String title, String text) throws Exception {
            long now = System.currentTimeMillis() / 1000;
            JSONObject note = new JSONObject().put("global_id", noteId).put("parent_id", "default")
                    .put("root_parent_id", "root").put("type", "note").put("title", title).put("text", text)
                    .put("date_added_user", now).put("date_updated_user", now);
            call("action.notes.update", new JSONObject()
                    .put("store", new JSONObject().put("notes", new JSONArray().put(note))));
        }

        /** The tags of the default workspace as the service holds them. */
        List<String> tags() throws Exception {
            JSONArray tags = call("action.notes.tags", new JSONObject()).getJSONArray("tags");
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                titles.add(tags.getString(i));
            }
            return titles;
        }

        /** Ends a session of this user on the service, as its expiry does. */
        void endSession(String sessionId) throws Exception {
            call("action.user.logout", new JSONObject(), sessionId);
        }

        /** Gives a note of the default workspace a new title. */
        void renameNote(String noteId, String title) throws Exception {
            call("action.notes.update", new JSONObject().put("store", new JSONObject()
                    .put("notes", new JSONArray().put(new JSONObject().put("global_id", noteId).put("title", title)))));
        }

        /** Removes a note from the default workspace. */
        void removeNote(String noteId) throws Exception {
            call("action.notes.update", new JSONObject()
                    .put("remove", new JSONObject().put("notes", new JSONArray().put(noteId))));
        }

        private JSONObject call(String actionKey, JSONObject body) throws Exception {
            return call(actionKey, body, session);
        }

        private static JSONObject call(String actionKey, JSONObject body, String session) throws Exception {
            JSONObject request = new JSONObject().put("action", actionName(actionKey)).put("body", body);
            JSONObject answer = post("", request, session);
            assertEquals(answer.toString(), 0, answer.getInt("errorCode"));
            return answer.getJSONObject("body");
        }
    }

    public static JSONObject post(String path, JSONObject json, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (session != null) {
            connection.setRequestProperty("EverHelper-Session-ID", session);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The stand-in's name for an action, from the settings file it shares with urls-lib. */
    public static String actionName(String key) throws Exception {
        File settings = new File(System.getProperty("user.dir"), "../stubs/urls-lib/urls.properties");
        Properties properties = new Properties();
        try (Reader reader = new FileReader(settings, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties.getProperty(key);
    }
}
