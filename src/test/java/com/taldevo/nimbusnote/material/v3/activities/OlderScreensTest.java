/*
 * Robolectric tests that open the older support-library activities and drive their dialogs,
 * widgets, sync updater and services against a freshly opened SQLite store in an offline app.
 * setUp resets the static data-layer field and then writes one note, which every test reads or
 * changes. The intent and open helpers build explicit intents that carry that note and start an
 * activity through its whole setup. The tests share static state (Account fields, app preferences,
 * the event bus, the running sync type), so several restore it in finally blocks or wait for
 * background work to end before the next test.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;
import co.lorretia.note.app.StartChainTest;
import co.lorretia.note.db.DBHelper;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.todo.TodoFragment;
import co.lorretia.note.fragment.settings.SettingsScreens;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.google.gson.Gson;
import com.norneno.nimbus_image_viewer.rx.RxImage;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbus_image_viewer.ui.activities.ImageOperationsHolderActivity;
import com.norneno.urclient.OnResponseListener;
import com.norneno.urclient.Response;
import com.taldevo.image_picker.RxNimbusImagePicker;
import com.taldevo.image_picker.adapters.FolderListAdapter;
import com.taldevo.image_picker.beans.FolderItem;
import com.taldevo.image_picker.beans.ImageItem;
import com.taldevo.image_picker.ui.ImagePickActivity;
import com.taldevo.image_picker.ui.OnebitImgPickerActivity;
import com.taldevo.image_picker.ui.activities.NimbusGalleryActivity;
import com.taldevo.image_picker.ui.fragments.gallery.NimbusGalleryFragment;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.fragments.AccountSettingsFragment;
import com.taldevo.nimbusnote.material.v3.fragments.PhoneReminderKeyboardFragment;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.views.ChangeFolderManager;
import com.taldevo.nimbusnote.material.v3.views.FolderManager;
import com.taldevo.nimbusnote.net.responsedata.AccountInfoResponseData;
import com.taldevo.nimbusnote.net.responsedata.FullSyncResponseObject;
import com.taldevo.nimbusnote.net.responsedata.GetStructureResponseObject;
import com.taldevo.nimbusnote.services.HeaderSyncService;
import com.taldevo.nimbusnote.synchronization.ConnectionChecker;
import com.taldevo.nimbusnote.synchronization.sync.DBSyncUpdator;
import com.taldevo.nimbusnote.utils.ChangeTagItem;
import com.taldevo.nimbusnote.widgets.NimbusNoteListWidget;
import com.taldevo.nimbusnote.widgets.QuickCreateNimbusNoteWidget;
import com.taldevo.nimbusnote.widgets.WidgetAccessControlActivity;
import com.taldevo.nimbusnote.widgets.one_note.NoteTabFragmentRemoteViewService;
import com.taldevo.nimbusnote.widgets.one_note.OneNoteWidgetTransparentSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The older screens (support-library activities on the 3.x SQLite store): each one the manifest registers opens by
 * its explicit intent, and their own actions give their results.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * The Robolectric application, taken in setUp after the store is reset.
     */
    private Context context;
    /**
     * Only the global id is set on this bean; the matching row is written through ContentValues in
     * setUp, and intent() passes the bean to every screen.
     */
    private Note note;

    /**
     * The reset must come before the first App.getDBOperation call, so that the row below goes
     * into the newly opened store and not one left over from an earlier test.
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        startOfflineWithOwnOlderStore();
        context = RuntimeEnvironment.getApplication();
        note = new Note();
        note.setGlobalId("older-note-1");
        ContentValues values = new ContentValues();
        values.put(DBHelper.NOTE_GLOBAL_ID, note.getGlobalId());
        // Later tests check this exact title: the backup test finds it in the zipped database, and
        // the import test expects it unchanged.
        values.put(DBHelper.NOTE_TITLE, "Older note");
        // Both dates are stored as strings, as the note columns are filled here.
        values.put(DBHelper.NOTE_DATE_ADDED, "1700000000");
        values.put(DBHelper.NOTE_DATE_UPDATED, "1700000000");
        // After this call the store holds one note, which the one-note widget test counts as 1
        // before deleting it.
        App.getDBOperation().updateNote(values, 0);
    }

    /** Starts offline; the 3.x data layer is one per process, so it is dropped to open this test app's own database file. */
    public static void startOfflineWithOwnOlderStore() throws ReflectiveOperationException {
        // The app goes offline first, and only then is the data layer cleared.
        SettingsScreens.startOffline();
        Field dbOperation = App.class.getDeclaredField("dbOperation");
        dbOperation.setAccessible(true);
        // dbOperation is static, so the first null is the ignored receiver and the second is the
        // new value, which drops the held instance.
        dbOperation.set(null, null);
    }

    /**
     * Every screen gets the note both as the "NOTE" extra and by its global id, so a screen
     * reading either one finds the same note.
     */
    private Intent intent(Class<?> cls) {
        return new Intent(context, cls).putExtra("NOTE", note).putExtra("note_global_id", note.getGlobalId());
    }

    /**
     * setup() runs the activity through create, start, resume and visible. SettingsScreens.idle is
     * then called before the activity is handed back, so callers see it after that settle step.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        SettingsScreens.idle();
        return activity;
    }

    @Test
    public void everyOlderScreenOpens() {
        // Most screens need only the note extras. Some also get an action string, a type extra or
        // a widget id, and the image-operations screen builds its own intent from an image name
        // and the EDIT operation.
        List<Intent> intents = new ArrayList<>(Arrays.asList(intent(NoteInfoActivity.class), intent(TimeReminderActivity.class),
                intent(PlaceReminderActivity.class),
                intent(ChangePlaceMapActivity.class), intent(ChangeTagsActivity.class), intent(PainterActivity.class),
                intent(AttachementsActivity.class).setAction("com.bvblogic.nimbusnote.activities.attachementsactivity.EDIT_ATTACHEMENTS"),
                intent(AudioRecordActivity.class).setAction("com.bvblogic.nimbusnote.activities.audiorecordactivity.ADD_AUDIO_ATTACHEMENT"),
                intent(OneNoteWidgetTransparentSettingActivity.class),
                intent(OnebitImgPickerActivity.class), intent(NimbusGalleryActivity.class),
                ImageOperationsHolderActivity.getIntent(context, "image.jpg", RxImage.OPERATION.EDIT),
                intent(ImagePickActivity.class).putExtra("type_arg", 912),
                intent(WidgetAccessControlActivity.class).setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_NOTE")
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)));
        // 101 and 108 are the 3.x notes list, whose host is the 3.x MainActivity (not in the tree)
        for (int fragment : new int[]{102, 103, 105, 106, 107, 109, 110, 111}) {
            // Each code opens the same stub activity, chosen by the "current_fragment" extra.
            intents.add(intent(PhoneStubActivity.class).putExtra("current_fragment", fragment));
        }
        for (Intent intent : intents) {
            // The class to build is resolved from the intent itself, so the intent's target
            // decides which activity is started.
            Activity activity = open(StartChainTest.activityClass(intent), intent);
            // A screen that closes itself during setup fails here, and the intent's text names
            // which one it was.
            assertFalse(intent.toString(), activity.isFinishing());
        }
    }

    /**
     * Shorthand for opening the stub activity on one fragment code with the note extras.
     */
    private PhoneStubActivity phoneStub(int fragment) {
        return open(PhoneStubActivity.class, intent(PhoneStubActivity.class).putExtra("current_fragment", fragment));
    }

    @Test
    public void aTagCreatedOnTheTagsScreenIsTheNotes() {
        addTagOnTheTagsScreen("errands");
        // getNoteTags returns an array; comparing it as a list checks for exactly one tag, with no
        // duplicate.
        assertEquals(Arrays.asList("errands"), Arrays.asList(App.getDBOperation().getNoteTags(note.getGlobalId())));
    }

    @Test
    public void aTagTitleAnotherAccountHasIsAddedForThisAccountToo() {
        ContentValues otherTag = new ContentValues();
        otherTag.put(DBHelper.TAG_TITLE, "errands");
        String ownName = Account.UNIQUE_USER_NAME;
        // The tag is written under another account name by swapping the static field for the
        // duration of one call.
        Account.UNIQUE_USER_NAME = "other-account";
        try {
            App.getDBOperation().updateTag(otherTag);
        } finally {
            // The restore sits in finally because the static field outlives this test and would
            // otherwise leak the wrong account into later tests.
            Account.UNIQUE_USER_NAME = ownName;
        }
        addTagOnTheTagsScreen("errands");
        List<String> ownTags = new ArrayList<>();
        // getAllTags is read after the own account name is back in place.
        for (ChangeTagItem tag : App.getDBOperation().getAllTags()) {
            ownTags.add(tag.getTagName());
        }
        // Exactly one "errands" is expected here: the screen must add the tag for this account
        // even though another account already has a tag with that title.
        assertEquals(Arrays.asList("errands"), ownTags);
    }

    /** The tags screen's Add, the title typed, OK: the new tag goes on the note. */
    private void addTagOnTheTagsScreen(String title) {
        // The menu item is triggered through the toolbar's menu, as a tap on it would.
        ChangeTagsActivity activity = open(ChangeTagsActivity.class, intent(ChangeTagsActivity.class));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add, 0);
        // The Add action shows a MaterialDialog whose custom view holds the title field.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.et_text)).setText(title);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Saving is not finished when the click returns, so the store is polled until the note
        // carries the title.
        waitUntil("the tag on the note", () -> Arrays.asList(App.getDBOperation().getNoteTags(note.getGlobalId())).contains(title));
    }

    @Test
    public void theAddedDateOfANoteNotDownloadedOpensNoPicker() {
        NoteInfoActivity activity = open(NoteInfoActivity.class, intent(NoteInfoActivity.class));
        ViewGroup rows = activity.findViewById(R.id.ll_container);
        // The rows are filled after the screen opens, so the test waits until at least three exist
        // before using the third.
        waitUntil("the note's rows", () -> rows.getChildCount() > 2);
        // The third row is taken as the added-date row, and the click goes to its inner container,
        // where the row's click is handled.
        rows.getChildAt(2).findViewById(R.id.ll_container).performClick();
        SettingsScreens.idle();

        // The note exists only in the local store, so the date picker fragment must not have been
        // added under its tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker"));
    }

    @Test
    public void theFolderSearchFindsTheFolder() {
        ContentValues folder = new ContentValues();
        folder.put(DBHelper.FOLDER_GLOBAL_ID, "older-folder-1");
        folder.put(DBHelper.FOLDER_TITLE, "Receipts");
        // The folder is stored under the current account name, so the search sees it as this
        // account's folder.
        folder.put(DBHelper.FOLDER_UNIQUE_USER_NAME, Account.UNIQUE_USER_NAME);
        App.getDBOperation().updateFolder(folder, 0);
        PhoneStubActivity activity = open(PhoneStubActivity.class,
                intent(PhoneStubActivity.class).putExtra("current_fragment", 109).putExtra("current_arg", "recei"));

        ListView found = activity.findViewById(R.id.list_view);
        // Results arrive after the screen opens; the wait stops once the adapter is set and has at
        // least one row.
        waitUntil("the folder to be found", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        // Exactly one row is expected, which shows the search did not list the other stored data
        // as well.
        assertEquals(1, found.getAdapter().getCount());
    }

    /** The folder pickers (choose a folder, move the note to a folder), once closed, are off the event bus. */
    @Test
    public void aClosedFolderPickerLeavesTheEventBus() {
        // The tags screen is only a host activity for the two dialogs.
        ChangeTagsActivity activity = open(ChangeTagsActivity.class, intent(ChangeTagsActivity.class));
        // Both managers get callbacks that do nothing, because only their event-bus registration
        // is checked.
        FolderManager chooser = new FolderManager(activity, folderGlobalId -> { });
        chooser.show();
        ShadowDialog.getLatestDialog().dismiss();
        ChangeFolderManager mover = new ChangeFolderManager(activity, note, folderGlobalId -> { });
        mover.show();
        ShadowDialog.getLatestDialog().dismiss();
        // Idling after the two dismissals lets any work posted from dismissal run before the
        // registrations are checked.
        SettingsScreens.idle();

        assertFalse(App.getEventBus().isRegistered(chooser));
        assertFalse(App.getEventBus().isRegistered(mover));
    }

    @Test
    public void theGalleryPickerHandsBackTheChosenImage() {
        List<List<Uri>> picked = new ArrayList<>();
        // The subscription is made first; the picker then starts its own activity through the
        // application, and that intent is taken from the application's shadow.
        RxNimbusImagePicker.get().gallery().subscribe(picked::add);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImagePickActivity activity = open(ImagePickActivity.class, pick);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picker activity has itself started the gallery for a result; answering that request
        // with RESULT_OK and a content Uri delivers the pick.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));

        // One emission is expected, holding a list with the single chosen Uri.
        assertEquals(Arrays.asList(Arrays.asList(image)), picked);
    }

    @Test
    public void theCameraShotComesBackAfterThePickerIsRecreated() {
        List<Uri> shot = new ArrayList<>();
        RxNimbusImagePicker.get().camera().subscribe(shot::add);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ImagePickActivity> controller = Robolectric.buildActivity(ImagePickActivity.class, pick).setup();
        // The camera request's code and intent are kept so the result can be answered on the
        // recreated activity.
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The picker is recreated (a rotation) while the camera app is in front.
        ImagePickActivity recreated = controller.recreate().get();
        // Camera results come back with no data intent, so the recreated picker must still know
        // the output location it sent.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        // The emitted Uri must be the EXTRA_OUTPUT of the first activity's camera intent, which
        // shows the location survived recreation.
        assertEquals(Arrays.asList((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), shot);
    }

    @Test
    public void theGalleryTurnedDrawsItsImagesAndFoldersInTheShownScreen() {
        ActivityController<NimbusGalleryActivity> controller = Robolectric.buildActivity(NimbusGalleryActivity.class,
                intent(NimbusGalleryActivity.class)).setup();
        // the device is turned; the gallery's fragment is kept for the new screen
        NimbusGalleryActivity turned = controller.recreate().get();
        FolderItem camera = new FolderItem();
        camera.name = "Camera";
        camera.path = "/sdcard/DCIM/Camera";
        // One folder with one image stands in for what the device scan would return.
        camera.images = new ArrayList<>(Arrays.asList(new ImageItem("/sdcard/DCIM/Camera/a.jpg", "a.jpg", 1700000000L)));
        // the folders come in, and the folder is picked
        Spinner folders = turned.findViewById(R.id.toolbar_spinner);
        ((FolderListAdapter) folders.getAdapter()).setItems(new ArrayList<>(Arrays.asList(camera)));
        ((NimbusGalleryFragment) turned.getSupportFragmentManager().findFragmentByTag("fragment1"))
                .onImagesListDataChanged(camera.images);
        // The grid is taken from the turned activity, not the first one.
        GridView grid = turned.findViewById(R.id.grid_view);

        // Each item view must be built with the context of the view it is shown in; a view built
        // with the first activity's context fails assertSame.
        assertSame(grid.getContext(), grid.getAdapter().getView(0, null, grid).getContext());
        assertSame(folders.getContext(), folders.getAdapter().getView(0, null, folders).getContext());
    }

    @Test
    public void theBackupHoldsTheNotesOfTheOlderScreens() throws Exception {
        // The backup writes to external storage, so both storage permissions are granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneStubActivity activity = phoneStub(110);
        ((ViewGroup) activity.findViewById(R.id.ll_container)).getChildAt(0).performClick();
        MaterialDialog folders = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The folder dialog shows the target folder's path as its title, and the test takes the
        // path from there.
        File target = new File(folders.getTitleView().getText().toString());
        folders.getActionButton(DialogAction.POSITIVE).performClick();
        // The backup runs after the click, and its toast marks the end.
        waitUntil("the backup's toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.text_backup_created_successful), ShadowToast.getTextOfLatestToast());

        // The first zip in the target folder is taken to be the new backup.
        File[] zips = target.listFiles((dir, name) -> name.endsWith(".zip"));
        try (ZipFile zip = new ZipFile(zips[0])) {
            ZipEntry database = zip.stream().filter(entry -> entry.getName().endsWith("NimbusNoteDB")).findFirst().get();
            File copy = File.createTempFile("backup", ".db");
            // SQLiteDatabase opens only files, so the database entry is copied out of the zip into
            // a temporary file.
            Files.copy(zip.getInputStream(database), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // The first title in the copied note table must be the note written in setUp.
            try (Cursor notes = db.query(DBHelper.NOTE_TABLE, new String[]{DBHelper.NOTE_TITLE}, null, null, null, null, null)) {
                assertTrue(notes.moveToFirst());
                assertEquals("Older note", notes.getString(0));
            } finally {
                db.close();
            }
        }
    }

    @Test
    public void aZipThatIsNoBackupIsNotImported() throws Exception {
        // Reading a backup from external storage needs both permissions, as for the backup test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Another program's zip, whose db.cfg holds that program's settings.
        File other = new File(Environment.getExternalStorageDirectory(), "other-program.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(other))) {
            // The zip holds a single db.cfg entry with unrelated content.
            zip.putNextEntry(new ZipEntry("db.cfg"));
            zip.write("host=localhost".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        PhoneStubActivity activity = phoneStub(110);
        ((ViewGroup) activity.findViewById(R.id.ll_container)).getChildAt(1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog files = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The RecyclerView has no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without that.
        files.getRecyclerView().measure(0, 0);
        files.getRecyclerView().layout(0, 0, 500, 2000);
        // The row is found by the zip's file name among the dialog's items, so the test does not
        // depend on where the file is listed.
        files.getRecyclerView().findViewHolderForAdapterPosition(files.getItems().indexOf(other.getName())).itemView.performClick();
        SettingsScreens.idle();

        // A refused import leaves the screen open, shows no toast and leaves the note's title as
        // setUp wrote it.
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Older note", App.getDBOperation().getNoteTitle(note.getGlobalId()));
    }

    @Test
    public void aSwitchOnTheInterfaceSettingsIsKept() {
        // The current value is read with true as the default.
        boolean before = App.getAppPreferences().getBoolean("notes_list_view_circle_preview_view", true);
        PhoneStubActivity activity = phoneStub(111);
        ((ViewGroup) activity.findViewById(R.id.ll_container)).getChildAt(0).performClick();

        // The second read uses before as its default, so a switch that wrote nothing still reads
        // before and fails the check.
        assertEquals(!before, App.getAppPreferences().getBoolean("notes_list_view_circle_preview_view", before));
    }

    @Test
    public void theAccountScreenGetsTheSharingEmailFromTheService() throws Exception {
        // A local service and a signed-up account give the account screen a live session to call
        // with.
        WorkSpaceTestSupport.startService();
        WorkSpaceTestSupport.signUp();
        Account.SESSION_ID = NimbusSDK.getAccountManager().getAccountSession().getSessionId();
        // The email is cleared so the wait below can only end when the screen's request has stored
        // one.
        Account.EMAIL_FOR_SHARE_NOTES = null;
        phoneStub(102);

        waitUntil("the sharing email", () -> Account.EMAIL_FOR_SHARE_NOTES != null);
        // The message carries the email that arrived, so a wrong value shows in the failure.
        assertTrue(Account.EMAIL_FOR_SHARE_NOTES, Account.EMAIL_FOR_SHARE_NOTES.endsWith("@notes.localhost"));
    }

    @Test
    public void theSharingEmailThatArrivesAfterTheAccountScreenIsLeftIsKept() throws Exception {
        // A preset value shows whether the late answer overwrites it.
        Account.EMAIL_FOR_SHARE_NOTES = "before@notes.localhost";
        ActivityController<PhoneStubActivity> screen = Robolectric.buildActivity(PhoneStubActivity.class,
                intent(PhoneStubActivity.class).putExtra("current_fragment", 102)).setup();
        // The account fragment lives in the platform fragment manager, in the fl_content
        // container.
        android.app.Fragment account = screen.get().getFragmentManager().findFragmentById(R.id.fl_content);
        Field answer = AccountSettingsFragment.class.getDeclaredField("onResponseListener");
        // The fragment's response listener is private, so it is reached by reflection so that the
        // answer can be delivered after the screen is gone.
        answer.setAccessible(true);
        // the user leaves the screen, then the account request's answer comes in
        screen.pause().stop().destroy();
        ((OnResponseListener) answer.get(account)).onResponseSuccessful(new Response(new Gson().fromJson(
                "{\"body\":{\"notes_email\":\"after@notes.localhost\"}}", AccountInfoResponseData.class)));

        // The late answer must still be stored, even though its screen was destroyed.
        assertEquals("after@notes.localhost", Account.EMAIL_FOR_SHARE_NOTES);
    }

    @Test
    public void thePhoneReminderScreenOpensOnItsKeypad() {
        PhoneReminderActivity activity = open(PhoneReminderActivity.class, intent(PhoneReminderActivity.class));

        // The container must hold the keypad fragment once setup is done.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fl_container)
                instanceof PhoneReminderKeyboardFragment);
    }

    @Test
    public void aWifiOnlySyncDoesNotRunOverMobileData() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected mobile data.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The flag is static, so finally puts it back even when the assertion fails.
        Account.SYNC_USE_WIFI_ONLY = true;
        try {
            assertFalse(ConnectionChecker.isConnected(context));
        } finally {
            Account.SYNC_USE_WIFI_ONLY = false;
        }
    }

    @Test
    public void aStartedHeaderSyncCountsAsRunningAtOnce() {
        // Start flags 0 and start id 1; the check below runs straight after startCommand returns,
        // before any answer from the sync.
        Robolectric.buildService(HeaderSyncService.class).create().startCommand(0, 1);
        try {
            // a second start, before the sync's first answer, finds it running and starts none
            assertEquals(App.SYNC_TYPES.HEADER, App.getRunningSyncType());
        } finally {
            // The wait sits in finally so that no later test starts while a header sync still
            // counts as running.
            waitUntil("the sync's end", () -> App.getRunningSyncType() == App.SYNC_TYPES.NONE);
        }
    }

    @Test
    public void anAttachmentRemovedOnTheServerMarksItsNoteForUpload() {
        ContentValues attachment = new ContentValues();
        attachment.put(DBHelper.ATTACHMENT_GLOBAL_ID, "older-attachment-1");
        // The attachment is tied to the setUp note through its parent id.
        attachment.put(DBHelper.ATTACHMENT_PARENT_ID, note.getGlobalId());
        attachment.put(DBHelper.ATTACHMENT_DATE_ADDED, "1700000000");
        App.getDBOperation().updateAttach(attachment, 0);
        GetStructureResponseObject.Body.RemovedItem removed = new GetStructureResponseObject.Body.RemovedItem();
        removed.global_id = "older-attachment-1";
        removed.time = 1800000000L;
        // The type string is spelled as the updater expects it.
        removed.type = "attachement";
        GetStructureResponseObject structure = new GetStructureResponseObject();
        structure.body = new GetStructureResponseObject.Body();
        structure.body.removedItems = Arrays.asList(removed);

        // Only removed items are set; the rest of the body stays empty.
        new DBSyncUpdator(context).makeUpdateCurrentDataBaseByHeaders(structure);

        // The test reads -1 as the note's last update time, which is what marks the note for
        // upload.
        assertEquals(-1, App.getDBOperation().getNoteLastUpdateTimeByGlobalId(note.getGlobalId()));
    }

    @Test
    public void anMp3AttachmentFromTheServerIsKeptAsAnMp3File() {
        FullSyncResponseObject.Body.Note.Attachement audio = new FullSyncResponseObject.Body.Note.Attachement();
        audio.global_id = "older-audio-1";
        // The location has no extension, so ".mp3" can only come from the "audio/mpeg" mime type.
        audio.location = "song";
        audio.mime = "audio/mpeg";
        audio.in_list = 1;
        FullSyncResponseObject.Body.Note synced = new FullSyncResponseObject.Body.Note();
        synced.global_id = note.getGlobalId();
        synced.type = "note";
        synced.date_added_user = "1700000000";
        synced.date_updated_user = "1800000000";
        synced.attachements = Arrays.asList(audio);
        FullSyncResponseObject full = new FullSyncResponseObject();
        full.body = new FullSyncResponseObject.Body();
        full.body.notes = Arrays.asList(synced);

        new DBSyncUpdator(context).makeUpdateCurrentDataBaseByFullNotes(false, full);

        // The stored path is looked up by the attachment's global id in the note's attachment map.
        String path = App.getDBOperation().getNoteAttachementsHashMap(note.getGlobalId()).get("older-audio-1");
        assertTrue(path, path.endsWith(".mp3"));
    }

    @Test
    public void theOlderQuickWidgetsTodoButtonOpensTheTodoScreen() {
        new QuickCreateNimbusNoteWidget().onReceive(context, new Intent(context, QuickCreateNimbusNoteWidget.class)
                .putExtra("ACTION", "CREATE_TODO_NOTE").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        // The widget starts its screen through the application, so the intent is taken from the
        // application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // The intent must resolve against the manifest, or the tap would fail on a device.
        assertNotNull(started.toString(), context.getPackageManager().resolveActivity(started, 0));
        FragmentActivity screen = (FragmentActivity) open(StartChainTest.activityClass(started), started);
        // The to-do screen must be in the "panel1" fragment slot of the screen that opened.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("panel1") instanceof TodoFragment);
    }

    @Test
    public void aTodoTappedOnTheOlderListWidgetShowsItsTodos() {
        NoteObjDao notes = DaoProvider.getNoteObjDao();
        TodoObjDao todos = DaoProvider.getTodoObjDao();
        // The to-do note is made through the DAO layer in the default folder and then saved, so
        // the widget can find it.
        NoteObj shopping = notes.createTempTodoNote(DaoProvider.getFolderObjDao().getDefaultFolder(), null);
        notes.updateNoteFromNotesListI(shopping);
        todos.addNewTodo("bread", shopping.getGlobalId(), () -> null);
        // The first to-do of the new note is the "bread" item added just above.
        String bread = todos.getNoteTodoList(shopping.getGlobalId()).get(0).globalId;

        // No widget id is given, so the widget files its state under INVALID_APPWIDGET_ID, and the
        // key below uses that id.
        new NimbusNoteListWidget().onReceive(context, new Intent(context, NimbusNoteListWidget.class)
                .putExtra("ACTION", "LIST_CLICK_TODOS").putExtra("TODO_ID", bread)
                .putExtra("PARENT_ID", shopping.getGlobalId()).putExtra("CHECKED", false));

        // 3: the widget's to-dos frame
        assertEquals(3, App.getAppPreferences().getInt("CURRENT_VISIBLE_FRAGMENT" + AppWidgetManager.INVALID_APPWIDGET_ID, 1));
    }

    @Test
    public void theOneNoteWidgetShowsNoNoteOnceItsNoteIsDeleted() {
        // The preference key ends in the widget id, so this binds widget 7 to the setUp note.
        App.getAppPreferences().putString("note_one_widget_note7", note.getGlobalId());
        RemoteViewsFactory noteTab = Robolectric.setupService(NoteTabFragmentRemoteViewService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        noteTab.onCreate();
        noteTab.onDataSetChanged();
        // After the first load, the factory shows the one bound note.
        assertEquals(1, noteTab.getCount());

        App.getDBOperation().deleteNote(note.getGlobalId(), 0);
        // The factory reloads after the delete, with the preference still pointing at the removed
        // note.
        noteTab.onDataSetChanged();

        assertEquals(0, noteTab.getCount());
    }
}
