package co.lorretia.nimbusnote.fragment.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import ablack13.bulletor.PageWebView;
import ablack13.bulletor.xwalk.BulletorV14EditorWebView;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.nimbusnote.activities.EditNoteActivity;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.DbTestApp;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.AppConf;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.realm.Realm;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts each test signed out and then offline, as the startup screen's offline choice does, and
 * opens the editor as the notes list does, on its own page (tests that use the page run with
 * PageWebView as the web view's shadow).
 */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void startOffline() {
        runRxInline();
        start();
        NimbusSDK.getAccountManager().enableOfflineAccount();
        WorkSpaceManager.enableOffLineAccount();
        DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
    }

    /** Background work runs in the call that starts it, so the page's calls find it done. */
    public static void runRxInline() {
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    /** What App.onCreate does for the notes database (again, for a clean start or a restart). */
    private static void start() {
        Context context = app();
        // Each test has its own data folder, while FileProvider keeps the folder roots it first read.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        WorkSpaceManager.clearCache();
        AppConf.init(context);
        AccountCompat.setContext(context);
        Realm.init(context);
        NimbusSDK.setup(context);
        NimbusSDK.getAccountManager().logout();
        App.initializeDB(context);
    }

    /** The process ends and starts again: the notes database is opened anew from its file. */
    public static void restart() {
        Realm realm = WorkSpaceManager.getCurrentRealm();
        while (!realm.isClosed()) {
            realm.close();
        }
        start();
        NimbusSDK.getAccountManager().enableOfflineAccount();
        WorkSpaceManager.enableOffLineAccount();
    }

    /** The notes list's "new text note": a temporary note in My Notes. */
    public static String newTempNote() {
        return listed(DaoProvider.getNoteObjDao().createTempTextNote("default", null));
    }

    /** A new note (text, photo, video) as the notes list keeps it before it opens the editor. */
    public static String listed(NoteObj note) {
        DaoProvider.getNoteObjDao().updateNoteFromNotesListI(note);
        return note.getGlobalId();
    }

    /** Opens the editor on a note as OpenFragmentManager.openEditor does. */
    public static ActivityController<EditNoteActivity> openEditor(String noteGlobalId) {
        return openEditor(EditNoteActivity.getStartIntent(app(), noteGlobalId, false, false));
    }

    public static ActivityController<EditNoteActivity> openEditor(Intent intent) {
        ActivityController<EditNoteActivity> controller = Robolectric.buildActivity(EditNoteActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static BulletorV14EditorWebView editorView(Activity editor) {
        return editor.findViewById(R.id.editorView);
    }

    /** The editor's page, which runs its own script (PageWebView). */
    public static PageWebView page(Activity editor) {
        return Shadow.extract(editorView(editor));
    }

    /** The page has loaded and shown the note the editor handed it; returns the body it shows. */
    public static String pageLoads(Activity editor) {
        idle();
        return page(editor).body();
    }

    /** The writer types into the page. */
    public static void types(Activity editor, String title, String html) {
        page(editor).type(title, html);
        idle();
    }

    /**
     * The camera the editor started with this action writes what it took into the file the editor
     * named, and answers OK with no data, as camera apps do.
     */
    public static void cameraTakes(Activity editor, String action, byte[] taken) throws IOException {
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(action, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            out.write(taken);
        }
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    public static NoteObj note(String globalId) {
        return DaoProvider.getNoteObjDao().getUserModel(globalId);
    }

    /** The global ids the notes list shows for My Notes. */
    public static List<String> notesList() {
        return DbTestApp.notesList("default", null, false);
    }

    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
