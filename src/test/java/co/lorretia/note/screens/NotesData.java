package co.lorretia.note.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.nimbusnote.db.table.Version;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;

import com.norneno.nimbussdk.net.NimbusSDK;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * What the notes screens' tests share: an offline account, folders and notes made through the
 * app's DAOs, and a screen hosted as the app hosts it (one panel activity).
 */
public final class NotesData {

    private NotesData() {
    }

    public static void offlineAccount() {
        NimbusSDK.getAccountManager().enableOfflineAccount();
    }

    /**
     * Lets the app's background work (Rx threads, Realm listeners, delayed posts) finish: the main
     * looper runs, and its clock moves on, for a few rounds.
     */
    public static void idle() {
        await(() -> false, 15);
    }

    /**
     * Runs the main looper until the condition holds (or about 5 s of looper time pass).
     */
    public static void await(BooleanSupplier condition) {
        await(condition, 100);
    }

    private static void await(BooleanSupplier condition, int rounds) {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static FolderObj folder(String title, String parentId) {
        FolderObjDao dao = DaoProvider.getFolderObjDao();
        FolderObj folder = dao.create(title, parentId);
        dao.createFolderFromFoldersI(folder);
        idle();
        return dao.getUserModel(folder.getGlobalId());
    }

    public static NoteObj note(String title, String folderId, String... tags) {
        NoteObjDao dao = DaoProvider.getNoteObjDao();
        NoteObj note = dao.createTempTextNote(folderId, null);
        note.setTitle(title);
        note.setTemp(false);
        note.setDownloaded(true);
        note.setTextVersion(Version.V1, null);
        note.setTags(Arrays.asList(tags));
        dao.upSert(note);
        idle();
        return dao.get(note.getGlobalId());
    }

    /**
     * Starts the one-panel activity with the screen's intent and returns the screen.
     */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F open(Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(OnePanelActivity.class, intent).setup().get();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            return (F) fragment;
        }
        throw new AssertionError("no screen in " + intent);
    }

    public static Intent screen(Class<? extends Fragment> fragmentClass) {
        return OnePanelActivity.Companion.getStartIntent(org.robolectric.RuntimeEnvironment.getApplication(), fragmentClass);
    }
}
