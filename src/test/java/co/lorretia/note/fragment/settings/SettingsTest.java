/*
 * Robolectric tests of the general settings screen on the offline account that
 * SettingsScreens.startOffline prepares. Some also sign up through WorkSpaceTestSupport. Tests
 * move through the screen by tapping rows by id and going back, then check row state, the
 * activities started and values stored in AppConf or the database. panel1 is looked up again after
 * every step because the fragment it holds changes as the screen moves between lists.
 */
package co.lorretia.note.fragment.settings;

import static co.lorretia.note.fragment.settings.SettingsScreens.idle;
import static co.lorretia.note.fragment.settings.SettingsScreens.list;
import static co.lorretia.note.fragment.settings.SettingsScreens.panel1;
import static co.lorretia.note.fragment.settings.SettingsScreens.row;
import static co.lorretia.note.fragment.settings.SettingsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;
import co.lorretia.note.activity.GeneralSettingsActivity;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.fragment.settings.account_info.AccountInfoFragment;
import co.lorretia.note.utils.validation.SizeFormat;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.settings.editor.EditorSettingsView;
import co.lorretia.note.utils.AppConf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.List;

/**
 * The settings screen, as a user reaches it from the menu: options kept, default folder, theme,
 * account limits and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        SettingsScreens.startOffline();
    }

    @After
    public void tearDown() {
        // Removes the trampoline handler that startOffline installed.
        RxJavaPlugins.reset();
    }

    private static GeneralSettingsActivity open() {
        // setup runs create, start and resume. The idle after it lets the first fragment attach
        // before any row is tapped.
        GeneralSettingsActivity activity = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void back(Activity activity) {
        // Returns from a nested list to the one before it, and runs the main looper so the next
        // panel1 lookup sees it.
        activity.onBackPressed();
        idle();
    }

    @Test
    public void editorInterfaceAndSyncChoicesAreKeptAfterARestart() throws Exception {
        WorkSpaceTestSupport.startService();
        WorkSpaceTestSupport.signUp();
        // The starting values are recorded, and the checks after the restart expect each one
        // flipped, so the test holds whatever the defaults are.
        boolean markdown = AppConf.get().isMarkDownActive();
        boolean favoritesBar = AppConf.get().isNeedToShowNotesFavoritesBar();
        boolean wifiOnly = AppConf.get().isUseWifiOnlyForSync();

        GeneralSettingsActivity settings = open();
        tapRow(list(panel1(settings)), 3);
        tapRow(list(panel1(settings)), EditorSettingsView.MARKDOWN);
        back(settings);
        tapRow(list(panel1(settings)), 4);
        SettingsScreens.tapSettingRow(list(panel1(settings)), 101);
        back(settings);
        tapRow(list(panel1(settings)), 15);
        tapRow(list(panel1(settings)), 3);

        // A restart: the settings are read back from what was stored.
        AppConf.init(RuntimeEnvironment.getApplication());
        // A new activity is built after AppConf re-reads its stored values, so the states come
        // from storage rather than memory.
        GeneralSettingsActivity again = open();
        tapRow(list(panel1(again)), 3);
        assertEquals(!markdown, row(list(panel1(again)), EditorSettingsView.MARKDOWN).isState());
        back(again);
        tapRow(list(panel1(again)), 15);
        assertEquals(!favoritesBar, row(list(panel1(again)), 3).isState());
        back(again);
        tapRow(list(panel1(again)), 4);
        assertEquals(!wifiOnly, SettingsScreens.settingRow(list(panel1(again)), 101).isState());
    }

    @Test
    public void newNotesLandInTheChosenDefaultFolder() {
        // The folder is created and then passed to createFolderFromFoldersI before the settings
        // open.
        FolderObj work = DaoProvider.getFolderObjDao().create("Work", "root");
        DaoProvider.getFolderObjDao().createFolderFromFoldersI(work);
        GeneralSettingsActivity settings = open();
        tapRow(list(panel1(settings)), 13);

        // The folder picker answers with the folder chosen.
        Intent choice = new Intent().putExtra("CHOICE_FOLDER_ID", work.getGlobalId());
        // The next started activity is the folder picker's request. It is answered with RESULT_OK
        // and the folder id under "CHOICE_FOLDER_ID".
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, choice);
        idle();

        // A note created with both arguments null must take the chosen folder as its parent.
        NoteObj note = DaoProvider.getNoteObjDao().createTempTextNote(null, null);
        assertEquals(work.getGlobalId(), note.getParentId());
    }

    @Test
    public void darkThemeRestartsTheScreensInIt() {
        // The test starts from the light theme, so the check after the choice shows an actual
        // change.
        assertFalse(ThemeUtils.isDarkTheme());
        GeneralSettingsActivity settings = open();
        tapRow(list(panel1(settings)), 7);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is laid out at 600×600 so a holder exists for position 1. The item is
        // clicked, then the positive button.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 600, 600);
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertTrue(ThemeUtils.isDarkTheme());
        // The theme choice must start MainActivity. Building it from that intent must resolve the
        // background attribute to the dark primary colour.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        TypedValue background = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.base_content_bg_secondary, background, true);
        assertEquals(main.getResources().getColor(R.color.dark_background_primary, null), background.data);
    }

    /** Settings, then its "account" row. */
    private static AccountInfoFragment openAccountInfo() {
        GeneralSettingsActivity settings = open();
        tapRow(list(panel1(settings)), 24);
        return (AccountInfoFragment) panel1(settings);
    }

    @Test
    public void accountInfoShowsTheAccountsLimits() throws Exception {
        WorkSpaceTestSupport.startService();
        WorkSpaceTestSupport.signUp();
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        AccountInfoFragment info = openAccountInfo();
        RecyclerView list = list(info);

        // The service's free plan: 100 MB of traffic a period.
        String traffic = info.getString(R.string.text_traffic_usage_formatted,
                SizeFormat.humanReadableTrafficByteCount(workSpace.getUsageTraffic()),
                SizeFormat.humanReadableTrafficByteCount(100L * 1024 * 1024));
        // When notes are limited below 10000 the text is "count/limit", for example 3 notes
        // against a limit of 50 gives "3/50". Otherwise it is the "unlimited" string.
        String notes = workSpace.isNotesLimited() && workSpace.getLimitNotesCount() < 10000
                ? DaoProvider.getNoteObjDao().getTotalNotesCount() + "/" + workSpace.getLimitNotesCount()
                : info.getString(R.string.unlimited);
        boolean trafficShown = false;
        boolean notesShown = false;
        // The |= keeps each flag true once any row matches. The traffic row is matched by type and
        // text, the notes row by text resource and subtext.
        for (CommonListItem item : ((CommonListAdapter) list.getAdapter()).getItems()) {
            trafficShown |= item.getType() == CommonListItem.TRAFFIC && traffic.equals(item.getText());
            notesShown |= item.getTextResId() == R.string.notes_count && notes.equals(item.getSubText());
        }
        assertTrue(trafficShown);
        assertTrue(notesShown);
    }

    @Test
    public void loggingOutShowsTheStartupScreen() throws Exception {
        WorkSpaceTestSupport.startService();
        WorkSpaceTestSupport.signUp();
        AccountInfoFragment info = openAccountInfo();
        RecyclerView list = list(info);
        List<CommonListItem> items = ((CommonListAdapter) list.getAdapter()).getItems();
        // The last item must be the single-button row. It is scrolled to and laid out so its
        // holder exists, and then its btn_logout is clicked.
        int logout = items.size() - 1;
        assertEquals(CommonListItem.SINGLE_BUTTON, items.get(logout).getType());
        list.scrollToPosition(logout);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(logout).itemView.findViewById(R.id.btn_logout).performClick();
        idle();

        // Logging out must start StartupActivity and leave the account manager unauthorised.
        Intent next = shadowOf(info.getActivity()).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(NimbusSDK.getAccountManager().isAuthorized());
    }

    @Test
    public void theQuickGuideOpensItsWebAddress() {
        GeneralSettingsActivity settings = open();
        tapRow(list(panel1(settings)), 16);

        // The row must start an ACTION_VIEW intent with an https address on the expected host.
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
        assertEquals("client.notes.example", view.getData().getHost());
    }
}
