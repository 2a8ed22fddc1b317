/*
 * Exercises a signed-in user's workspace features by starting the app's real screens under
 * Robolectric, and checks both the local database and the service the SDK talks to. The service
 * starts once per class. Before each test, process statics are reset, the SDK and database are
 * started, and a fresh account is signed up with its default workspace current. Helpers open the
 * add, manage, invite and roles screens, and wait on the main looper while background work posts
 * results back. They also find list rows by their shown text after forcing a layout. Other
 * accounts act through raw JSON calls to the same service, so invitations, sharing and ownership
 * transfer can be seen from both sides.
 */
package co.lorretia.nimbusnote.fragment.workspace;

import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.newTextNote;
import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.uploadNote;
import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ListView;
import android.view.MenuItem;
import android.view.MotionEvent;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.nimbusnote.activities.base.OnePanelActivityWithBackStack;
import co.lorretia.nimbusnote.fragment.workspace.invite.InviteMembersFragment;
import co.lorretia.nimbusnote.fragment.workspace.manage.ManageWorkSpaceFragment;
import co.lorretia.nimbusnote.fragment.workspace.permission.NewMembersPermissionFragment;
import co.lorretia.nimbusnote.fragment.workspace.permission.PermissionView;
import co.lorretia.nimbusnote.fragment.workspace.transfer.note.TransferObjectFragment;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.dialog.SharedLinkDialog;
import co.lorretia.note.utils.sync.NimbusSyncProvider;
import co.lorretia.note.utils.sync.SyncTestSupport;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hootsuite.nachos.NachoTextView;
import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.nimbusnote.fragment.workspace.adding.AddWorkSpaceFragment;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The workspace jobs of a signed-in user, through the screens and presenters as the app opens
 * them, against the service stand-in. Graphics are native so that the invitation field's chips are
 * measured and drawn with real fonts (one graphics mode for all: each mode is a sandbox of its own,
 * and each sandbox would start the service again).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkSpacesTest {

    /**
     * The fresh account's default workspace id, read right after sign-up; tests switch back to it
     * and compare against it.
     */
    private String personalId;
    /**
     * The fresh account's email, used to find this user among a workspace's members on the
     * service.
     */
    private String email;

    @BeforeClass
    public static void startService() throws Exception {
        // Returns at once if this JVM already holds the service lock, so later classes reuse the
        // running service.
        WorkSpaceTestSupport.startService();
    }

    /** Each test is a new start of the app (MainActivity and its syncs keep state in statics). */
    @Before
    public void signIn() throws Exception {
        // Order matters: statics are cleared first, startApp then sets up the SDK and database,
        // and signUp needs both before the current workspace can be read.
        SyncTestSupport.newProcess();
        WorkSpaceTestSupport.startApp();
        email = WorkSpaceTestSupport.signUp();
        personalId = DaoProvider.getWorkSpaceDao().getCurrent().getGlobalId();
    }

    /** OpenFragmentManager.openAddWorkSpace's screen: types the name and taps create. */
    private ActivityController<OnePanelActivity> addWorkSpace(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Returns right after the tap without waiting, so callers either wait for the screen to
        // finish or idle and check it stayed open.
        ActivityController<OnePanelActivity> screen = Robolectric.buildActivity(OnePanelActivity.class,
                OnePanelActivity.getStartIntent(app, AddWorkSpaceFragment.class, true)).setup();
        ((EditText) screen.get().findViewById(R.id.et_text)).setText(name);
        screen.get().findViewById(R.id.create_button).performClick();
        return screen;
    }

    /** Adds a workspace and switches to it as MainActivity does with the screen's result. */
    private String addWorkSpaceAndSwitch(String name) {
        ActivityController<OnePanelActivity> screen = addWorkSpace(name);
        // The screen finishes once the service has created the workspace; its result carries the
        // new id under "workspaceId".
        waitUntil("the workspace to be added", () -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        String id = shadowOf(screen.get()).getResultIntent().getStringExtra("workspaceId");
        // The app itself does not switch here; the test makes the change MainActivity would make
        // with the result.
        WorkSpaceManager.changeWorkSpace(true, id);
        return id;
    }


    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; waitUntil is the variant that also
        // advances the clock and sleeps for other threads.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A tap on an item of the one-panel host's toolbar menu. */
    private static void tapToolbarItem(Activity host, int itemId) {
        ((ToolbarLayoutView) host.findViewById(R.id.toolbar1)).getMenu().performIdentifierAction(itemId, 0);
        // Runs what the menu click posted, so the next screen or request has started before the
        // caller looks.
        idle();
    }

    /** OpenFragmentManager.openManageWorkSpace's screen for the current workspace. */
    private static ActivityController<OnePanelActivityWithBackStack> manageWorkSpace() {
        ActivityController<OnePanelActivityWithBackStack> screen = Robolectric.buildActivity(OnePanelActivityWithBackStack.class,
                OnePanelActivityWithBackStack.getStartIntent(app(), ManageWorkSpaceFragment.class, true, true)).setup();
        // The additional container turning visible is taken as the sign that the members have
        // arrived.
        View loaded = screen.get().findViewById(R.id.ll_container_additional);
        waitUntil("the members to load", () -> loaded.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The invitation screen: the email typed, Next, then the roles screen's send. */
    private static void invite(String email) {
        ActivityController<OnePanelActivity> screen = inviteScreen();
        NachoTextView input = screen.get().findViewById(R.id.et_input);
        input.setText(email);
        // Done turns the typed text into a chip; without it Next would have no address to send.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        sendInvitations(screen);
    }

    /** The invitation screen once it has loaded the members. */
    private static ActivityController<OnePanelActivity> inviteScreen() {
        ActivityController<OnePanelActivity> screen = Robolectric.buildActivity(OnePanelActivity.class,
                OnePanelActivity.getStartIntent(app(), InviteMembersFragment.class, true)).setup();
        NachoTextView input = screen.get().findViewById(R.id.et_input);
        // The input field stays disabled until the members are loaded.
        waitUntil("the invitation screen to load the members", input::isEnabled);
        return screen;
    }

    /** The invitation screen's Next, then the roles screen's send. */
    private static void sendInvitations(ActivityController<OnePanelActivity> screen) {
        tapToolbarItem(screen.get(), R.id.action_next);
        // The invite screen also asks for the contacts when it loads, and the timing of that ask
        // varies: the roles screen is the one started with the members
        Intent[] roles = new Intent[1];
        // Each poll consumes one started intent; any without the members extra, such as the
        // contacts request, is dropped. The array lets the lambda hand the match out.
        waitUntil("the roles screen to open", () -> {
            ShadowActivity.IntentForResult next = shadowOf(screen.get()).getNextStartedActivityForResult();
            if (next != null && next.intent.hasExtra(PermissionView.MEMBERS_ARG)) {
                roles[0] = next.intent;
            }
            return roles[0] != null;
        });
        ActivityController<OnePanelActivity> rolesScreen = Robolectric.buildActivity(OnePanelActivity.class, roles[0]).setup();
        rolesScreen.get().findViewById(R.id.btn_invite).performClick();
        waitUntil("the invitation to be sent", () -> rolesScreen.get().isFinishing());
        // The roles screen reports success with its own RESULT_OK constant, not
        // Activity.RESULT_OK.
        assertEquals(NewMembersPermissionFragment.RESULT_OK, shadowOf(rolesScreen.get()).getResultCode());
    }

    /** The members screen, opened from the manage screen's members row. */
    private static RecyclerView openMembers(ActivityController<OnePanelActivityWithBackStack> manage) {
        // The members screen opens in the same back-stack host, so its list is found on the manage
        // activity.
        manage.get().findViewById(R.id.rl_container_pending_members).performClick();
        idle();
        RecyclerView members = manage.get().findViewById(R.id.rv_list);
        // At least one row is required, since the invited member is the one looked for.
        waitUntil("the members list", () -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0);
        return members;
    }


    /** The shown row of a list that has a text view with the given text. */
    private static View rowOf(ViewGroup list, String text) {
        // A RecyclerView has children only for laid-out rows, so it is measured at 1080 x 1920
        // first; rows that do not fit on that size are not searched and lead to the
        // AssertionError.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void layOut(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the given text; partial
        // matches do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static IWorkSpaceMember memberOnServer(String workSpaceId, String email) {
        // Asks the service on every call, so callers can poll it with waitUntil; returns null when
        // no invited member has that email.
        for (IWorkSpaceMember member : NimbusSDK.getApi().getWorkSpaceInvitedMembers(app(), workSpaceId, true).blockingFirst()) {
            if (email.equals(member.getEmailOrUserID())) {
                return member;
            }
        }
        return null;
    }

    /** Whether the workspace on the service holds the note (as the sync asks it). */
    private static boolean isOnServer(String noteId, String workSpaceId) {
        return NimbusSDK.getApi().isNoteExistOnServer(noteId, workSpaceId).blockingFirst();
    }

    private static List<String> notesList() {
        // Temporary notes are left out, matching what the notes list shows.
        return DaoProvider.getNoteObjDao().getUserModels(null).stream()
                .filter(note -> !note.isTemp())
                .map(note -> note.getGlobalId())
                .collect(Collectors.toList());
    }

    @Test
    public void addedWorkSpaceIsSwitchedToWithAnEmptyNotesList() {
        // A note in the personal workspace must not show up after the switch.
        newTextNote("Personal", "milk");

        String id = addWorkSpaceAndSwitch("Team");

        assertEquals(id, NimbusSDK.getAccountManager().getCurrentWorkSpaceID());
        assertEquals("Team", DaoProvider.getWorkSpaceDao().getCurrent().getTitle());
        // After the switch the new workspace is current both in the SDK and in the database, and
        // it lists no notes.
        assertEquals(Collections.emptyList(), notesList());
    }

    @Test
    public void noteMadeInAWorkSpaceStaysOutOfTheOther() {
        String personalNote = newTextNote("Personal", "milk");
        addWorkSpaceAndSwitch("Team");
        String teamNote = newTextNote("Team", "plan");

        // Switching back must show only the personal note, proving notes are kept per workspace.
        WorkSpaceManager.changeWorkSpace(true, personalId);

        assertEquals(Collections.singletonList(personalNote), notesList());
        assertFalse(notesList().contains(teamNote));
    }

    @Test
    public void emptyWorkSpaceNameIsRefused() {
        // Counted before, so the check holds whatever number of workspaces the new account starts
        // with.
        int before = DaoProvider.getWorkSpaceDao().getAll(null).size();

        ActivityController<OnePanelActivity> screen = addWorkSpace("");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // With an empty name, create neither closes the screen nor adds a workspace locally or on
        // the service.
        assertFalse(screen.get().isFinishing());
        assertEquals(before, DaoProvider.getWorkSpaceDao().getAll(null).size());
        assertEquals(before, NimbusSDK.getApi().getWorkSpaces().blockingFirst().size());
    }

    @Test
    public void workSpaceIsRenamed() {
        String id = addWorkSpaceAndSwitch("Team");
        ActivityController<OnePanelActivityWithBackStack> manage = manageWorkSpace();

        manage.get().findViewById(R.id.iv_edit_name).performClick();
        idle();
        EditText name = manage.get().findViewById(R.id.et_text);
        // The edit field opens filled with the current name; Done submits the new one.
        assertEquals("Team", name.getText().toString());
        name.setText("Design");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The local record is polled first, then the service is read once, since the local title
        // changes only after the request has been answered.
        waitUntil("the new name to be stored", () -> "Design".equals(DaoProvider.getWorkSpaceDao().get(id).getTitle()));
        assertEquals("Design", NimbusSDK.getApi().getWorkSpaces().blockingFirst().stream()
                .filter(w -> w.getGlobalId().equals(id)).findFirst().get().getTitle());
    }

    /** Rename, Members, Manage permissions, Transfer ownership and Delete, each added over Manage workspace, hide it. */
    @Test
    public void screensOpenedFromManageWorkSpaceHideIt() {
        addWorkSpaceAndSwitch("Team");
        ActivityController<OnePanelActivityWithBackStack> manage = manageWorkSpace();

        for (int action : new int[] {R.id.iv_edit_name, R.id.rl_container_pending_members, R.id.tv_manage_permissions,
                R.id.tv_transfer_ownership, R.id.tv_delete_workspace}) {
            // Each action's views are still found on the manage screen because the new screen is
            // added over it, not swapped in.
            manage.get().findViewById(action).performClick();
            idle();
            List<Fragment> shown = manage.get().getSupportFragmentManager().getFragments();
            // The last fragment is the one just added; an opaque background keeps the manage
            // screen beneath from showing through.
            Fragment top = shown.get(shown.size() - 1);
            Drawable background = top.getView().getBackground();
            assertTrue(top + " draws no background of its own",
                    background != null && background.getOpacity() == PixelFormat.OPAQUE);
        }
    }

    @Test
    public void invitedEmailIsInTheMembersList() {
        String id = addWorkSpaceAndSwitch("Team");

        invite("friend@example.com");

        ActivityController<OnePanelActivityWithBackStack> manage = manageWorkSpace();
        // A fresh manage screen loads the counts again, so the invitation must appear as one
        // pending member.
        assertTrue(((TextView) manage.get().findViewById(R.id.tv_members_count)).getText().toString().endsWith("1 pending"));
        View row = rowOf(openMembers(manage), "friend@example.com");
        // The row's role text marks the invite as pending, as does the member record on the
        // service.
        assertTrue(((TextView) row.findViewById(R.id.tv_role)).getText().toString().endsWith("invitation pending"));
        assertTrue(memberOnServer(id, "friend@example.com").isPendingInvite());
    }

    @Test
    public void membersRoleIsChanged() {
        String id = addWorkSpaceAndSwitch("Team");
        invite("friend@example.com");
        // A new invitation holds the reader role on the service before any change.
        assertEquals(Role.READER, memberOnServer(id, "friend@example.com").getRole());
        RecyclerView members = openMembers(manageWorkSpace());

        rowOf(members, "friend@example.com").performClick();
        MaterialDialog roles = (MaterialDialog) ShadowDialog.getLatestDialog();
        idle();
        // The dialog lists roles in Role's declaration order, so the EDITOR ordinal is its row;
        // idle first lets the dialog's list create its view holders.
        roles.getRecyclerView().findViewHolderForAdapterPosition(Role.EDITOR.ordinal()).itemView.performClick();

        // The service is polled until it reports the editor role.
        waitUntil("the new role on the service", () -> memberOnServer(id, "friend@example.com").getRole() == Role.EDITOR);
    }

    /** "Team" with two invited members who then signed up (their first workspace list joins them). */
    private static Map<String, String> twoMembersJoined() throws Exception {
        // Maps each invited member's email to the session id of its own sign-up; HashMap order is
        // arbitrary, so "first" below is any one of the two.
        Map<String, String> sessions = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            String member = "member-" + UUID.randomUUID() + "@example.com";
            invite(member);
            sessions.put(member, SyncTestSupport.post("auth/signup", new JSONObject().put("login", member)
                    .put("password", "secret-password"), null).getJSONObject("body").getString("sessionId"));
            // Listing workspaces once as the new account is what makes the pending invitation a
            // joined member.
            call(sessions.get(member), "notes:getWorkspaces", new JSONObject());
        }
        return sessions;
    }

    @Test
    public void workSpaceIsTransferredToTheChosenMember() throws Exception {
        String id = addWorkSpaceAndSwitch("Team");
        Map<String, String> members = twoMembersJoined();
        ActivityController<OnePanelActivityWithBackStack> manage = manageWorkSpace();
        manage.get().findViewById(R.id.tv_transfer_ownership).performClick();
        idle();
        RecyclerView list = manage.get().findViewById(R.id.rv_list);
        waitUntil("the members", () -> list.getAdapter().getItemCount() > 0);
        // Exactly the two joined members are offered as new owners.
        assertEquals(2, list.getAdapter().getItemCount());
        String newOwner = members.keySet().iterator().next();
        rowOf(list, newOwner).findViewById(R.id.cl_container).performClick();
        // Done is enabled only once a member is chosen.
        waitUntil("the member to be chosen", () -> manage.get().findViewById(R.id.action_done_toolbar).isEnabled());
        tapToolbarItem(manage.get(), R.id.action_done_toolbar);

        // The expected snackbar text is the app's own string, formatted with the workspace title
        // and the new owner's email.
        String told = app().getString(R.string.workspace_was_successfully_transferred_to, "Team", newOwner);
        waitUntil("the snackbar", () -> hasText(manage.get().getWindow().getDecorView(), told));
        waitUntil("the screen to close", () -> manage.get().isFinishing());
        // The sync's first step: the workspaces as the service now answers them for each account
        NimbusSyncProvider.downloadWorkSpaces(NimbusSDK.getAccountManager().getUniqueUserName(), null).blockingFirst();
        // After the refresh, the workspace belongs to the chosen member, is no longer this user's
        // own, and this user stays a member of it.
        assertEquals(newOwner, DaoProvider.getWorkSpaceDao().get(id).getOwnerEmail());
        assertFalse(DaoProvider.getWorkSpaceDao().get(id).isUserWorkSpace());
        assertEquals(email, memberOnServer(id, email).getEmailOrUserID());
        // The new owner's own session sees itself as the owner of the workspace.
        JSONObject seen = call(members.get(newOwner), "notes:getWorkspace", new JSONObject().put("globalId", id)).getJSONObject("workspace");
        assertEquals(newOwner, seen.getJSONObject("org").getJSONObject("user").getString("email"));
        // A fresh manage screen for a workspace this user no longer owns hides Transfer ownership.
        assertTransferHidden(manageWorkSpace());
    }

    @Test
    public void personalWorkSpaceOffersNoTransfer() {
        // The default personal workspace also hides Transfer ownership.
        assertTransferHidden(manageWorkSpace());
    }

    /** Once the workspace info (its title) is shown, Transfer ownership is hidden. */
    private static void assertTransferHidden(ActivityController<OnePanelActivityWithBackStack> manage) {
        // The title is filled once the workspace info has loaded; checking visibility before that
        // could pass on a screen that has not decided yet.
        waitUntil("the workspace info", () -> ((TextView) manage.get().findViewById(R.id.tv_title)).length() > 0);
        assertEquals(View.GONE, manage.get().findViewById(R.id.tv_transfer_ownership).getVisibility());
    }

    @Test
    public void oneRoleIsSetForEveryMember() throws Exception {
        String id = addWorkSpaceAndSwitch("Team");
        twoMembersJoined();
        ActivityController<OnePanelActivityWithBackStack> manage = manageWorkSpace();
        manage.get().findViewById(R.id.tv_manage_permissions).performClick();
        idle();
        RecyclerView list = manage.get().findViewById(R.id.rv_list);
        waitUntil("the members", () -> list.getAdapter().getItemCount() > 0);

        manage.get().findViewById(R.id.tv_change_all).performClick();
        MaterialDialog roles = (MaterialDialog) ShadowDialog.getLatestDialog();
        idle();
        roles.getRecyclerView().findViewHolderForAdapterPosition(Role.EDITOR.ordinal()).itemView.performClick();
        // Editor is picked for all members at once, then confirmed with the dialog's positive
        // button.
        roles.getActionButton(DialogAction.POSITIVE).performClick();

        // The manage activity's RESULT_OK signals that the service has stored the roles.
        waitUntil("the roles to be set", () -> shadowOf(manage.get()).getResultCode() == Activity.RESULT_OK);
        List<IWorkSpaceMember> members = NimbusSDK.getApi().getWorkSpaceInvitedMembers(app(), id, false).blockingFirst();
        // Both members on the service now hold the editor role.
        assertEquals(2, members.size());
        assertTrue(members.stream().allMatch(m -> m.getRole() == Role.EDITOR));
    }

    @Test
    public void noteIsMovedToTheOtherWorkSpace() {
        String note = newTextNote("Plan", "steps");
        // The note must exist on the service before the move, since the move is checked there.
        uploadNote(note);
        assertTrue(isOnServer(note, personalId));
        String teamId = addWorkSpaceAndSwitch("Team");
        // Back in the personal workspace, so the note moves from personal to Team.
        WorkSpaceManager.changeWorkSpace(true, personalId);

        Intent intent = OnePanelActivity.getStartIntent(app(), TransferObjectFragment.class, true);
        TransferObjectFragment.Companion.addExtrasToBaseIntent(intent, note, TransferMode.MOVE, TransferType.NOTE);
        ActivityController<OnePanelActivity> screen = Robolectric.buildActivity(OnePanelActivity.class, intent).setup();
        android.support.v7.widget.RecyclerView list = screen.get().findViewById(R.id.rv_list);
        // Both workspaces, personal and Team, are offered as targets.
        waitUntil("the workspaces to load", () -> list.getAdapter().getItemCount() == 2);
        rowOf(list, "Team").performClick();
        idle();
        // Done starts the move; the screen finishes once it is done.
        tapToolbarItem(screen.get(), R.id.action_done_toolbar);

        waitUntil("the note to be moved", () -> screen.get().isFinishing());
        Intent result = shadowOf(screen.get()).getResultIntent();
        assertEquals(teamId, result.getStringExtra("workspace_id"));
        // The moved note gets a new id in the target workspace, and the original id no longer
        // exists in the personal one.
        String moved = result.getStringExtra(TransferObjectFragment.ARG_ID);
        assertNotEquals(note, moved);
        assertFalse(isOnServer(note, personalId));
        assertTrue(isOnServer(moved, teamId));
    }

    @Test
    public void deletedWorkSpaceLeavesTheUserInTheFirst() {
        String id = addWorkSpaceAndSwitch("Team");
        ActivityController<OnePanelActivityWithBackStack> manage = manageWorkSpace();

        manage.get().findViewById(R.id.tv_delete_workspace).performClick();
        idle();
        // Confirm deletes the workspace on the service; the screen then finishes.
        manage.get().findViewById(R.id.tv_confirm).performClick();

        waitUntil("the workspace to be deleted", () -> manage.get().isFinishing());
        // With Team gone, the personal workspace is current again, and Team is removed both
        // locally and on the service.
        assertEquals(personalId, DaoProvider.getWorkSpaceDao().getCurrent().getGlobalId());
        assertEquals(null, DaoProvider.getWorkSpaceDao().get(id));
        assertFalse(NimbusSDK.getApi().getWorkSpaces().blockingFirst().stream().anyMatch(w -> w.getGlobalId().equals(id)));
    }

    @Test
    public void sharedLinkIsGivenAndTakenBack() throws Exception {
        String note = newTextNote("Plan", "steps");
        uploadNote(note);

        // Sharing returns the public link and marks the note shared; the link answers 200 until
        // sharing is withdrawn, then 404.
        String link = DaoProvider.getNoteObjDao().shareNote(note).blockingFirst();
        assertTrue(DaoProvider.getNoteObjDao().getUserModel(note).isShared());
        assertEquals(200, status(link));
        Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SharedLinkDialog.show(screen, link);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view is a TextView that shows the link as given.
        assertEquals(link, ((TextView) dialog.getCustomView()).getText().toString());

        DaoProvider.getNoteObjDao().unShareNote(note).blockingFirst();
        assertFalse(DaoProvider.getNoteObjDao().getUserModel(note).isShared());
        assertEquals(404, status(link));
    }

    /** Another account's request to the service stand-in, as its own app sends it. */
    private static JSONObject call(String session, String action, JSONObject body) throws Exception {
        // A non-zero errorCode fails the test, with the whole answer as the message; only the body
        // is returned.
        JSONObject answer = SyncTestSupport.post("", new JSONObject().put("action", action).put("body", body), session);
        assertEquals(answer.toString(), 0, answer.getInt("errorCode"));
        return answer.getJSONObject("body");
    }

    /** The workspace list of the drawer that MainActivity shows. */
    private static RecyclerView drawerWorkSpaces(ActivityController<MainActivity> main) {
        return main.get().findViewById(R.id.rv_workspaces_list);
    }

    @Test
    public void memberSwitchesToASharedWorkSpaceSeesItsNotesAndLeavesIt() throws Exception {
        // Another account shares "Shared Garden", with a note in it, with this user.
        String owner = SyncTestSupport.post("auth/signup", new JSONObject().put("login", "owner-" + UUID.randomUUID()
                + "@example.com").put("password", "secret-password"), null).getJSONObject("body").getString("sessionId");
        // The owner creates "Shared Garden" and puts one note in it through the same update action
        // the sync sends.
        String gardenId = call(owner, "notes:createWorkspace", new JSONObject().put("title", "Shared Garden"))
                .getJSONObject("workspace").getString("globalId");
        String note = UUID.randomUUID().toString();
        call(owner, SyncTestSupport.actionName("action.notes.update"), new JSONObject().put("workspaceId", gardenId)
                .put("store", new JSONObject().put("notes", new JSONArray().put(new JSONObject().put("global_id", note)
                        .put("parent_id", "default").put("root_parent_id", "root").put("type", "note")
                        .put("title", "Roses").put("text", "water them")))));
        // This user is added directly as an editor, with no pending step.
        call(owner, "notes:addWorkspaceMember", new JSONObject().put("workspaceId", gardenId).put("email", email).put("role", "editor"));

        // The notes list's first sync stores it, and the drawer lists it; a tap switches to it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Creating MainActivity starts its first sync, which stores the shared workspace so the
        // drawer can list it.
        SyncTestSupport.runStartedSyncToItsEnd();
        RecyclerView list = drawerWorkSpaces(main);
        waitUntil("the shared workspace in the drawer", () -> {
            // Laid out on every poll, because the drawer's list attaches rows only once measured.
            layOut(list);
            return hasText(list, "Shared Garden");
        });
        rowOf(list, "Shared Garden").findViewById(R.id.root).performClick();
        // The tap switches at once; a second sync then downloads the shared workspace's notes.
        assertEquals(gardenId, DaoProvider.getWorkSpaceDao().getCurrent().getGlobalId());
        SyncTestSupport.runStartedSyncToItsEnd();
        waitUntil("the shared note", () -> notesList().contains(note));

        // Its menu's leave.
        waitUntil("the current workspace's menu button", () -> rowOf(list, "Shared Garden").findViewById(R.id.iv_more).getVisibility() == View.VISIBLE);
        rowOf(list, "Shared Garden").findViewById(R.id.iv_more).performClick();
        idle();
        // The menu shows in a popup whose content is a ListView; the leave item is found by its
        // menu id, not its position.
        ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.action_leave) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }

        // Left on the service, removed here, then the user's own workspace is current.
        waitUntil("the shared workspace to be left", () -> DaoProvider.getWorkSpaceDao().get(gardenId) == null
                && DaoProvider.getWorkSpaceDao().getCurrent() != null);
        assertEquals(personalId, DaoProvider.getWorkSpaceDao().getCurrent().getGlobalId());
        assertFalse(NimbusSDK.getApi().getWorkSpaces().blockingFirst().stream().anyMatch(w -> w.getGlobalId().equals(gardenId)));
    }

    @Test
    public void suspendedOrganisationShowsTheSuspendedScreenUntilASyncFindsItLifted() throws Exception {
        // The service marks the account suspended before MainActivity starts, so the first sync
        // meets the suspension.
        WorkSpaceTestSupport.markAccount(email, new JSONObject().put("suspended", true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SyncTestSupport.runStartedSyncToItsEnd();
        Intent[] started = new Intent[1];
        // Started intents are consumed until one targets OnePanelActivity, which the test takes as
        // the suspended screen.
        waitUntil("the suspended screen", () -> (started[0] = shadowOf(main.get()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(OnePanelActivity.class.getName()));
        ActivityController<OnePanelActivity> screen = Robolectric.buildActivity(OnePanelActivity.class, started[0]).setup();
        idle();
        // While suspended, the screen stays open.
        assertFalse(screen.get().isFinishing());

        WorkSpaceTestSupport.markAccount(email, new JSONObject().put("suspended", false));
        // After the suspension is lifted, the screen's sync button starts a sync whose result
        // closes it.
        screen.get().findViewById(R.id.btn_sync).performClick();
        SyncTestSupport.runStartedSyncToItsEnd();
        waitUntil("the suspended screen to close", () -> screen.get().isFinishing());
    }

    private static int status(String link) throws Exception {
        // Only the response code is read; disconnect in finally releases the connection even if
        // reading it throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * At phone size three typed addresses show whole as chips on lines of the field, one chip's
     * Remove tapped removes it only, and the other two are invited.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void typedAddressesShowWholeAsChipsAndARemovedOneIsNotInvited() {
        // At 360 x 640 dp hdpi, the screen measures 540 x 960 px, the size drawAtPhoneSize lays
        // out.
        String id = addWorkSpaceAndSwitch("Team");
        ActivityController<OnePanelActivity> screen = inviteScreen();
        NachoTextView input = screen.get().findViewById(R.id.et_input);
        input.setText("ann@example.com friend@example.com bob@example.com");
        // Done splits the space-separated text into three chips.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);

        List<String> labels = new ArrayList<>();
        List<RectF> icons = new ArrayList<>();
        List<RectF> drawn = drawAtPhoneSize(screen.get(), input, labels, icons);
        assertEquals(Arrays.asList("ann@example.com", "friend@example.com", "bob@example.com"), labels);
        assertEquals(3, icons.size());
        for (RectF shown : drawn) {
            // Every label and icon must lie within the field's own bounds, so no chip is cut off.
            assertTrue(shown + " is off the field", new RectF(0, 0, input.getWidth(), input.getHeight()).contains(shown));
        }

        RectF remove = icons.get(1);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the icon's centre makes a tap; both events are recycled after
            // dispatch.
            MotionEvent event = MotionEvent.obtain(0, 0, action, remove.centerX(), remove.centerY(), 0);
            input.dispatchTouchEvent(event);
            event.recycle();
        }
        // past the long-press timeout: the tap left the field unpressed
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(input.isPressed());
        assertEquals(Arrays.asList("ann@example.com", "bob@example.com"),
                input.getAllChips().stream().map(chip -> chip.getText().toString()).collect(Collectors.toList()));

        // Only the remaining two chips are sent; the removed address never reaches the service.
        sendInvitations(screen);
        assertTrue(memberOnServer(id, "ann@example.com").isPendingInvite());
        assertTrue(memberOnServer(id, "bob@example.com").isPendingInvite());
        assertEquals(null, memberOnServer(id, "friend@example.com"));
    }

    /**
     * Lays the screen out at 540 x 960 px (once more after the field restyles its chips for its
     * width) and draws the field: the chips' labels and Remove icons (bitmaps) as drawn, and
     * where each was drawn, in the field's view coordinates.
     */
    private static List<RectF> drawAtPhoneSize(Activity screen, View field, List<String> labels, List<RectF> icons) {
        View root = screen.getWindow().getDecorView();
        // Laid out twice: the first pass lets the field restyle its chips for its width, and the
        // second lays out the restyled chips; idle runs what each pass posted.
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 540, 960);
            idle();
        }
        List<RectF> drawn = new ArrayList<>();
        // A Canvas subclass records every label and icon as it is drawn; each super call still
        // draws into the bitmap.
        field.draw(new Canvas(Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888)) {
            private RectF shown(RectF at) {
                // The canvas matrix carries the translations made while drawing each chip; mapping
                // through it, then removing the field's scroll, gives view coordinates.
                getMatrix().mapRect(at);
                at.offset(-field.getScrollX(), -field.getScrollY());
                drawn.add(at);
                return at;
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                labels.add(text.subSequence(start, end).toString());
                // The label's box runs from baseline plus ascent to baseline plus descent; for
                // example, a baseline at 30 with ascent -12 and descent 3 gives 18 to 33.
                shown(new RectF(x, y + paint.ascent(), x + paint.measureText(text, start, end), y + paint.descent()));
                super.drawText(text, start, end, x, y, paint);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // The destination rectangle of the bitmap is where the Remove icon was drawn.
                icons.add(shown(new RectF(dst)));
                super.drawBitmap(bitmap, src, dst, paint);
            }
        });
        return drawn;
    }
}
