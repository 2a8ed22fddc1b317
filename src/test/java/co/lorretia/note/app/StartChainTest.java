/*
 * Tests walk the app's start the way a device would: the launcher intent comes from the package
 * manager, and each screen in turn is built under Robolectric until it starts the next one. follow
 * builds the activity an intent names, drains the main looper and hands back the intent that
 * activity started. awaitStarted does the same, but polls with real sleeps, because the offline
 * choice posts its result from another thread. The tests cover a first start through the welcome
 * slides, a start after the offline choice, and a welcome screen rebuilt from a saved Bundle.
 */
package co.lorretia.note.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.activity.SplashActivity;
import co.lorretia.note.activity.WelcomeActivity;

import com.bvblogic.nimbusnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app starts as Android starts it: App from the manifest, then the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void firstStartShowsWelcomeSlidesThenTheStartupChoices() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class the manifest declares, so this checks that the
        // manifest names App.
        assertTrue(app instanceof App);

        // getLaunchIntentForPackage resolves the manifest's launcher activity and returns null
        // when none is declared.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        // On a first start, SplashActivity forwards to StartupActivity, and that in turn forwards
        // to WelcomeActivity.
        Intent next = follow(launcher);
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        next = follow(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // Pressing start on the welcome screen leads back to StartupActivity, which this time is
        // built and kept so its buttons can be read.
        welcome.findViewById(R.id.btn_start).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());

        Activity startup = Robolectric.buildActivity(StartupActivity.class, next).setup().get();
        // Anything posted to the main looper during setup runs before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected labels are English literals, so this test relies on the default string
        // resources.
        assertEquals("Sign in", ((Button) startup.findViewById(R.id.btnSignIn)).getText().toString());
        assertEquals("Create an account", ((Button) startup.findViewById(R.id.btnSignUp)).getText().toString());
        assertEquals("Use without an account", ((Button) startup.findViewById(R.id.btnOfflineAccount)).getText().toString());
    }

    @Test
    public void afterTheOfflineChoiceANewStartOpensTheNotes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent startupIntent = follow(launcher);
        // The same two hops as the first test lead to the welcome screen, whose start button then
        // opens StartupActivity.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, follow(startupIntent)).setup().get();
        welcome.findViewById(R.id.btn_start).performClick();

        Activity startup = Robolectric.buildActivity(StartupActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The offline button's navigation arrives later through the main looper, so awaitStarted
        // polls for it instead of reading the shadow once.
        startup.findViewById(R.id.btnOfflineAccount).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(startup).getComponent().getClassName());

        // The same launcher intent is started again: after the offline choice, SplashActivity goes
        // straight to MainActivity.
        Intent next = follow(launcher);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void welcomeSlidesComeBackAfterTheProcessWasKilled() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent welcomeIntent = follow(follow(launcher));
        ActivityController<WelcomeActivity> first = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup();
        Bundle saved = new Bundle();
        // Saving state and then pausing and stopping follows the order Android uses when an
        // activity goes to the background before its process is killed.
        first.saveInstanceState(saved).pause().stop();

        // A new instance gets the same intent plus the saved Bundle, as it would after the process
        // was killed; its start button must still reach StartupActivity.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.btn_start).performClick();
        assertEquals(StartupActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Starts the activity of the intent and returns the intent it starts in turn.
     */
    private static Intent follow(Intent intent) {
        // setup() drives the activity through create, start and resume, and idling the looper runs
        // any navigation it posted.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent can be read only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started from " + activity.getClass().getName(), next);
        return next;
    }

    /**
     * The offline account is set up off the main thread; its result comes back through the main
     * looper.
     */
    private static Intent awaitStarted(Activity activity) {
        // Up to 100 rounds of draining the looper and sleeping 50 ms, which gives the background
        // work about 5 seconds of real time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("nothing started from " + activity.getClass().getName());
    }

    /**
     * Resolves the intent's component class by name so Robolectric can build it; a missing class
     * fails the test. Because of erasure the cast is not checked, so a class that is not an
     * activity only fails later, when it is built.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
