/*
 * Tests the password reminder reached from the sign-in screen against the test service. The
 * service is started once for the class, and each test begins in a fresh process and closes its
 * screens afterwards. remind walks the startup, sign-in and forgot-password panels and submits an
 * email. The tests then compare the snackbar text and whether the reminder panel is still shown.
 */
package co.lorretia.nimbusnote.fragment.startup;

import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.PASSWORD;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.awaitSnackbar;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.newEmail;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.openStartup;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.panel2;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.tap;
import static co.lorretia.nimbusnote.fragment.startup.StartupScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.nimbusnote.fragment.startup.fpass.ForgotPasswordFragment;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The password reminder, reached from the sign-in screen, for an email the service knows and for
 * one it doesn't.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The service is shared by every test in the class, so it is started once, before any test's
     * setUp.
     */
    @BeforeClass
    public static void startService() throws Exception {
        WorkSpaceTestSupport.startService();
    }

    @Before
    public void setUp() throws Exception {
        // A new process per test keeps sign-in state and open screens from one test out of the
        // next.
        StartupScreens.newProcess();
    }

    @After
    public void tearDown() {
        StartupScreens.closeAll();
    }

    /** Startup screen → sign in → forgot password → the email typed in → restore. */
    private static StartupActivity remind(String email) {
        StartupActivity startup = openStartup();
        tap(startup.getPanel1().requireView(), R.id.btnSignIn);
        tap(panel2(startup), R.id.btnForgotPassword);
        View forgot = panel2(startup);
        // The panel is read again after the tap, and the check makes sure the forgot-password tap
        // really replaced the sign-in panel before the email is typed.
        assertTrue(startup.getPanel2() instanceof ForgotPasswordFragment);
        type(forgot, R.id.etEmail, email);
        tap(forgot, R.id.btnRestorePassword);
        return startup;
    }

    @Test
    public void aKnownEmailGetsTheInstructionsAndTheScreenCloses() {
        String email = newEmail();
        // The account exists on the service, but the API logout leaves the device signed out, like
        // a user who has forgotten the password.
        NimbusSDK.getApi().signUp(email, PASSWORD).blockingAwait();
        NimbusSDK.getApi().logout().blockingAwait();

        StartupActivity startup = remind(email);

        // The snackbar text is compared with the app's own string resource, so the test does not
        // depend on the language of the device.
        assertEquals(startup.getString(R.string.restore_instruction_sent), awaitSnackbar(startup));
        // Back from the reminder closes the second panel: the startup choices show again.
        WorkSpaceTestSupport.waitUntil("the startup choices", () -> !startup.isPanel2Shown());
    }

    @Test
    public void anUnknownEmailIsToldThereIsNoSuchUser() {
        // The fresh email was never registered, so the service has no user for it.
        StartupActivity startup = remind(newEmail());

        assertEquals(startup.getString(R.string.error_user_not_exists), awaitSnackbar(startup));
        // After the error the reminder stays open, so the user can correct the email.
        assertTrue(startup.getPanel2() instanceof ForgotPasswordFragment);
    }
}
