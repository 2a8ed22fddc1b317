/*
 * Tests the rules the DAOs keep, on a database started as in the app and switched to the offline
 * account before every test. Each test writes through the DAOs and reads back through them or
 * through DbTestApp.notesList. The rules cover which account owns a row, exact tag and folder
 * matching, and writes that must not overwrite each other. They also cover change listeners scoped
 * to a query, reminder lookup by phone number, and counts kept in step when the service removes
 * attachments. newNote is the shared way to get a saved, non-temporary note.
 */
package co.lorretia.note.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import co.lorretia.note.app.App;
import android.os.Looper;

import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.utils.DbDataTransitUtil;

import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the DAOs rest on: which account sees a row, how tags and trashed folders are matched,
 * and when a list hears of a change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DaoRulesTest {

    /**
     * Taken from DaoProvider in setUp, only after DbTestApp.start and useOffline have run.
     */
    private NoteObjDao notes;
    private FolderObjDao folders;

    @Before
    public void setUp() {
        DbTestApp.start();
        DbTestApp.useOffline();
        notes = DaoProvider.getNoteObjDao();
        folders = DaoProvider.getFolderObjDao();
    }

    /**
     * createTempTextNote returns a note marked temp; clearing the flag before upSert saves it as a
     * regular note. The global id is returned for later lookups.
     */
    private String newNote(String folderId) {
        NoteObj note = notes.createTempTextNote(folderId, null);
        note.setTemp(false);
        notes.upSert(note);
        return note.getGlobalId();
    }

    @Test
    public void signedInAccountSeesOfflineNotesOnlyAfterTheyAreHandedOver() {
        // The note is created under the offline account, before any session is set.
        String id = newNote("default");
        AccountManager account = NimbusSDK.getAccountManager();
        account.setAccountSession(new AccountManager.Session("ann@example.org", "session-1"));
        account.setUniqueUserName("ann@example.org");

        // Once the session and user name belong to another account, getUserModel answers null for
        // both the offline note and the offline "default" folder.
        assertNull(notes.getUserModel(id));
        assertNull(folders.getUserModel("default"));

        // After the handover, the note is owned by the signed-in user name and keeps "default" as
        // its parent.
        DbDataTransitUtil.transitOfflineAccountDataToAuthAccount();

        assertEquals("ann@example.org", notes.getUserModel(id).getUniqueUserName());
        assertEquals("default", notes.getUserModel(id).getParentId());
        assertTrue(folders.isContain("default"));
    }

    @Test
    public void tagMatchesWholeTagOnly() {
        String homework = newNote("default");
        // "homework" contains "work" as a substring. The count for "work" must be 1, not 2, and
        // the tag list must leave the homework note out.
        notes.addTagToNoteFromChangeTagsI(homework, "homework");
        String work = newNote("default");
        notes.addTagToNoteFromChangeTagsI(work, "work");

        assertEquals(1, notes.getTagNotesCount("work"));
        assertTrue(DbTestApp.notesList(null, "work", false).contains(work));
        assertFalse(DbTestApp.notesList(null, "work", false).contains(homework));
    }

    @Test
    public void foldersCreatedInALoopAreAllKept() {
        FolderObj[] created = new FolderObj[5];
        // All five folders are built first and inserted afterwards; each title is then read back,
        // so a lost or overwritten insert would show up.
        for (int i = 0; i < created.length; i++) {
            created[i] = folders.create("Folder " + i, "root");
        }
        for (FolderObj folder : created) {
            folders.createFolderFromFoldersI(folder);
        }
        for (int i = 0; i < created.length; i++) {
            assertEquals("Folder " + i, folders.getUserModel(created[i].globalId).getTitle());
        }
    }

    @Test
    public void subfolderOfTrashedFolderIsInTrashUntilRestored() {
        FolderObj parent = folders.create("Projects", "root");
        folders.createFolderFromFoldersI(parent);
        FolderObj child = folders.create("Old", parent.globalId);
        folders.createFolderFromFoldersI(child);

        // Trashing the parent sets its parent id to "trash", and its subfolder is then reported as
        // in trash too. Restoring puts the parent back under "root" and takes the subfolder out of
        // trash.
        DaoProvider.getTrashDao().moveFolderToTrashI(parent.globalId);
        assertTrue(folders.isFolderInTrash(child.globalId));
        assertEquals("trash", folders.getUserModel(parent.globalId).getParentId());

        DaoProvider.getTrashDao().restoreFolderFromTrashI(parent.globalId);
        assertFalse(folders.isFolderInTrash(child.globalId));
        assertEquals("root", folders.getUserModel(parent.globalId).getParentId());
    }

    @Test
    public void renameAndColourAtOnceKeepBoth() throws Exception {
        FolderObj folder = folders.create("Work", "root");
        folders.createFolderFromFoldersI(folder);
        // Each of the ten rounds renames on a second thread while the colour is set on the test
        // thread. join() makes sure both writes have finished before the assertions, which fail if
        // either update wiped the other's field. For example, round 3 expects the title "Work 3"
        // and the colour "#000013".
        for (int i = 0; i < 10; i++) {
            String title = "Work " + i, colour = "#0000" + (10 + i);
            Thread rename = new Thread(() -> folders.renameFolderFromFoldersI(folder.globalId, title));
            rename.start();
            folders.updateFolderColorI(folder.globalId, colour);
            rename.join();
            assertEquals(title, folders.getUserModel(folder.globalId).getTitle());
            assertEquals(colour, folders.getUserModel(folder.globalId).getColor());
        }
    }

    @Test
    public void subscriberHearsOnlyChangesOfWhatItAskedFor() {
        AtomicInteger fired = new AtomicInteger();
        // The filter's fire() only counts calls; "NOTES_SOURCE" is passed through as it is.
        BlockingResultChangeListener<NoteObj> listener = new BlockingResultChangeListener<>(
                new BlockingResultChangeListener.Filter() {
                    @Override
                    public void fire() {
                        fired.incrementAndGet();
                    }
                }, "NOTES_SOURCE");
        FolderObj other = folders.create("Other", "root");
        folders.createFolderFromFoldersI(other);
        // The subscription covers only notes whose parentId equals "default".
        notes.subscribeOnChanges(new DaoGetRequest().equalTo("parentId", "default"), listener);

        newNote("default");
        // The change notice is delivered through the main looper, so the test idles before it
        // counts.
        idle();
        assertEquals(1, fired.get());

        // A note in another folder falls outside the query, so the count stays at 1.
        newNote(other.globalId);
        idle();
        assertEquals(1, fired.get());

        notes.unSubscribeOnChanges(listener);
        // After unSubscribeOnChanges, a matching write no longer reaches the listener.
        newNote("default");
        idle();
        assertEquals(1, fired.get());
    }

    @Test
    public void aRingingPhoneFindsOnlyThePhoneReminder() {
        String lunch = newNote("default");
        // A time reminder one hour ahead (3 600 000 ms), which the phone lookup must not return.
        DaoProvider.getReminderObjDao().updateReminderFromTimeReminderI(lunch, System.currentTimeMillis() + 3_600_000, 0);
        String call = newNote("default");
        // The phone reminder is stored in the local written form; the lookup below uses the
        // international form of the same number, and the test expects the two to match.
        DaoProvider.getReminderObjDao().updateReminder(call, "067 123 4567", () -> null);

        List<ReminderObj> found = DaoProvider.getReminderObjDao().getUserAllPhoneReminders("+380671234567");
        assertEquals(1, found.size());
        assertEquals(call, found.get(0).realmGet$parentId());
    }

    @Test
    public void anAttachmentRemovedOnTheServiceLeavesItsNotesCount() {
        String id = newNote("default");
        AttachmentObjDao attachments = DaoProvider.getAttachmentObjDao();
        AttachmentObj file = attachments.create("file-1", id);
        // Marking the attachment as in the list, and setting the note's count to 1 by hand, puts
        // both sides in agreement before the removal.
        file.realmSet$inList(1);
        attachments.upSert(file);
        NoteObj note = notes.getUserModel(id);
        note.setAttachmentsInListCount(1);
        notes.upSert(note);

        // When the service reports "file-1" as removed, the note's in-list attachment count must
        // drop from 1 to 0.
        attachments.deleteRemovedItemsDownloadedFromServer(List.of("file-1"), () -> null);
        assertEquals(0, notes.getUserModel(id).getAttachmentsInListCount());
    }

    /**
     * idleFor moves the main looper's clock forward 2 seconds, so delayed tasks run as well as
     * pending ones.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
