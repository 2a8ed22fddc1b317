package co.lorretia.note.utils.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.adapter.notes.BaseNotesListAdapter;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.screens.NotesData;
import co.lorretia.note.service.NimbusSyncService;
import co.lorretia.note.service.QuickNimbusSyncService;
import co.lorretia.note.utils.AppConf;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sync as the app runs it: the notes list starts the sync services, and the notes go up to and
 * come down from the service stand-in, where another device of the same user reads and writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * A new account per test, signed up with a random email, so one test never sees another test's
     * notes on the service; the app signs in with the same email.
     */
    private SyncTestSupport.Device laptop;

    @Before
    public void newProcess() throws Exception {
        WorkSpaceTestSupport.startService();
        // Clears the SDK's static account manager, re-registers the network listener and resets
        // the App sync flags, so state left by an earlier test in the same JVM does not carry
        // over; it runs before signUp so the device is made in the fresh state.
        SyncTestSupport.newProcess();
        laptop = SyncTestSupport.Device.signUp();
    }

    @Test
    public void aNoteMadeOfflineGoesUpWithTheFirstSyncAfterSigningIn() throws Exception {
        // The offline account must be on before MainActivity opens, so the note below belongs to
        // it.
        SyncTestSupport.useOffline();
        ActivityController<MainActivity> offline = SyncTestSupport.openMain();
        String noteId = WorkSpaceTestSupport.newTextNote("Written offline", "on the train");
        // Waits until the app has marked its first start, so the check below comes after the point
        // where a sync would have been asked for.
        SyncTestSupport.await("the notes list's first resume", App::isFirstAppStartedAfterClose);
        // nextStartedSync also consumes the queued service starts, so only starts made after this
        // point are seen by runStartedSync.
        assertNull("no sync runs offline", SyncTestSupport.nextStartedSync());

        // The menu's "sign in" item, then the sign-in screen.
        OpenFragmentManager.openSignIn((BaseFragment) offline.get().getMenuPanel(), true);
        // signIn also moves the offline account's data to the signed-in account, which is how the
        // offline note reaches the sync.
        SyncTestSupport.signIn(laptop.email);
        SyncTestSupport.openMain();
        // A fresh MainActivity after sign-in asks for the full NimbusSyncService, not the quick
        // one.
        assertEquals(NimbusSyncService.class, SyncTestSupport.runStartedSync());

        // Fails unless the service holds exactly one entry with this id.
        JSONObject onService = laptop.note(noteId);
        assertEquals("Written offline", onService.getString("title"));
        assertTrue(onService.getString("text").contains("on the train"));
        // Once uploaded, the local copy is no longer marked as needing sync.
        assertFalse(SyncTestSupport.localNote(noteId).isNeedSync());
    }

    @Test
    public void aNoteAddedOnTheServiceComesDownWithPullToRefresh() throws Exception {
        NotesFragment notes = signedInWithNotesList();
        RecyclerView list = notes.getView().findViewById(R.id.recyclerView);

        laptop.addNote("laptop-note-1", "From the laptop", "<div>typed elsewhere</div>");
        SyncTestSupport.pullToRefresh(notes);
        SyncTestSupport.runStartedSync();

        // The list updates asynchronously after the sync, so its titles are polled, for up to 60
        // s, while the main looper runs.
        SyncTestSupport.await("the note in the list", () -> titles(list).contains("From the laptop"));
    }

    /** After the first sync, a later return to the notes list uploads pending notes by a quick sync. */
    @Test
    public void aNoteMadeAfterTheFirstSyncGoesUpByAQuickSyncWhenTheListResumes() throws Exception {
        // The first sync has already run here, so a later resume asks for QuickNimbusSyncService
        // rather than the full sync.
        ActivityController<MainActivity> main = signedInAfterTheFirstSync();

        String noteId = WorkSpaceTestSupport.newTextNote("Second thought", "added later");
        // Pausing and resuming stands for leaving the notes list and coming back to it.
        main.pause().resume();
        assertEquals(QuickNimbusSyncService.class, SyncTestSupport.runStartedSync());

        assertEquals("Second thought", laptop.note(noteId).getString("title"));
    }

    /** With auto sync turned off in the sync settings, only pull-to-refresh uploads. */
    @Test
    public void withAutoSyncOffOnlyPullToRefreshUploads() throws Exception {
        ActivityController<MainActivity> main = signedInAfterTheFirstSync();
        // Set only after the first sync, so it governs the later syncs alone.
        AppConf.get().setOnlyManualSyncEnabled(true);

        String noteId = WorkSpaceTestSupport.newTextNote("Kept here", "until asked");
        main.pause().resume();
        // Lets any posted work that would start a service run before asserting that none was
        // started.
        NotesData.idle();
        assertNull(SyncTestSupport.nextStartedSync());

        SyncTestSupport.pullToRefresh(SyncTestSupport.notesList(main));
        SyncTestSupport.runStartedSync();
        assertTrue(laptop.has(noteId));
    }

    /** Without a network nothing is started; the network's return starts the quick sync. */
    @Test
    public void aNoteMadeWithoutANetworkGoesUpWhenTheNetworkComesBack() throws Exception {
        ActivityController<MainActivity> main = signedInAfterTheFirstSync();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later; setting null makes the app see no
        // network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        String noteId = WorkSpaceTestSupport.newTextNote("On the plane", "no signal");
        main.pause().resume();
        NotesData.idle();
        assertNull(SyncTestSupport.nextStartedSync());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network info alone is followed here by calling onAvailable on every
        // registered callback, the listener newProcess registered among them, as the system would
        // when a network appears.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        assertEquals(QuickNimbusSyncService.class, SyncTestSupport.runStartedSync());
        assertTrue(laptop.has(noteId));
    }

    @Test
    public void aNoteRemovedOnTheServiceLeavesTheListWithTheNextSync() throws Exception {
        SyncTestSupport.useOffline();
        // Made offline so the first sync after sign-in uploads it, giving it a service-side copy
        // to remove.
        String noteId = WorkSpaceTestSupport.newTextNote("Short-lived", "soon gone");
        NotesFragment notes = signedInWithNotesList();
        RecyclerView list = notes.getView().findViewById(R.id.recyclerView);
        SyncTestSupport.await("the note in the list", () -> titles(list).contains("Short-lived"));

        // The app ignores a removal stamped no later than the note's sync time (its last change on
        // the service + 1 s); the laptop's edit before it moves the service's clock past that.
        laptop.renameNote(noteId, "Short-lived, done");
        laptop.removeNote(noteId);
        SyncTestSupport.pullToRefresh(notes);
        SyncTestSupport.runStartedSync();

        // Removal is applied asynchronously, so the list is polled; afterwards the DAO returns
        // null for the id.
        SyncTestSupport.await("the note to leave the list", () -> !titles(list).contains("Short-lived"));
        assertNull(SyncTestSupport.localNote(noteId));
    }

    /**
     * A note changed on both sides between two syncs: the field changed on the service comes down,
     * the field changed here goes up, and both sides end with both changes.
     */
    @Test
    public void aNoteChangedOnBothSidesKeepsBothChanges() throws Exception {
        SyncTestSupport.useOffline();
        String noteId = WorkSpaceTestSupport.newTextNote("Plan", "first draft");
        NotesFragment notes = signedInWithNotesList();

        // The service changes the title while, below, the local copy changes only its text and
        // keeps its local title, so each side holds a different changed field.
        laptop.renameNote(noteId, "Plan for Monday");
        NoteObj note = SyncTestSupport.localNote(noteId);
        DaoProvider.getNoteObjDao().updateNoteFromEditor(noteId, note.getTitle(), "second draft", "<div>second draft</div>", 0, false, true, true, () -> null);
        SyncTestSupport.pullToRefresh(notes);
        SyncTestSupport.runStartedSync();

        assertEquals("Plan for Monday", SyncTestSupport.localNote(noteId).getTitle());
        assertTrue(SyncTestSupport.localNote(noteId).getText().contains("second draft"));
        JSONObject onService = laptop.note(noteId);
        assertEquals("Plan for Monday", onService.getString("title"));
        assertTrue(onService.getString("text").contains("second draft"));
    }

    /** With full sync chosen in the sync settings, a sync brings the notes' text down too. */
    @Test
    public void aFullSyncAlsoBringsTheTextOfNewNotes() throws Exception {
        NotesFragment notes = signedInWithNotesList();
        // Switched off header-only sync after the first sync, so only the next sync downloads full
        // notes.
        AppConf.get().setSyncTypeIsHeader(false);

        laptop.addNote("laptop-note-2", "Recipe", "<div>two eggs</div>");
        SyncTestSupport.pullToRefresh(notes);
        SyncTestSupport.runStartedSync();

        NoteObj note = SyncTestSupport.localNote("laptop-note-2");
        // isDownloaded is true only when the text came down, unlike the header-only case tested
        // further on.
        assertTrue(note.isDownloaded());
        assertTrue(note.getText().contains("two eggs"));
    }

    @Test
    public void aNoteErasedFromTheTrashIsRemovedFromTheService() throws Exception {
        SyncTestSupport.useOffline();
        String noteId = WorkSpaceTestSupport.newTextNote("Draft", "not needed");
        NotesFragment notes = signedInWithNotesList();
        // The first sync after sign-in already uploaded the offline note, so it exists on the
        // service before being erased.
        assertTrue(laptop.has(noteId));

        // The note is moved to trash first and then erased from it, as the app's trash does.
        DaoProvider.getTrashDao().moveNoteToTrashI(noteId);
        DaoProvider.getTrashDao().eraseNoteFromTrashI(noteId);
        SyncTestSupport.pullToRefresh(notes);
        SyncTestSupport.runStartedSync();

        assertFalse(laptop.has(noteId));
    }

    @Test
    public void aTagRenamedTwiceBeforeASyncIsRenamedOnTheService() throws Exception {
        NotesFragment notes = signedInWithNotesList();
        // The new tag goes up with the next sync; the service must then hold exactly this one tag.
        DaoProvider.getTagObjDao().createTagFromTagsI("travel");
        SyncTestSupport.pullToRefresh(notes);
        SyncTestSupport.runStartedSync();
        assertEquals(Collections.singletonList("travel"), laptop.tags());

        // Two renames between syncs: the service must end with only the last name, with neither
        // the first nor the middle name left.
        DaoProvider.getTagObjDao().replaceTagFromTagsI("travel", "trips");
        DaoProvider.getTagObjDao().replaceTagFromTagsI("trips", "holidays");
        SyncTestSupport.pullToRefresh(notes);
        SyncTestSupport.runStartedSync();

        assertEquals(Collections.singletonList("holidays"), laptop.tags());
    }

    @Test
    public void aFolderMadeOfflineGoesUpWithItsNote() throws Exception {
        SyncTestSupport.useOffline();
        // A folder under "root" and a note in it, both made offline; the first sync inside
        // signedInWithNotesList uploads them.
        FolderObj folder = NotesData.folder("Recipes", "root");
        String noteId = NotesData.note("Soup", folder.getGlobalId()).getGlobalId();
        signedInWithNotesList();

        // The service keeps folders among its notes, marked by type "folder", so the same lookup
        // by id finds them.
        JSONObject folderOnService = laptop.note(folder.getGlobalId());
        assertEquals("folder", folderOnService.getString("type"));
        assertEquals("Recipes", folderOnService.getString("title"));
        assertEquals(folder.getGlobalId(), laptop.note(noteId).getString("parent_id"));
    }

    /**
     * A sync the service refuses because the session has ended stops as failed, the list's refresh
     * indicator goes, and the app signs out to the startup screen.
     */
    @Test
    public void aSyncRefusedForAnEndedSessionFailsAndSignsOut() throws Exception {
        NotesFragment notes = signedInWithNotesList();
        // The laptop ends the app's own session on the service, using the session id the SDK
        // holds.
        laptop.endSession(NimbusSDK.getAccountManager().getAccountSession().getSessionId());

        SyncTestSupport.pullToRefresh(notes);
        // Not runStartedSync, which would fail on the interrupted sync this test expects.
        SyncTestSupport.runStartedSyncToItsEnd();

        SyncTestSupport.await("the sign-out", () -> !NimbusSDK.getAccountManager().isAuthorized());
        SwipeRefreshLayout refresh = notes.getView().findViewById(R.id.swipeRefreshLayout);
        assertFalse(refresh.isRefreshing());
        // The sign-out is expected to start StartupActivity as the next activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A note whose text the header sync left on the service, tagged here: the service keeps the text. */
    @Test
    public void aNoteTaggedBeforeItsTextCameDownKeepsItsTextOnTheService() throws Exception {
        NotesFragment notes = signedInWithNotesList();
        laptop.addNote("laptop-note-3", "Shopping", "<div>milk and bread</div>");
        SyncTestSupport.pullToRefresh(notes);
        SyncTestSupport.runStartedSync();
        // The default sync is header-only, so the text stays on the service and the local note is
        // not downloaded.
        assertFalse(SyncTestSupport.localNote("laptop-note-3").isDownloaded());

        // The tag is added and the note saved through the same DAO steps as the change-tags
        // screen.
        DaoProvider.getNoteObjDao().addTagToNoteFromChangeTagsI("laptop-note-3", "errands");
        DaoProvider.getNoteObjDao().updateNoteFromChangeTagsI("laptop-note-3");
        SyncTestSupport.pullToRefresh(notes);
        SyncTestSupport.runStartedSync();

        JSONObject onService = laptop.note("laptop-note-3");
        assertEquals("errands", onService.getJSONArray("tags").getString(0));
        // The upload of the tagged note must not overwrite the service's text with the empty local
        // text.
        assertTrue(onService.getString("text").contains("milk and bread"));
    }

    /** Signs in, opens the notes list as the sign-in screen does, and runs the first sync. */
    private ActivityController<MainActivity> signedInAfterTheFirstSync() throws Exception {
        // Signs in without an offline session first, opens MainActivity and runs the full sync it
        // asks for, leaving the activity controller for later pause/resume.
        SyncTestSupport.signIn(laptop.email);
        ActivityController<MainActivity> main = SyncTestSupport.openMain();
        SyncTestSupport.runStartedSync();
        return main;
    }

    private NotesFragment signedInWithNotesList() throws Exception {
        // MainActivity opens the notes list in its first panel by default.
        return SyncTestSupport.notesList(signedInAfterTheFirstSync());
    }

    /**
     * Returns an empty list while the adapter is absent or of another type, so a waiting check
     * keeps polling instead of failing.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() instanceof BaseNotesListAdapter) {
            for (NoteObj note : ((BaseNotesListAdapter<?>) list.getAdapter()).getItems()) {
                titles.add(note.getTitle());
            }
        }
        return titles;
    }
}
