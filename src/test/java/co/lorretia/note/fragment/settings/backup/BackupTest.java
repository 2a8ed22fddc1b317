/*
 * Drives the settings activity's backup screen under Robolectric. setUp opens that screen in panel
 * one. Each test exports notes or imports a file by tapping a row and then answering the system
 * document picker with a file from a temporary folder. Export and restore finish off the main
 * thread, so awaitUntil alternates main-looper runs with short sleeps until a toast, dialog or
 * thread condition holds, and only then do the assertions run. folderOnDisk checks what a restart
 * would see by copying the database file under a new workspace name and opening that copy.
 */
package co.lorretia.note.fragment.settings.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.note.activity.GeneralSettingsActivity;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.DBHelper;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.settings.SettingsScreens;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;

/**
 * Settings → Backup: export the notes to a file the system picker gives, import a file back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Title given to the note that the restore test writes, erases and brings back.
     */
    private static final String TITLE = "Backup check 7461";

    /**
     * Holds the backup files the picker hands back; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GeneralSettingsActivity settings;

    @Before
    public void setUp() {
        // Must run before the activity is built, since the screen reads the account and database
        // as it starts.
        SettingsScreens.startOffline();
        // Granted before the activity exists, so the screen starts with these permissions already
        // held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        SettingsScreens.idle();
        // Taps a row of the first panel's list; every test then reads its rows from that same
        // panel through backupList.
        SettingsScreens.tapRow(SettingsScreens.list(SettingsScreens.panel1(settings)), 14);
    }

    @After
    public void tearDown() {
        // Clears any RxJava scheduler hooks set during the test so they do not leak into the next
        // test class.
        RxJavaPlugins.reset();
    }

    private static File database() {
        return new File(AccountCompat.geDbFolderPath(), "NimbusNoteDB4.realm");
    }

    private RecyclerView backupList() {
        return SettingsScreens.list(SettingsScreens.panel1(settings));
    }

    /** The system document picker answers with this file. */
    private void pick(File file) {
        // Pops the picker request that the last tap started; call this only after such a tap.
        Intent request = shadowOf(settings).getNextStartedActivity();
        // Delivers RESULT_OK with a file Uri, the way the picker reports a chosen document.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs the main looper so the screen's result handler acts on the Uri before the caller
        // goes on.
        SettingsScreens.idle();
    }

    private void importFile(File file) {
        // The import row first shows a warning; only its positive button leads on to the picker.
        SettingsScreens.tapRow(backupList(), 102);
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        SettingsScreens.idle();
        pick(file);
    }

    private static void awaitUntil(java.util.function.BooleanSupplier done) {
        // Gives up after 3000 rounds of about 10 ms each, roughly 30 s, and returns without
        // failing, so callers still assert the condition themselves.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs once more for work posted during the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The note's folder as the app reads it when it starts again on the database file: a copy of
     * the file opened as a workspace's notes database.
     */
    private static String folderOnDisk(String noteId, String copy) throws IOException {
        // Files.copy refuses an existing target, so each copy name may be used only once per run:
        // "erased" and "restored" below.
        Files.copy(database().toPath(), new File(AccountCompat.geDbFolderPath(), DBHelper.NIMBUS_NOTE_DB4(copy)).toPath());
        Realm realm = WorkSpaceManager.getRealm(copy);
        try {
            // If no note has that id, findFirst returns null and this line throws a
            // NullPointerException.
            return realm.where(NoteObj.class).equalTo("globalId", noteId).findFirst().getParentId();
        } finally {
            // Closed in finally so the copy's Realm instance is released even when the lookup
            // throws.
            realm.close();
        }
    }

    @Test
    public void restoringTheBackupBringsAnErasedNoteAndItsAttachmentsBack() throws Exception {
        NoteObjDao notes = DaoProvider.getNoteObjDao();
        NoteObj note = notes.createTempTextNote(null, null);
        // The note is saved through the notes list and then the editor, the same two steps a
        // user's new note takes.
        notes.updateNoteFromNotesListI(note);
        notes.updateNoteFromEditor(note.getGlobalId(), TITLE, "text", "text", 0, false, true, true, () -> null);
        // Read now so the restore can later be checked to put the note back in the same folder.
        String folderId = notes.get(note.getGlobalId()).getParentId();
        File dbCfg = new File(AccountCompat.getNimbusNoteFolderPath(), "db.cfg");
        // Waits until db.cfg exists in the notes folder, since it is written off the main thread.
        awaitUntil(dbCfg::exists);
        File attachment = new File(AccountCompat.getAttachementFolderPath(), "photo-7461.jpg");
        attachment.getParentFile().mkdirs();
        // Three known bytes, compared after the restore to show the attachment came back from the
        // backup.
        Files.write(attachment.toPath(), new byte[] {1, 2, 3});

        File backup = folder.newFile("notes.zip");
        // Starts the export, which opens the picker that pick answers.
        SettingsScreens.tapRow(backupList(), 101);
        pick(backup);
        awaitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.text_backup_created_successful), ShadowToast.getTextOfLatestToast());

        // The attachment is removed, and the note is moved to the trash and then erased, so the
        // backup is the only source left for both.
        Files.delete(attachment.toPath());
        DaoProvider.getTrashDao().moveNoteToTrashI(note.getGlobalId());
        DaoProvider.getTrashDao().eraseNoteFromTrashI(note.getGlobalId());
        // An erased note stays in the database file, marked with this parent id.
        assertEquals("ERASED_FROM_TRASH", folderOnDisk(note.getGlobalId(), "erased"));

        importFile(backup);
        awaitUntil(() -> settings.getString(R.string.text_backup_restore_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(settings.getString(R.string.text_backup_restore_successful), ShadowToast.getTextOfLatestToast());
        // The app restarts on the restored database.
        assertEquals(folderId, folderOnDisk(note.getGlobalId(), "restored"));
        assertTrue(java.util.Arrays.equals(new byte[] {1, 2, 3}, Files.readAllBytes(attachment.toPath())));
    }

    @Test
    public void aBrokenBackupFileIsRefused() throws Exception {
        byte[] before = Files.readAllBytes(database().toPath());
        File broken = folder.newFile("broken.zip");
        Files.write(broken.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));

        // Highest thread id alive before the import; threads started by the import get larger ids.
        long lastThread = Thread.getAllStackTraces().keySet().stream().mapToLong(Thread::getId).max().getAsLong();
        importFile(broken);
        // The restore copies the picked file and checks it on threads of its own: wait for their end.
        awaitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getId() > lastThread && t.getName().startsWith("Thread-")));

        // A refused file shows no toast, and the database bytes match the snapshot taken before
        // the import.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(java.util.Arrays.equals(before, Files.readAllBytes(database().toPath())));
    }

    @Test
    public void aBackupFromANewerDatabaseIsRefusedWithTheVersions() throws Exception {
        File newer = folder.newFile("newer.zip");
        // Builds a zip holding only backup/db.cfg with this content; the test only needs 9.9 to
        // appear as the backup's version.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(newer))) {
            zip.putNextEntry(new ZipEntry("backup/db.cfg"));
            zip.write("99=9.9".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }

        importFile(newer);
        // Polls until the refusal dialog has content that mentions 9.9, since it appears after
        // background checks.
        awaitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("9.9"));

        MaterialDialog refusal = (MaterialDialog) ShadowDialog.getLatestDialog();
        // This app's version first, the backup's where it is named and where the app must get to.
        Application app = RuntimeEnvironment.getApplication();
        String appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The expected text is the resource formatted with the app's versionName followed by 9.9
        // twice.
        assertEquals(app.getString(R.string.text_incompatible_backup_versions, appVersion, "9.9", "9.9"),
                refusal.getContentView().getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
