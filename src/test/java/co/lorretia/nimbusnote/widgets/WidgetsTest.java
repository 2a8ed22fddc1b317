/*
 * Drives the notes-list, quick-note and one-note widgets through a host that places a widget, taps
 * its views and list rows, and reads back which frames show, their texts and their rows. Each test
 * first builds data with the same DAO calls the app's screens make, through newNote, newTodoNote
 * and newFolder. It then places a widget and walks it as a user would. When a tap starts a screen,
 * the test reads the host's next started intent, and some tests build that activity to carry the
 * flow on: the bridge screen, settings dialogs and passcode screens. setUp sends RxJava's
 * new-thread work to the trampoline so updates finish within the calling step, and tearDown
 * removes that hook.
 */
package co.lorretia.nimbusnote.widgets;

import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.waitUntil;
import static co.lorretia.note.fragment.settings.SettingsScreens.LOCK_KEYS;
import static co.lorretia.note.fragment.settings.SettingsScreens.SET_KEYS;
import static co.lorretia.note.fragment.settings.SettingsScreens.done;
import static co.lorretia.note.fragment.settings.SettingsScreens.list;
import static co.lorretia.note.fragment.settings.SettingsScreens.panel1;
import static co.lorretia.note.fragment.settings.SettingsScreens.returnResult;
import static co.lorretia.note.fragment.settings.SettingsScreens.tapRow;
import static co.lorretia.note.fragment.settings.SettingsScreens.tapSettingRow;
import static co.lorretia.note.fragment.settings.SettingsScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;
import co.lorretia.nimbusnote.activities.WidgetsBridgeTransparentActivity;
import co.lorretia.note.activity.GeneralSettingsActivity;
import co.lorretia.note.activity.OneNoteWidgetAccessPasswordActivity;
import co.lorretia.note.app.StartChainTest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.attachments.AttachTestSupport;
import co.lorretia.note.fragment.protection.ProtectionFragment;
import co.lorretia.note.utils.AppConf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The three home-screen widgets, placed and tapped as on a home screen, with the offline account's
 * notes behind them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * Every helper and test goes through this one host, and setUp makes a new one per test.
     */
    private WidgetHost host;
    private NoteObjDao notes;
    private FolderObjDao folders;
    private TodoObjDao todos;

    @After
    public void tearDown() {
        // Clears the scheduler handler set in setUp so it does not reach test classes run later in
        // the same process.
        RxJavaPlugins.reset();
    }

    @Before
    public void setUp() {
        // the app's background tasks run in turn, as a user's taps (slower than a test's) leave them
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // A fresh host per test, so widgets placed and intents started by an earlier test are not
        // seen here.
        host = new WidgetHost();
        notes = DaoProvider.getNoteObjDao();
        folders = DaoProvider.getFolderObjDao();
        todos = DaoProvider.getTodoObjDao();
    }

    /** A note as the notes list's "new note" and the editor's save make it. */
    private String newNote(String folderId, String title) {
        // Starts as a temporary text note and only becomes a listed, edited note after the two
        // updates below, in this order.
        NoteObj note = notes.createTempTextNote(folderId, null);
        notes.updateNoteFromNotesListI(note);
        // The title is passed as both title and text, and the body wraps it in a div, so
        // "Groceries" gets the body "<div>Groceries</div>".
        notes.updateNoteFromEditor(note.getGlobalId(), title, title, "<div>" + title + "</div>", 0, false, true, true, () -> null);
        return note.getGlobalId();
    }

    /** A to-do note as the to-do screen makes it. */
    private String newTodoNote(String folderId, String title, String... labels) {
        NoteObj note = notes.createTempTodoNote(folderId, null);
        notes.updateNoteFromNotesListI(note);
        notes.updateNoteFromEditor(note.getGlobalId(), title, title, "", 0, false, true, true, () -> null);
        // Adds the labels in the given order, which is the order the widgets' to-do lists are
        // expected to show.
        for (int n = 0; n < labels.length; n++) {
            // ids are made from the clock's milliseconds: one add a millisecond at most
            WidgetHost.sleep();
            todos.addNewTodo(labels[n], note.getGlobalId(), () -> null);
        }
        // Runs after every label is added, so the stored count covers them all: two labels give 2,
        // shown by the one-note widget as "To-dos (2)".
        notes.updateNoteTodo(notes.getUserModel(note.getGlobalId()), todos.getNoteActiveTodoCount(note.getGlobalId()), false, () -> null);
        return note.getGlobalId();
    }

    private String newFolder(String title) {
        // Folders made here sit under "root", so they appear in the widgets' folder lists beside
        // the default folder.
        FolderObj folder = folders.create(title, "root");
        folders.createFolderFromFoldersI(folder);
        return folder.globalId;
    }

    /**
     * Returns the first row whose trimmed text equals the given text, so padding around a title
     * does not matter; for rows [" Work", "Home"] and "Work" it returns 0. When no row matches it
     * throws an AssertionError that names the missing text and lists every row, so the test fails
     * with a readable message.
     */
    private static int rowOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).trim().equals(text)) return i;
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** A new notes-list widget opens on its settings; the back arrow shows its notes. */
    private int placeNotesList() {
        // The returned id names this widget in every later host call.
        int widget = host.place(NotesListWidget.class, R.layout.widget_notes_list);
        host.tap(widget, R.id.ic_home_settings_actionbar_widget);
        return widget;
    }

    @Test
    public void notesListWidgetListsTheNotesOfItsFolder() {
        newNote("default", "Groceries");
        newNote("default", "Ideas");
        newNote(newFolder("Work"), "Report");

        int widget = placeNotesList();

        // Only the default folder's two notes are expected; "Report" lives in Work and must not
        // appear.
        assertTrue(host.shows(widget, R.id.ll_container_notes_list_frame_widget));
        // Compared against the stored title of the default folder rather than a fixed string.
        assertEquals(folders.getUserModel("default").getTitle(), host.text(widget, R.id.tv_title_notes_actionbar_widget));
        RemoteViewsFactory list = host.list(widget, R.id.lv_notes_widget);
        List<String> titles = host.rowTexts(list, R.id.tv_title_widget_list_adapter_item);
        // Sorted because the test asserts which notes appear, not their order.
        Collections.sort(titles);
        assertEquals(Arrays.asList("Groceries", "Ideas"), titles);
    }

    @Test
    public void notesListWidgetSwitchesToFoldersAndTodos() {
        String work = newFolder("Work");
        newTodoNote(work, "Shopping", "bread", "eggs");
        int widget = placeNotesList();

        // The first menu icon swaps the notes frame for the folders frame, as the next two checks
        // confirm.
        host.tap(widget, R.id.ic_menu_item_1_notes_actionbar_widget);
        assertTrue(host.shows(widget, R.id.ll_container_folders_frame_widget));
        assertFalse(host.shows(widget, R.id.ll_container_notes_list_frame_widget));
        RemoteViewsFactory folderList = host.list(widget, R.id.lv_folders_widget);
        // The row is found by its title, because Work's position among the folders is not fixed.
        int workRow = rowOf(host.rowTexts(folderList, R.id.tv_title_widget_folder_list_item), "Work");
        // Fires a click on the given view inside the chosen row of the given list.
        host.tapRow(widget, R.id.lv_folders_widget, folderList, workRow, R.id.ll_container_widget_list_adapter_item);

        assertTrue(host.shows(widget, R.id.ll_container_notes_list_frame_widget));
        assertEquals("Work", host.text(widget, R.id.tv_title_notes_actionbar_widget));
        RemoteViewsFactory noteList = host.list(widget, R.id.lv_notes_widget);
        assertEquals(Collections.singletonList("Shopping"), host.rowTexts(noteList, R.id.tv_title_widget_list_adapter_item));

        // the to-do count of the note's row opens its to-dos
        host.tapRow(widget, R.id.lv_notes_widget, noteList, 0, R.id.tv_todo_count);
        assertTrue(host.shows(widget, R.id.ll_container_todo_frame_widget));
        assertEquals("Shopping", host.text(widget, R.id.tv_title_todo_actionbar_widget));
        // The to-dos are expected in the order newTodoNote added them.
        assertEquals(Arrays.asList("bread", "eggs"),
                host.rowTexts(host.list(widget, R.id.lv_todo_list_widget), R.id.tv_title_widget_todo_list_item));
    }

    @Test
    public void notesListWidgetWhoseFolderWentToTheTrashShowsAllNotes() {
        String work = newFolder("Work");
        newNote(work, "Report");
        newNote("default", "Groceries");
        int widget = placeNotesList();
        host.tap(widget, R.id.ic_menu_item_1_notes_actionbar_widget);
        RemoteViewsFactory folderList = host.list(widget, R.id.lv_folders_widget);
        host.tapRow(widget, R.id.lv_folders_widget, folderList, rowOf(host.rowTexts(folderList, R.id.tv_title_widget_folder_list_item), "Work"), R.id.ll_container_widget_list_adapter_item);

        // The folder goes to the trash after the widget has already been set to it.
        folders.moveFolderToTrashI(work);
        // the settings frame and its back arrow draw the notes frame again
        host.tap(widget, R.id.ic_menu_item_2_notes_actionbar_widget);
        host.tap(widget, R.id.ic_home_settings_actionbar_widget);

        assertTrue(host.shows(widget, R.id.ll_container_notes_list_frame_widget));
        // With its folder gone, the widget's title falls back to the all-notes string.
        assertEquals(host.context.getString(R.string.text_all_notes), host.text(widget, R.id.tv_title_notes_actionbar_widget));
        // Only checks that the default folder's note is present, not the full list.
        assertTrue(host.rowTexts(host.list(widget, R.id.lv_notes_widget), R.id.tv_title_widget_list_adapter_item).contains("Groceries"));
    }

    @Test
    public void tappingANoteOpensItThroughTheBridge() {
        String groceries = newNote("default", "Groceries");
        int widget = placeNotesList();

        RemoteViewsFactory list = host.list(widget, R.id.lv_notes_widget);
        // Row 0 is the only note the test made.
        host.tapRow(widget, R.id.lv_notes_widget, list, 0, R.id.ll_container_widget_list_adapter_item);

        // The row tap starts the bridge activity rather than the note screen itself.
        Intent bridge = host.nextStarted();
        assertEquals(WidgetsBridgeTransparentActivity.class.getName(), bridge.getComponent().getClassName());
        // Runs the bridge until it starts the next screen, and that screen's intent must carry the
        // note's id and the preview fragment's class name.
        Intent opened = host.runUntilNextScreen(bridge);
        assertTrue(WidgetHost.carries(opened, groceries));
        assertTrue(WidgetHost.carries(opened, "co.lorretia.note.fragment.preview.PreviewNoteFragment"));
    }

    @Test
    public void quickNoteButtonsMakeNotesInTheWidgetFolderAndOpenThem() {
        int widget = host.place(QuickNoteWidget.class, R.layout.widget_quick_create_note);
        // buttons and roles are parallel arrays: tapping buttons[i] is expected to make a note
        // whose role is roles[i].
        int[] buttons = {R.id.btn_create_simple_note_widget, R.id.btn_create_photo_note_widget, R.id.btn_create_todo_note_widget};
        String[] roles = {"note", "picture", "todo"};

        for (int i = 0; i < buttons.length; i++) {
            host.tap(widget, buttons[i]);
            Intent opened = host.runUntilNextScreen(host.nextStarted());

            NoteObj made = null;
            // Scans every extra for a String that is a stored note id; when several match, the
            // last one checked is kept.
            for (String key : opened.getExtras().keySet()) {
                Object value = opened.getExtras().get(key);
                if (value instanceof String && notes.getUserModel((String) value) != null) {
                    made = notes.getUserModel((String) value);
                }
            }
            assertNotNull("the opened screen shows the new note", made);
            // The widget creates its notes in the default folder.
            assertEquals("default", made.getParentId());
            assertEquals(roles[i], made.getRole());
            // The to-do button reaches its screen through an intent naming the to-do fragment,
            // while the other two open the note editor activity directly.
            if (roles[i].equals("todo")) {
                assertTrue(WidgetHost.carries(opened, "co.lorretia.note.fragment.todo.TodoFragment"));
            } else {
                assertEquals("co.lorretia.nimbusnote.activities.EditNoteActivity", opened.getComponent().getClassName());
            }
        }
    }

    /** Settings' "select note", the folder, then the note, as a user picks it. */
    private int placeOneNote(String folderTitle, String noteTitle) {
        int widget = host.place(OneNoteWidget.class, R.layout.widget_one_note);
        // A new one-note widget opens on its settings frame, and row 0 of that list leads to note
        // selection.
        assertTrue(host.shows(widget, R.id.ll_container_settings_fragment_one_note_widget));
        RemoteViewsFactory settings = host.list(widget, R.id.lv_settings_one_note_widget);
        host.tapRow(widget, R.id.lv_settings_one_note_widget, settings, 0, R.id.ll_container_widget_list_adapter_item);
        return pickNote(widget, folderTitle, noteTitle);
    }

    /**
     * Expects the folders frame to be showing already, then picks the folder by title and the note
     * by title in the list that follows; placeOneNote and the passcode test both use it.
     */
    private int pickNote(int widget, String folderTitle, String noteTitle) {
        assertTrue(host.shows(widget, R.id.ll_container_folders_fragment_one_note_widget));
        RemoteViewsFactory folderList = host.list(widget, R.id.lv_folders_one_note_widget);
        int row = rowOf(host.rowTexts(folderList, R.id.tv_title_widget_folder_list_item), folderTitle);
        host.tapRow(widget, R.id.lv_folders_one_note_widget, folderList, row, R.id.ll_container_widget_list_adapter_item);
        RemoteViewsFactory noteList = host.list(widget, R.id.lv_notes_one_note_widget);
        row = rowOf(host.rowTexts(noteList, R.id.tv_title_widget_list_adapter_item), noteTitle);
        host.tapRow(widget, R.id.lv_notes_one_note_widget, noteList, row, R.id.ll_container_widget_list_adapter_item);
        return widget;
    }

    @Test
    public void oneNoteWidgetShowsTheChosenNoteAndTicksItsTodos() {
        String home = newFolder("Home");
        newNote(home, "Ideas");
        String shopping = newTodoNote(home, "Shopping", "bread", "eggs");

        int widget = placeOneNote("Home", "Shopping");
        assertTrue(host.shows(widget, R.id.ll_container_note_fragment_one_note_widget));
        // The content list's only row carries the chosen note's title.
        assertEquals(Collections.singletonList("Shopping"),
                host.rowTexts(host.list(widget, R.id.lv_note_content_one_note_widget), R.id.note_title));

        // The to-do tab swaps the note frame for the to-dos frame.
        host.tap(widget, R.id.ll_todo_tab_note_fragment_one_note_widget);
        assertTrue(host.shows(widget, R.id.ll_container_todos_fragment_one_note_widget));
        assertEquals("To-dos (2)", host.text(widget, R.id.tv_todo_tab_todos_fragment_one_note_widget));
        RemoteViewsFactory todoList = host.list(widget, R.id.lv_todos_one_note_widget);
        assertEquals(Arrays.asList("bread", "eggs"), host.rowTexts(todoList, R.id.tv_title_widget_todo_list_item));

        // Ticks row 0, "bread", through its click area; idle lets the resulting updates finish
        // before the checks.
        host.tapRow(widget, R.id.lv_todos_one_note_widget, todoList, 0, R.id.ll_container_todo_click_widget_todo_list_item);
        host.idle();

        // The tick is stored on the to-do, the note's active count drops from 2 to 1, and the tab
        // text follows.
        assertTrue(todos.getNoteTodoList(shopping).get(0).checked);
        assertEquals(1, notes.getUserModel(shopping).getTodoCount());
        assertEquals("To-dos (1)", host.text(widget, R.id.tv_todo_tab_todos_fragment_one_note_widget));
        ImageView tick = (ImageView) host.row(host.list(widget, R.id.lv_todos_one_note_widget), 0)
                .findViewById(R.id.checkbox_widget_todo_list_item);
        // Checks the tick's drawable resource, not just that an image is set.
        assertEquals(R.drawable.ic_check_box_active_24dp, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    /** A settings row of the one-note widget, tapped, and the bridge screen it starts. */
    private Activity openSetting(int widget, int row) {
        // The first menu icon of the note frame brings back the settings list.
        host.tap(widget, R.id.ic_menu_item_1_actionbar_note_fragment_one_note_widget);
        RemoteViewsFactory settings = host.list(widget, R.id.lv_settings_one_note_widget);
        host.tapRow(widget, R.id.lv_settings_one_note_widget, settings, row, R.id.ll_container_widget_list_adapter_item);
        Intent bridge = host.nextStarted();
        assertEquals(WidgetsBridgeTransparentActivity.class.getName(), bridge.getComponent().getClassName());
        // Builds the bridge activity from the started intent; idle lets it open its dialog before
        // the caller reads ShadowDialog.
        Activity screen = Robolectric.buildActivity(WidgetsBridgeTransparentActivity.class, bridge).setup().get();
        host.idle();
        return screen;
    }

    /** A frame's background colour, without its transparency. */
    private int background(int widget, int viewId) {
        // Expects a plain ColorDrawable background. ORing in 0xFF000000 forces full alpha so the
        // colour can be compared with Color.rgb: 0x80414B4C becomes 0xFF414B4C, which is rgb(65,
        // 75, 76).
        return ((ColorDrawable) host.view(widget).findViewById(viewId).getBackground()).getColor() | 0xFF000000;
    }

    @Test
    public void textSizeAndThemeChangesRedrawTheWidget() {
        newNote(newFolder("Home"), "Ideas");
        int widget = placeOneNote("Home", "Ideas");
        TextView text = (TextView) host.row(host.list(widget, R.id.lv_note_content_one_note_widget), 0).findViewById(R.id.note_text);
        // The size before any change, used below to prove the new size differs.
        float normal = text.getTextSize();

        // Settings row 2 opens a dialog whose choices are text sizes, as the size check below
        // shows.
        openSetting(widget, 2);
        MaterialDialog sizes = (MaterialDialog) ShadowDialog.getLatestDialog();
        sizes.setSelectedIndex(3);
        // The RecyclerView is measured and laid out by hand because it has view holders only after
        // a layout pass; without one, findViewHolderForAdapterPosition would find nothing to
        // click.
        sizes.getRecyclerView().measure(0, 0);
        sizes.getRecyclerView().layout(0, 0, 500, 2000);
        sizes.getRecyclerView().findViewHolderForAdapterPosition(3).itemView.performClick();
        host.idle();

        text = (TextView) host.row(host.list(widget, R.id.lv_note_content_one_note_widget), 0).findViewById(R.id.note_text);
        // Choice 3 is expected to give 22sp, converted to pixels with the display metrics the
        // views use.
        float huge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, host.context.getResources().getDisplayMetrics());
        assertEquals(huge, text.getTextSize(), 0.01f);
        // Guards against the size check passing only because the default was already 22sp.
        assertTrue(huge != normal);

        // The light theme's white background comes first, so the dark colour later shows a change.
        assertEquals(Color.rgb(255, 255, 255), background(widget, R.id.rl_one_note_content_container));
        // Settings row 3 opens a single-choice theme dialog; choice 1, confirmed with the positive
        // button, gives the dark colours checked below.
        openSetting(widget, 3);
        MaterialDialog themes = (MaterialDialog) ShadowDialog.getLatestDialog();
        themes.setSelectedIndex(1);
        themes.getActionButton(DialogAction.POSITIVE).performClick();
        host.idle();

        // The back arrow redraws the note frame in the newly chosen theme.
        host.tap(widget, R.id.ic_home_settings_actionbar_one_note_widget);
        assertEquals(Color.rgb(65, 75, 76), background(widget, R.id.rl_one_note_content_container));
        text = (TextView) host.row(host.list(widget, R.id.lv_note_content_one_note_widget), 0).findViewById(R.id.note_text);
        assertEquals(host.context.getColor(R.color.widget_text_dark), text.getCurrentTextColor());
    }

    @Test
    public void notesListWidgetShowsItsProtectedFrameBehindAPasscode() {
        newNote("default", "Groceries");
        AppProtectionUtilsCompat.createPasscode("1234");
        // The widget is placed after both calls, so its first draw already reads this protection
        // state.
        AppProtectionUtilsCompat.setAppWidgetsProtectByPasscode(false);

        int widget = host.place(NotesListWidget.class, R.layout.widget_notes_list);

        assertTrue(host.shows(widget, R.id.ll_container_widget_passcode_light));
        assertFalse(host.shows(widget, R.id.ll_container_notes_list_frame_widget));
        assertFalse(host.shows(widget, R.id.ll_container_settings_frame_widget));
        host.tap(widget, R.id.ll_open_passcode_settings_light);
        // The passcode frame's button starts settings on the protection screen.
        assertTrue(WidgetHost.carries(host.nextStarted(), "co.lorretia.note.fragment.protection.ProtectionFragment"));
    }

    /** The passcode screen settings start: keys typed, done on the set screen, result returned. */
    private void passcodeScreen(Activity settings, int[] keys, boolean done) {
        // Expects settings to have just started the passcode screen. The screen is built from that
        // intent, "1234" is typed, and done is pressed only on the set screen. The method then
        // waits for the screen to finish and hands its result back to settings.
        Intent request = shadowOf(settings).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(StartChainTest.activityClass(request), request).setup().get();
        type(screen, keys, "1234");
        if (done) {
            done(screen.getWindow().getDecorView());
        }
        waitUntil("the result", screen::isFinishing);
        returnResult(settings, request, screen);
    }

    @Test
    public void thePasscodeAndTheShowNotesRowInSettingsRedrawTheWidgets() {
        newNote(newFolder("Home"), "Ideas");
        int one = placeOneNote("Home", "Ideas");
        int quick = host.place(QuickNoteWidget.class, R.layout.widget_quick_create_note);
        // The quick widget's dark flag is stored without a redraw; the dark colour asserted later
        // shows that a settings change redrew it.
        AppConf.get().setWidgetDarkTheme(quick, true);

        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        // Panel row 5 starts the passcode screen that sets "1234".
        tapRow(list(panel1(settings)), 5);
        passcodeScreen(settings, SET_KEYS, true);
        tapRow(list(panel1(settings)), 30);
        // Panel row 30 shows the protection fragment, whose rows are tapped below.
        ProtectionFragment protection = AttachTestSupport.fragment(settings, ProtectionFragment.class);
        tapSettingRow(list(protection), 106);
        // After that row, the quick widget shows its stored dark theme and the one-note widget its
        // passcode frame.
        assertEquals(Color.rgb(65, 75, 76), background(quick, R.id.ll_container_quick_note_widget));
        assertTrue(host.shows(one, R.id.ll_container_widget_passcode_light));

        tapSettingRow(list(protection), 103);
        // The lock screen is typed with no done press, and afterwards the one-note widget shows
        // its note again.
        passcodeScreen(settings, LOCK_KEYS, false);
        assertTrue(host.shows(one, R.id.ll_container_note_fragment_one_note_widget));
    }

    @Test
    public void quickNoteSettingsDarkSwitchTurnsTheWidgetDark() {
        int widget = host.place(QuickNoteWidget.class, R.layout.widget_quick_create_note);
        host.tap(widget, R.id.btn_settings_widget);
        Intent open = host.nextStarted();
        // The settings button's intent is built into whatever activity it names.
        ActivityController<? extends Activity> settings = Robolectric.buildActivity(StartChainTest.activityClass(open), open).setup();
        host.idle();

        settings.get().findViewById(R.id.switch_view).performClick();
        // The dark colour is asserted only after pause and idle, so the redraw is expected by
        // then.
        settings.pause();
        host.idle();
        assertEquals(Color.rgb(65, 75, 76), background(widget, R.id.ll_container_quick_note_widget));
    }

    @Test
    public void oneNoteWidgetListsNotesOnlyOnceThePasscodeIsEntered() {
        newNote(newFolder("Home"), "Ideas");
        AppProtectionUtilsCompat.createPasscode("1234");
        // The passcode exists before the widget is placed.
        int widget = host.place(OneNoteWidget.class, R.layout.widget_one_note);

        RemoteViewsFactory settings = host.list(widget, R.id.lv_settings_one_note_widget);
        host.tapRow(widget, R.id.lv_settings_one_note_widget, settings, 0, R.id.ll_container_widget_list_adapter_item);
        // The select-note row does not open the folders frame while the passcode is unentered; it
        // starts the access screen instead.
        assertFalse(host.shows(widget, R.id.ll_container_folders_fragment_one_note_widget));
        Intent ask = host.nextStarted();
        assertEquals(OneNoteWidgetAccessPasswordActivity.class.getName(), ask.getComponent().getClassName());

        ActivityController<OneNoteWidgetAccessPasswordActivity> asking =
                Robolectric.buildActivity(OneNoteWidgetAccessPasswordActivity.class, ask).setup();
        // The access screen asks the passcode activity for a result rather than checking the code
        // itself.
        Intent passcode = shadowOf(asking.get()).getNextStartedActivityForResult().intent;
        assertEquals(co.lorretia.core.base.ui.activity.PasswordActivity.class.getName(), passcode.getComponent().getClassName());

        // the passcode screen answers OK once the right code is entered
        shadowOf(asking.get()).receiveResult(passcode, Activity.RESULT_OK, null);
        host.idle();
        // After an OK result the access screen finishes, and folder and note picking then works as
        // usual.
        assertTrue(asking.get().isFinishing());
        pickNote(widget, "Home", "Ideas");
        assertTrue(host.shows(widget, R.id.ll_container_note_fragment_one_note_widget));
    }
}
