/*
 * Tests that a 3.x SQLite store written by the older code is moved into the current Realm database
 * when the app starts from the launcher. Each test fills the older store through DBOperation or
 * the 3.x screens, then calls startAndList. That method uses launch to build SplashActivity from
 * the launcher intent, builds the MainActivity it starts, and waits until its list adapter holds
 * two titles. The MainActivity built last is kept in main, so the preview test can tap its rows.
 * The tests also check the migration dialog, the reminder alarm, the passcode screen, the folder
 * hierarchy, and that a second start moves nothing again.
 */
package co.lorretia.note.db.migration;

import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.waitUntil;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.picture;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.row;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.tap;
import static co.lorretia.note.reminders.ReminderTestSupport.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.base.ui.activity.PasswordActivity;
import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.activity.SplashActivity;
import co.lorretia.note.adapter.notes.BaseNotesListAdapter;
import co.lorretia.note.db.DBHelper;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.fragment.settings.SettingsScreens;
import co.lorretia.note.screens.NotesData;

import ablack13.bulletor.PageWebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.activities.OlderScreensTest;
import com.taldevo.nimbusnote.material.v3.activities.PhoneStubActivity;
import com.taldevo.nimbusnote.material.v3.models.sdk.FolderOperator;
import com.taldevo.nimbusnote.utils.AppPreferencesLoadManager;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.FolderListLoader;
import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * An older install's notes, in the 3.x SQLite store as the older screens write them, come into the
 * current app on its start from the launcher, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class MigrationTest {

    /** The notes screen the last start from the launcher shows. */
    private static MainActivity main;

    @Test
    public void theStartMovesThe3xNotesOnce() {
        SettingsScreens.startOffline();
        DBOperation older = new DBOperation(RuntimeEnvironment.getApplication());
        ContentValues folder = new ContentValues();
        folder.put(DBHelper.FOLDER_GLOBAL_ID, "older-folder");
        folder.put(DBHelper.FOLDER_PARENT_ID, "root");
        folder.put(DBHelper.FOLDER_TITLE, "Receipts");
        // Older rows keep their dates as strings of seconds.
        folder.put(DBHelper.FOLDER_DATE_ADDED, "1700000000");
        folder.put(DBHelper.FOLDER_DATE_UPDATED, "1700000000");
        older.updateFolder(folder, 0);
        older.updateNote(note("older-note-1", "Groceries", "older-folder", "errands"), 0);
        ContentValues tag = new ContentValues();
        tag.put(DBHelper.TAG_TITLE, "errands");
        tag.put(DBHelper.TAG_SIZE, "older-note-1");
        older.updateTag(tag);
        older.updateNote(note("older-note-2", "Call Anna", "default", ""), 0);
        // The reminder time is in seconds, one hour ahead. If now is 1 700 000 000 000 ms, then at
        // is 1 700 003 600 s, and the alarm must be due at 1 700 003 600 000 ms.
        long at = System.currentTimeMillis() / 1000 + 3600;
        ContentValues reminder = new ContentValues();
        reminder.put(DBHelper.REMINDER_PARENT_ID, "older-note-2");
        reminder.put(DBHelper.REMINDER_DATE, String.valueOf(at));
        reminder.put(DBHelper.REMINDER_REPEAT, "0");
        reminder.put(DBHelper.REMINDER_PRIORITY, "2");
        reminder.put(DBHelper.REMINDER_LABEL, "in an hour");
        older.updateReminder(reminder, true, 0);

        // A single start from the launcher must list both older notes.
        assertEquals(new TreeSet<>(List.of("Call Anna", "Groceries")), startAndList());
        // By the time the list has loaded, the dialog titled with text_database_migration has been
        // shown and already closed.
        MaterialDialog migration = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_database_migration), migration.getTitleView().getText().toString());
        assertFalse(migration.isShowing());
        NoteObj groceries = DaoProvider.getNoteObjDao().getUserModel("older-note-1");
        // The folder is looked up through the note's moved parent id instead of the old id
        // "older-folder", and must carry the older title.
        assertEquals("Receipts", DaoProvider.getFolderObjDao().getUserModel(groceries.getParentId()).getTitle());
        assertEquals(List.of("errands"), groceries.getTags());
        assertEquals(at * 1000, alarms().getNextScheduledAlarm().getTriggerAtMs());

        // The next start moves nothing again: the note keeps what was written since
        groceries.setTitle("Groceries and milk");
        // A title saved in the new database after the move must survive the next start instead of
        // being replaced from the older store.
        DaoProvider.getNoteObjDao().upSert(groceries);
        assertEquals(new TreeSet<>(List.of("Call Anna", "Groceries and milk")), startAndList());
    }

    @Test
    public void eachMovedNoteOpensInItsPreview() {
        SettingsScreens.startOffline();
        DBOperation older = new DBOperation(RuntimeEnvironment.getApplication());
        // Two notes are stored in "default"; the second one gets the drawing below.
        older.updateNote(note("older-note-1", "Groceries", "default", ""), 0);
        older.updateNote(note("older-note-2", "Sketch", "default", ""), 0);
        // The 3.x painter's row for its drawing, whose picture is on the device
        ContentValues drawing = new ContentValues();
        drawing.put(DBHelper.ATTACHMENT_PARENT_ID, "older-note-2");
        drawing.put(DBHelper.ATTACHMENT_GLOBAL_ID, "older-drawing");
        drawing.put(DBHelper.ATTACHMENT_DATE_ADDED, "1700000000");
        drawing.put(DBHelper.ATTACHMENT_LOCAL_PATH, "file://" + picture("older-drawing.png", 2, 2).getPath());
        drawing.put(DBHelper.ATTACHMENT_TYPE, "image");
        drawing.put(DBHelper.ATTACHMENT_SIZE, "0");
        drawing.put(DBHelper.ATTACHMENT_FORMAT, "image/png");
        drawing.put(DBHelper.ATTACHMENT_IN_LIST, "0");
        drawing.put(DBHelper.ATTACHMENT_UNIQUE_USER_NAME, "offline");
        older.updateAttach(drawing, -101);
        // startAndList also leaves the built MainActivity in main for the taps below.
        startAndList();

        // Past the first start's tutorial, a tap on each row opens the note in its preview, which
        // shows it without signing out
        shadowOf(main).getNextStartedActivity();
        // Panel 1 holds the notes list; a tap on a row opens that note's preview in panel 2.
        RecyclerView list = ((MultiPanelInteraction) main).getPanel1().getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < 2; i++) {
            tap(row(list, i));
            PreviewNoteFragment preview = (PreviewNoteFragment) ((MultiPanelInteraction) main).getPanel2();
            // await polls until the preview reports its content loaded; the assertion after it
            // fails if it never did.
            NotesData.await(preview::isPreviewContentLoaded);
            assertTrue(preview.isPreviewContentLoaded());
            // Back returns to the list, so the next tap starts from the same screen.
            main.onBackPressed();
        }
        assertTrue(NimbusSDK.getAccountManager().isOfflineAccount());
    }

    @Test
    public void a3xPasscodeIsAskedAtTheStartAfterTheMove() {
        // The 3.x settings file as its own code writes it, with the passcode its lock dialog keeps
        new AppPreferencesLoadManager().resetToDefault();
        // The passcode 1234 is stored under "app_lock_password" before starting offline; the
        // launch must then open PasswordActivity instead of the notes.
        App.getAppPreferences().putInt("app_lock_password", 1234);
        SettingsScreens.startOffline();

        assertEquals(PasswordActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void foldersMadeOnThe3xFoldersScreenMoveWithTheirNotes() throws ReflectiveOperationException {
        // Here the older store is filled by the 3.x folder screens themselves, not by direct row
        // writes.
        OlderScreensTest.startOfflineWithOwnOlderStore();
        PhoneStubActivity screen = Robolectric.buildActivity(PhoneStubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneStubActivity.class).putExtra("current_fragment", 103)).setup().get();
        // addNewRootFolder opens a dialog; the test types the name and presses the positive
        // button, as a user would.
        FolderOperator.addNewRootFolder(screen);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.et_text)).setText("Trips");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The folder is written asynchronously, so the test waits until the id in
        // Account.LAST_OPEN_FOLDER resolves to "Trips", and then files the note under that id.
        waitUntil("the top folder", () -> "Trips".equals(App.getDBOperation().getFolderNameWithFolderGLobalId(Account.LAST_OPEN_FOLDER)));
        App.getDBOperation().updateNote(note("older-note-1", "Packing list", Account.LAST_OPEN_FOLDER, ""), 0);
        // The first group item from the folder list loader becomes the parent of the subfolder;
        // the assertions below expect it to be Trips.
        FolderOperator.newSubfolder(screen, (GroupItem) new FolderListLoader(screen, true).loadInBackground().get(0));
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.et_text)).setText("Rome");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the subfolder", () -> "Rome".equals(App.getDBOperation().getFolderNameWithFolderGLobalId(Account.LAST_OPEN_FOLDER)));
        App.getDBOperation().updateNote(note("older-note-2", "Museums", Account.LAST_OPEN_FOLDER, ""), 0);

        // After the move, Rome's parent must be the folder of the packing list, and that folder
        // must be titled Trips.
        assertEquals(new TreeSet<>(List.of("Museums", "Packing list")), startAndList());
        FolderObj rome = DaoProvider.getFolderObjDao().getUserModel(DaoProvider.getNoteObjDao().getUserModel("older-note-2").getParentId());
        assertEquals("Rome", rome.getTitle());
        assertEquals(DaoProvider.getNoteObjDao().getUserModel("older-note-1").getParentId(), rome.getParentId());
        assertEquals("Trips", DaoProvider.getFolderObjDao().getUserModel(rome.getParentId()).getTitle());
    }

    @Test
    public void aNoteWithAReminderLabelButNoReminderMovesToo() {
        SettingsScreens.startOffline();
        DBOperation older = new DBOperation(RuntimeEnvironment.getApplication());
        older.updateNote(note("older-note-1", "Groceries", "default", ""), 0);
        ContentValues labelled = note("older-note-2", "Call Anna", "default", "");
        // The note carries a reminder label but has no reminder row; the move must still bring it
        // across.
        labelled.put(DBHelper.NOTE_REMINDER_LABEL, "in an hour");
        older.updateNote(labelled, 0);

        assertEquals(new TreeSet<>(List.of("Call Anna", "Groceries")), startAndList());
    }

    /** Starts the app from the launcher and answers the titles its notes list shows. */
    private static TreeSet<String> startAndList() {
        // The built activity is kept in main for tests that go on to use the screen.
        main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        RecyclerView list = ((MultiPanelInteraction) main).getPanel1().getView().findViewById(R.id.recyclerView);
        TreeSet<String> titles = new TreeSet<>();
        // Each polling round rebuilds the set from the adapter's items, so titles from an earlier
        // round don't linger; the wait ends at exactly two titles, the count every test here
        // stores.
        NotesData.await(() -> {
            titles.clear();
            for (NoteObj note : ((BaseNotesListAdapter<?>) list.getAdapter()).getItems()) {
                titles.add(note.getTitle());
            }
            return titles.size() == 2;
        });
        return titles;
    }

    /** Starts the app from the launcher and answers the screen it opens. */
    private static Intent launch() {
        // Builds SplashActivity from the launcher intent, drains the main looper, and returns the
        // intent it started, or null if it started none.
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Builds a 3.x note row with fixed dates in seconds and marked as downloaded; the tags value
     * is stored as it is given.
     */
    private static ContentValues note(String globalId, String title, String folderId, String tags) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.NOTE_GLOBAL_ID, globalId);
        values.put(DBHelper.NOTE_TITLE, title);
        values.put(DBHelper.NOTE_PARENT_ID, folderId);
        values.put(DBHelper.NOTE_TAGS, tags);
        values.put(DBHelper.NOTE_DATE_ADDED, "1700000000");
        values.put(DBHelper.NOTE_DATE_UPDATED, "1700000000");
        values.put(DBHelper.NOTE_IS_DOWNLOADED, "true");
        return values;
    }
}
