/*
 * Tests the account jobs on the startup screens against the test service that WorkSpaceTestSupport
 * starts. Helpers tap through the startup panels, and MainActivity, StartupActivity and the
 * challenge screen are started by hand from the intents the previous screen recorded, because
 * Robolectric does not launch them. register creates accounts straight through NimbusSDK's API and
 * then signs out. markAccount both flags accounts on the service and reads back the captcha or
 * code answers. Outcomes are read from snackbar texts, recorded intents and the account manager's
 * session.
 */
package co.lorretia.nimbusnote.fragment.startup;

import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.PASSWORD;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.awaitSnackbar;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.awaitStarted;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.closeAll;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.closeFinished;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.newEmail;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.openStartup;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.panel2;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.start;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.tap;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.nimbusnote.activities.base.OnePanelActivityWithBackStack;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.fragment.startup.sign_in.SignInFragment;
import co.lorretia.nimbusnote.fragment.startup.sign_up.SignUpFragment;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;
import co.lorretia.note.activity.GeneralSettingsActivity;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.fragment.settings.SettingsScreens;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import studios.codelight.smartloginlibrary.LoginType;
import studios.codelight.smartloginlibrary.SmartLogin;
import studios.codelight.smartloginlibrary.users.SmartFacebookUser;
import studios.codelight.smartloginlibrary.users.SmartGoogleUser;

/**
 * A new user's account jobs on the startup screens, against the notes service stand-in: sign up,
 * sign out, sign in again, the errors of a wrong password and an empty email, the captcha and
 * one-time-code challenges, and Google and Facebook sign-in up to the token handed to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * One service serves every test in the class; per-test state is reset in setUp instead.
     */
    @BeforeClass
    public static void startService() throws Exception {
        WorkSpaceTestSupport.startService();
    }

    /** Each test is a new user on a device where nobody has signed in yet. */
    @Before
    public void setUp() throws Exception {
        StartupScreens.newProcess();
        // SmartLogin keeps its signed-in users in static state, so they are cleared here, or the
        // Google or Facebook user of one test would carry into the next.
        SmartLogin.setSignedInUser(LoginType.Google, null);
        SmartLogin.setSignedInUser(LoginType.Facebook, null);
    }

    @After
    public void tearDown() {
        // Closes every activity a test opened, including ones it started by hand.
        closeAll();
    }

    /** The notes list that the started MainActivity shows. */
    private static void assertNotesListOpens(Intent started) {
        // The intent was only recorded, so MainActivity is built from it here. Its first panel
        // must be the notes list.
        MainActivity main = start(MainActivity.class, started);
        closeFinished();
        assertTrue(((MultiPanelInteraction) main).getPanel1() instanceof NotesFragment);
    }

    /** Startup screen → sign in → the email and password typed in → sign in. */
    private static StartupActivity signIn(String email, String password) {
        StartupActivity startup = openStartup();
        tap(startup.getPanel1().requireView(), R.id.btnSignIn);
        View signIn = panel2(startup);
        type(signIn, R.id.etEmail, email);
        // Empty strings are typed as they are, which is how the empty-email case reaches the
        // screen's own check.
        type(signIn, R.id.etPassword, password);
        tap(signIn, R.id.btnSignIn);
        return startup;
    }

    /** The startup screen's "create an account", the email and password typed in, then create. */
    private static void signUp(StartupActivity startup, String email) {
        tap(startup.getPanel1().requireView(), R.id.btnSignUp);
        View signUp = panel2(startup);
        // Makes sure the sign-up tap opened the sign-up panel before the fields are filled.
        assertTrue(startup.getPanel2() instanceof SignUpFragment);
        type(signUp, R.id.etEmail, email);
        type(signUp, R.id.etPassword, PASSWORD);
        tap(signUp, R.id.btnSignUp);
    }

    private static void register(String email) {
        // Creates the account directly on the service, then logs out, so the app starts signed out
        // with an account to sign in to.
        NimbusSDK.getApi().signUp(email, PASSWORD).blockingAwait();
        NimbusSDK.getApi().logout().blockingAwait();
    }

    @Test
    public void signingUpWithANewEmailOpensTheNotesList() {
        String email = newEmail();
        StartupActivity startup = openStartup();
        signUp(startup, email);

        assertNotesListOpens(awaitStarted(startup, MainActivity.class));
        // The session's email proves that the account manager holds the new account, not only that
        // a screen opened.
        assertEquals(email, NimbusSDK.getAccountManager().getAccountSession().getUserEmail());
    }

    @Test
    public void signingUpWithATakenEmailSaysTheAccountExists() {
        String email = newEmail();
        register(email);
        StartupActivity startup = openStartup();
        signUp(startup, email);

        // The message includes the email. No activity may have been recorded as started, so the
        // user stays on the startup screens.
        assertEquals(startup.getString(R.string.text_user_is_already_exist, email), awaitSnackbar(startup));
        assertNull(shadowOf(startup).getNextStartedActivity());
    }

    /** Notes made without an account move into the new account, which syncs from then on. */
    @Test
    public void signingUpAfterUsingTheAppWithoutAnAccountTurnsSyncOn() {
        StartupActivity startup = openStartup();
        // The offline choice starts MainActivity without an account, so the notes made there
        // belong to no account yet.
        tap(startup.getPanel1().requireView(), R.id.btnOfflineAccount);
        MainActivity offline = start(MainActivity.class, awaitStarted(startup, MainActivity.class));
        closeFinished();

        // The menu's "sign in" item leads back to the startup screen.
        OpenFragmentManager.openSignIn((BaseFragment) offline.getMenuPanel(), true);
        StartupActivity again = start(StartupActivity.class, awaitStarted(offline, StartupActivity.class));
        closeFinished();
        signUp(again, newEmail());
        assertNotesListOpens(awaitStarted(again, MainActivity.class));

        // Once signed up, the account is no longer offline, and the first sync must then complete
        // for the new account.
        assertFalse(NimbusSDK.getAccountManager().isOfflineAccount());
        StartupScreens.runFirstSync();
    }

    @Test
    public void signingOutInTheAccountSettingsShowsTheStartupScreen() {
        StartupActivity startup = openStartup();
        signUp(startup, newEmail());
        assertNotesListOpens(awaitStarted(startup, MainActivity.class));
        // The first sync is run before the settings screen opens, so the logout does not overlap
        // it.
        StartupScreens.runFirstSync();

        // The menu's settings, then account info and its log out button.
        GeneralSettingsActivity settings = start(GeneralSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeneralSettingsActivity.class));
        RecyclerView list = SettingsScreens.list(SettingsScreens.panel1(settings));
        WorkSpaceTestSupport.waitUntil("the settings rows", () -> list.getAdapter().getItemCount() > 0);
        // Taps a fixed row of the settings list and expects the account screen to replace the list
        // in the same panel.
        SettingsScreens.tapRow(list, 24);
        RecyclerView account = SettingsScreens.list(SettingsScreens.panel1(settings));
        // The account rows arrive asynchronously, and a RecyclerView creates row views only on
        // layout, so each poll lays the list out on a tall 1080 × 4000 area until the logout
        // button exists.
        WorkSpaceTestSupport.waitUntil("the log out button", () -> {
            account.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            account.layout(0, 0, 1080, 4000);
            return account.findViewById(R.id.btn_logout) != null;
        });
        account.findViewById(R.id.btn_logout).performClick();

        Intent next = awaitStarted(settings, StartupActivity.class);
        // Logging out clears the session id. The recorded intent then opens the startup screen's
        // first panel.
        assertNull(NimbusSDK.getAccountManager().getAccountSession().getSessionId());
        StartupActivity again = start(StartupActivity.class, next);
        assertTrue(again.getPanel1() instanceof StartupFragment);
    }

    @Test
    public void signingInAgainOpensTheNotesList() {
        String email = newEmail();
        register(email);

        StartupActivity startup = signIn(email, PASSWORD);

        assertNotesListOpens(awaitStarted(startup, MainActivity.class));
        assertEquals(email, NimbusSDK.getAccountManager().getAccountSession().getUserEmail());
    }

    @Test
    public void aWrongPasswordAndAnEmptyEmailShowTheirErrors() {
        String email = newEmail();
        register(email);

        // A wrong password shows the auth error, starts nothing, and leaves no session.
        StartupActivity startup = signIn(email, "not-the-password");
        assertEquals(startup.getString(R.string.error_auth_failed), awaitSnackbar(startup));
        assertNull(shadowOf(startup).getNextStartedActivity());
        assertNull(NimbusSDK.getAccountManager().getAccountSession().getSessionId());

        // The earlier snackbar must be gone first, or awaitSnackbar could return its old text for
        // the second attempt.
        StartupScreens.awaitSnackbarGone(startup);
        StartupActivity empty = signIn("", PASSWORD);
        assertEquals(empty.getString(R.string.text_please_enter_your_email_and_pass), awaitSnackbar(empty));
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    /**
     * The challenge screen the sign-in asked for: a wrong answer is refused there, and the right one
     * (what the stand-in drew on the captcha or sent as the code) goes back to the sign-in screen.
     */
    private static void passChallenge(StartupActivity startup, String email, String kind, int refusal) throws Exception {
        // getNextStartedActivityForResult removes each intent it returns, so intents for other
        // screens are dropped while polling. A null answer keeps the wait going until the
        // challenge screen's intent appears.
        Intent request = StartupScreens.await("the challenge screen", () -> {
            ShadowActivity.IntentForResult next = shadowOf(startup).getNextStartedActivityForResult();
            return next == null || !next.intent.getComponent().getClassName().equals(OnePanelActivityWithBackStack.class.getName())
                    ? null : next.intent;
        });
        Activity challenge = start(OnePanelActivityWithBackStack.class, request);
        // "0" serves as a wrong answer. The refusal text depends on the kind of challenge, and the
        // screen must stay open.
        type(challenge.getWindow().getDecorView(), R.id.et_input, "0");
        tap(challenge.getWindow().getDecorView(), R.id.btn_continue);
        assertEquals(challenge.getString(refusal), awaitSnackbar(challenge));
        assertFalse(challenge.isFinishing());

        // markAccount with an empty JSON object changes nothing and returns the account's state;
        // its challenges object holds the current answer for this kind.
        String answer = WorkSpaceTestSupport.markAccount(email, new JSONObject()).getJSONObject("challenges").getString(kind);
        type(challenge.getWindow().getDecorView(), R.id.et_input, answer);
        tap(challenge.getWindow().getDecorView(), R.id.btn_continue);
        WorkSpaceTestSupport.waitUntil("the challenge to be passed", challenge::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(challenge).getResultCode());
        // The OK result goes back to the sign-in screen under the original request, so it can
        // finish signing in.
        shadowOf(startup).receiveResult(request, Activity.RESULT_OK, null);
    }

    @Test
    public void threeWrongPasswordsThenTheRightOneAskForTheCaptcha() throws Exception {
        String email = newEmail();
        register(email);
        for (int i = 0; i < 3; i++) {
            // Each attempt fails on the service. onErrorComplete turns the error into completion,
            // so blockingAwait does not throw and the loop makes all three attempts.
            NimbusSDK.getApi().signIn(email, "not-the-password").onErrorComplete().blockingAwait();
        }

        StartupActivity startup = signIn(email, PASSWORD);
        passChallenge(startup, email, "captcha", R.string.wrong_text);

        assertNotesListOpens(awaitStarted(startup, MainActivity.class));
        assertEquals(email, NimbusSDK.getAccountManager().getAccountSession().getUserEmail());
    }

    @Test
    public void anAccountMarkedForACodeAsksForIt() throws Exception {
        String email = newEmail();
        register(email);
        // Flags the account on the service so its sign-in needs a one-time code.
        WorkSpaceTestSupport.markAccount(email, new JSONObject().put("otp", true));

        StartupActivity startup = signIn(email, PASSWORD);
        // The right password alone gives no session; the session comes only after the code is
        // accepted.
        assertNull(NimbusSDK.getAccountManager().getAccountSession().getSessionId());
        passChallenge(startup, email, "otp", R.string.wrong_code);

        assertNotesListOpens(awaitStarted(startup, MainActivity.class));
        assertEquals(email, NimbusSDK.getAccountManager().getAccountSession().getUserEmail());
    }

    @Test
    public void googleAndFacebookSignInHandTheirTokenToTheService() {
        // The Google button finds this preset user in SmartLogin and hands its token to the
        // service, which names the account after the user id with a Google domain.
        SmartLogin.setSignedInUser(LoginType.Google, new SmartGoogleUser("google-user"));
        StartupActivity startup = openStartup();
        tap(startup.getPanel1().requireView(), R.id.btnSignIn);
        assertTrue(startup.getPanel2() instanceof SignInFragment);
        tap(panel2(startup), R.id.btnGoogle);
        assertNotesListOpens(awaitStarted(startup, MainActivity.class));
        assertEquals("google-user@google.localhost", NimbusSDK.getAccountManager().getAccountSession().getUserEmail());

        // The app starts again after a sign-out.
        NimbusSDK.getApi().logout().blockingAwait();
        // Closing all screens after the API logout lets the Facebook round start from a fresh
        // startup screen with nobody signed in.
        closeAll();
        SmartLogin.setSignedInUser(LoginType.Facebook, new SmartFacebookUser(new SmartFacebookUser.AccessToken("facebook-user")));
        StartupActivity again = openStartup();
        tap(again.getPanel1().requireView(), R.id.btnSignIn);
        tap(panel2(again), R.id.btnFacebook);
        assertNotesListOpens(awaitStarted(again, MainActivity.class));
        assertEquals("facebook-user@facebook.localhost", NimbusSDK.getAccountManager().getAccountSession().getUserEmail());
    }
}
