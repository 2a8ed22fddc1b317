/*
 * Checks BackupManager's export of a ZipFolder tree into a zip and its import back to chosen
 * targets, including cases where files or folders with the backup's name already exist. Each
 * operation gets a Recorder that collects onError values and counts a latch down on onComplete.
 * Export is awaited for up to 10 s, while import is expected to have completed by the time
 * doImport returns. All files live in a TemporaryFolder that JUnit removes after each test.
 */
package com.taldevo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void exportedBackupRestoresFolderAndFileToTheirTargets() throws Exception {
        File attachments = temp.newFolder("Attachments");
        write(new File(attachments, "a.txt"), "attachment");
        // A nested file checks that subfolders survive the round trip.
        write(new File(attachments, "sub/b.txt"), "nested");
        File db = write(new File(temp.getRoot(), "NimbusNoteDB4.realm"), "database");
        File backups = temp.newFolder("backups");

        // The ZipFolder's name gives both the zip's name (NimbusNoteApp.zip) and the staging
        // folder checked below.
        ZipFolder backup = new ZipFolder("NimbusNoteApp");
        backup.addFolder(ZipFolder.from(attachments));
        backup.addFile(db);
        Recorder export = new Recorder();
        BackupManager.getBuilder().addProgressListener(export).doExport(backups.getPath(), backup);
        // The await result must be true; false means onComplete was not called within 10 s.
        assertTrue(export.done.await(10, TimeUnit.SECONDS));

        File zip = new File(backups, "NimbusNoteApp.zip");
        assertTrue(zip.isFile());
        assertFalse("staging folder is removed", new File(backups, "NimbusNoteApp").exists());
        assertTrue(export.errors.isEmpty());

        File restoredAttachments = new File(temp.getRoot(), "restored/Attachments");
        File restoredDb = new File(temp.getRoot(), "restored/db/NimbusNoteDB4.realm");
        ArrayList<RestoreBackUpFileItem> items = new ArrayList<>();
        // Each item maps an entry name inside the backup to its target path; the database's target
        // folder restored/db does not exist yet.
        items.add(new RestoreBackUpFileItem("Attachments", restoredAttachments.getPath()));
        items.add(new RestoreBackUpFileItem("NimbusNoteDB4.realm", restoredDb.getPath()));
        Recorder restore = new Recorder();
        BackupManager.getBuilder().addProgressListener(restore).doImport(zip.getPath(), items);

        // Checked with no wait, so import must have called onComplete before doImport returned.
        assertEquals(0, restore.done.getCount());
        assertTrue(restore.errors.isEmpty());
        assertEquals("attachment", read(new File(restoredAttachments, "a.txt")));
        assertEquals("nested", read(new File(restoredAttachments, "sub/b.txt")));
        assertEquals("database", read(restoredDb));
        assertFalse("unpacked folder is removed", new File(backups, "NimbusNoteApp").exists());
    }

    @Test
    public void exportRefusesToOverwriteAnExistingBackup() throws Exception {
        File backups = temp.newFolder("backups");
        // A zip with the backup's name already exists in the destination.
        write(new File(backups, "NimbusNoteApp.zip"), "older backup");
        ZipFolder backup = new ZipFolder("NimbusNoteApp");
        backup.addFile(write(new File(temp.getRoot(), "db.cfg"), "7"));

        Recorder export = new Recorder();
        BackupManager.getBuilder().addProgressListener(export).doExport(backups.getPath(), backup);
        assertTrue(export.done.await(10, TimeUnit.SECONDS));

        // Exactly one FOUND_SAME_FILE_NAME error is reported, onComplete still fires (the latch
        // was awaited), and the older zip's content is untouched.
        assertEquals(1, export.errors.size());
        assertEquals(Errors.FOUND_SAME_FILE_NAME, export.errors.get(0));
        assertEquals("older backup", read(new File(backups, "NimbusNoteApp.zip")));
    }

    @Test
    public void exportKeepsAFolderThatLiesInTheDestination() throws Exception {
        File backups = temp.newFolder("backups");
        // The folder being backed up lies inside the destination folder itself; its file must
        // still be there after export.
        File photos = write(new File(backups, "photos/a.txt"), "photo").getParentFile();

        Recorder export = new Recorder();
        BackupManager.getBuilder().addProgressListener(export).doExport(backups.getPath(), ZipFolder.from(photos));
        assertTrue(export.done.await(10, TimeUnit.SECONDS));

        assertEquals("photo", read(new File(photos, "a.txt")));
    }

    @Test
    public void restoreKeepsAFolderThatHasTheBackupsName() throws Exception {
        File backups = temp.newFolder("backups");
        ZipFolder backup = new ZipFolder("NimbusNoteApp");
        backup.addFile(write(new File(temp.getRoot(), "db.cfg"), "7"));
        Recorder export = new Recorder();
        BackupManager.getBuilder().addProgressListener(export).doExport(backups.getPath(), backup);
        assertTrue(export.done.await(10, TimeUnit.SECONDS));
        // A user's folder with the same name the import's unpacked folder has, made beside the zip
        // after export.
        File own = write(new File(backups, "NimbusNoteApp/notes.txt"), "the user's own file");

        File restored = new File(temp.getRoot(), "restored/db.cfg");
        ArrayList<RestoreBackUpFileItem> items = new ArrayList<>();
        items.add(new RestoreBackUpFileItem("db.cfg", restored.getPath()));
        Recorder restore = new Recorder();
        BackupManager.getBuilder().addProgressListener(restore).doImport(new File(backups, "NimbusNoteApp.zip").getPath(), items);

        assertEquals(0, restore.done.getCount());
        assertEquals("7", read(restored));
        // Import unpacks and restores but must leave this existing folder and its file as they
        // were.
        assertTrue("the folder beside the backup is kept", own.isFile());
        assertEquals("the user's own file", read(own));
    }

    /**
     * Makes missing parent folders and returns the file so a call can build and pass it in one
     * step.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Only onError and onComplete are recorded; errors keep their order, and done reaches zero on
     * the first onComplete.
     */
    private static class Recorder implements BackupProgressListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Errors> errors = new ArrayList<>();

        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(Progress progressType) {
        }

        @Override
        public void onCurrentFileOperate(String operatedFile) {
        }

        @Override
        public void onError(Errors error) {
            errors.add(error);
        }

        @Override
        public void onComplete() {
            done.countDown();
        }
    }
}
