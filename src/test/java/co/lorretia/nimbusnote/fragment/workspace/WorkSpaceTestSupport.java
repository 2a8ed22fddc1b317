package co.lorretia.nimbusnote.fragment.workspace;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.nimbusnote.db.table.WorkSpaceObj;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.sync.SyncTestSupport;

import com.norneno.nimbussdk.app.NativeLibrariesManager;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.request.NotesUpdateRequest;
import com.norneno.nimbussdk.net.response.entities.WorkSpace;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs a new user in against the service stand-in (stubs/service) the way the app's sign-in does,
 * and waits for the app's background work the way the screens do.
 */
public final class WorkSpaceTestSupport {

    private static final int SERVICE_PORT = 28765;
    private static Process service;
    private static FileChannel serviceLock;

    private WorkSpaceTestSupport() {
    }

    /**
     * Starts the service stand-in for this test JVM. Test JVMs that run at once share its port, so
     * each holds a machine-wide lock from here until it exits (when its service is stopped).
     */
    public static synchronized void startService() throws Exception {
        if (serviceLock != null) {
            return;
        }
        serviceLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "notes-service-stand-in.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        serviceLock.lock();
        for (int i = 0; i < 100 && isListening(); i++) {
            Thread.sleep(100); // the last holder's service is still closing
        }
        if (isListening()) {
            return; // one not started by a test (e.g. stubs/service/start.sh by hand)
        }
        File start = new File(System.getProperty("user.dir"), "../stubs/service/start.sh");
        service = new ProcessBuilder("sh", start.getCanonicalPath()).redirectErrorStream(false).start();
        String pid = new String(service.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        service.waitFor();
        if (!isListening()) {
            throw new IllegalStateException("the service stand-in did not start: " + pid);
        }
        ProcessHandle handle = ProcessHandle.of(Long.parseLong(pid)).orElseThrow();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            handle.destroy();
            handle.onExit().join();
        }));
    }

    private static boolean isListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", SERVICE_PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** NimbusSDKApplication and App.onCreate's start of the SDK and the database, signed out. */
    public static void startApp() {
        Context context = RuntimeEnvironment.getApplication();
        NativeLibrariesManager.loadNativeLibraries();
        WorkSpaceManager.clearCache();
        AppConf.init(context);
        AccountCompat.setContext(context);
        Realm.init(context);
        NimbusSDK.setup(context);
        NimbusSDK.getAccountManager().logout();
        App.initializeDB(context);
    }

    /**
     * Signs a new account up and in, then stores its workspaces as the first sync does; the
     * default workspace is current. Returns the account's email.
     */
    public static String signUp() {
        String email = "ws-" + UUID.randomUUID() + "@example.com";
        NimbusSDK.getApi().signUp(email, "secret-password").blockingAwait();
        String user = NimbusSDK.getAccountManager().getUniqueUserName();
        for (WorkSpace workSpace : NimbusSDK.getApi().getWorkSpaces().blockingFirst()) {
            DaoProvider.getWorkSpaceDao().upSert(WorkSpaceObj.entityToDao(workSpace, user));
        }
        WorkSpaceManager.changeWorkSpace(false, DaoProvider.getWorkSpaceDao().getDefault().getGlobalId());
        DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
        return email;
    }

    /** The notes list's "new note" button, then the editor's save, in the current workspace. */
    public static String newTextNote(String title, String text) {
        NoteObj note = DaoProvider.getNoteObjDao().createTempTextNote("default", null);
        DaoProvider.getNoteObjDao().updateNoteFromNotesListI(note);
        DaoProvider.getNoteObjDao().updateNoteFromEditor(note.getGlobalId(), title, text, "<div>" + text + "</div>", 0, false, true, true, () -> null);
        return note.getGlobalId();
    }

    /** What the sync's upload of a note sends, so the service stand-in holds the note. */
    public static void uploadNote(String noteId) {
        String workSpaceId = DaoProvider.getWorkSpaceDao().getCurrent().getGlobalId();
        NotesUpdateRequest.RequestBody body = new NotesUpdateRequest.RequestBody(workSpaceId);
        body.storeNotes(Collections.singletonList(DaoProvider.getNoteObjDao().getSyncNoteEntity(noteId)));
        NimbusSDK.getApi().updateNotes(body, workSpaceId).blockingGet();
    }

    /**
     * The service stand-in's own route: marks the account ("otp", "suspended") and answers the
     * account's pending challenges with their answers.
     */
    public static JSONObject markAccount(String email, JSONObject marks) throws Exception {
        return SyncTestSupport.post("stand-in/account", marks.put("email", email), null).getJSONObject("body");
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
