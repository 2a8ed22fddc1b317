/*
 * Robolectric tests of the app passcode lock, run through the real screens. Settings rows start
 * the set, change and check screens, the splash screen asks for the passcode on start, and
 * MainActivity asks again on a return from the background. Robolectric only records activities
 * that are started, so open builds each recorded intent's activity, and returnResult hands the
 * result back to the screen that started it. Each test begins offline, with the lock needing
 * verification and the app not locked by passcode. Tests that begin inside the app use
 * unlockedWithPasscode so that no lock screen comes first.
 */
package co.lorretia.note.fragment.protection;

import static co.lorretia.note.fragment.settings.SettingsScreens.LOCK_KEYS;
import static co.lorretia.note.fragment.settings.SettingsScreens.SET_KEYS;
import static co.lorretia.note.fragment.settings.SettingsScreens.done;
import static co.lorretia.note.fragment.settings.SettingsScreens.idle;
import static co.lorretia.note.fragment.settings.SettingsScreens.list;
import static co.lorretia.note.fragment.settings.SettingsScreens.panel1;
import static co.lorretia.note.fragment.settings.SettingsScreens.returnResult;
import static co.lorretia.note.fragment.settings.SettingsScreens.row;
import static co.lorretia.note.fragment.settings.SettingsScreens.tap;
import static co.lorretia.note.fragment.settings.SettingsScreens.tapRow;
import static co.lorretia.note.fragment.settings.SettingsScreens.tapSettingRow;
import static co.lorretia.note.fragment.settings.SettingsScreens.toggleSwitch;
import static co.lorretia.note.fragment.settings.SettingsScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.lorretia.core.base.ui.activity.PasswordActivity;
import co.lorretia.core.base.ui.fragment.protection.enter_passu441ode.EnterPasscodeFragment;
import co.lorretia.core.utils.BHAppConf;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;
import co.lorretia.note.activity.GeneralSettingsActivity;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.activity.SplashActivity;
import co.lorretia.note.app.App;
import co.lorretia.note.fragment.settings.SettingsScreens;

import com.bvblogic.nimbusnote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;

/**
 * App lock: a passcode set in settings, asked for on the next start and on a return from the
 * background, a wrong code refused and the right one opening the app, the passcode changed and
 * removed in settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    @Before
    public void setUp() {
        SettingsScreens.startOffline();
        // The lock state a new process starts with (static, so kept between the tests of a class).
        App.setNeedVerifyProtection(true);
        // Cleared together with the flag above, so a lock left by an earlier test does not carry
        // over.
        AppProtectionUtilsCompat.setLockedByPasscode(false);
    }

    @After
    public void tearDown() {
        // RxJavaPlugins state is static as well; resetting it keeps hooks set during one test out
        // of the next.
        RxJavaPlugins.reset();
    }

    /** A passcode set earlier, and the app unlocked as the lock screen's result leaves it. */
    private static void unlockedWithPasscode(String passcode) {
        // Stores the passcode directly, without the set screen that the first test covers.
        AppProtectionUtilsCompat.createPasscode(passcode);
        App.setNeedVerifyProtection(false);
    }

    private static ActivityController<GeneralSettingsActivity> settings() {
        // setup runs create, start and resume, and idle drains the main looper so the settings
        // list is filled before any row is tapped.
        ActivityController<GeneralSettingsActivity> settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup();
        idle();
        return settings;
    }

    /** Starts the activity this intent names, as the system does for the app's startActivity. */
    @SuppressWarnings("unchecked")
    private static <A extends Activity> ActivityController<A> open(Intent intent) {
        // Fails with a clear message when the expected screen never started, instead of a
        // NullPointerException on getComponent.
        assertNotNull("no screen was started", intent);
        try {
            // The class comes from the intent, so the caller's type parameter is not checked here;
            // a mismatch shows up only where the result is used.
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            // Wrapped in AssertionError so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void close(ActivityController<?> screen) {
        // Runs the rest of the lifecycle so the screen's pause, stop and destroy code runs, as
        // when the user leaves it.
        screen.pause().stop().destroy();
        idle();
    }

    @Test
    public void aPasscodeSetInSettingsProtectsTheApp() {
        ActivityController<GeneralSettingsActivity> settings = settings();
        // Row 5 offers to set a passcode while none exists; once one is set, the passcode row is
        // 30, as the last assertion checks.
        tapRow(list(panel1(settings.get())), 5);
        Intent request = shadowOf(settings.get()).getNextStartedActivity();
        ActivityController<Activity> set = open(request);

        type(set.get(), SET_KEYS, "1234");
        done(set.get().findViewById(R.id.toolbar1));
        // The set screen's result goes back to settings under the request intent settings made.
        returnResult(settings.get(), request, set.get());

        assertEquals(Activity.RESULT_OK, shadowOf(set.get()).getResultCode());
        // Compared in encrypted form, because the stored value is what getEncryptedPassword makes
        // of the code.
        assertEquals(BHAppConf.get().getEncryptedPassword("1234"), BHAppConf.get().getCurrentEncryptedAppProtectPassword());
        assertNotNull("the passcode row shows the passcode as set", row(list(panel1(settings.get())), 30));
    }

    @Test
    public void theNextStartAsksForThePasscodeAndOnlyTheRightOneOpensTheApp() {
        AppProtectionUtilsCompat.createPasscode("1234");

        // The launcher intent is the one the system starts the app with; the controller type
        // expects it to name SplashActivity.
        ActivityController<SplashActivity> splash = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Intent ask = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), ask.getComponent().getClassName());
        // The splash must start only the passcode screen; another started activity here would mean
        // the app opened without the code.
        assertNull("nothing opens before the passcode", shadowOf(splash.get()).getNextStartedActivity());

        // Paused while the lock is up and resumed after its result is returned, the order a real
        // return follows.
        splash.pause();
        ActivityController<Activity> lock = open(ask);
        type(lock.get(), LOCK_KEYS, "0000");
        // A refusal shows as the lock staying open for another try.
        assertFalse("a wrong passcode is refused", lock.get().isFinishing());
        type(lock.get(), LOCK_KEYS, "1234");
        // The lock finishes before the splash gets its result and resumes.
        close(lock);
        returnResult(splash.get(), ask, lock.get());
        splash.resume();
        idle();

        // Only after the right code and the returned result does the splash start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKeyTappedTooManyOnAWrongPasscodeLeavesTheNextEntryAlone() {
        AppProtectionUtilsCompat.createPasscode("1234");
        ActivityController<PasswordActivity> lock = Robolectric.buildActivity(PasswordActivity.class,
                PasswordActivity.getStartIntent(RuntimeEnvironment.getApplication(), EnterPasscodeFragment.class, false)).setup();
        idle();

        // A wrong passcode with one key too many (tapped just before the four are checked,
        // half a second after the fourth), then, once it is refused, the right one.
        tap(lock.get(), LOCK_KEYS, "0000");
        // Moves looper time to 480 ms after the fourth key, so the extra key lands before the
        // check due at 500 ms.
        idleMillis(480);
        tap(lock.get(), LOCK_KEYS, "0");
        // 20 ms more reaches 500 ms, when the four wrong digits are checked; the next taps come
        // after the refusal.
        idleMillis(20);
        tap(lock.get(), LOCK_KEYS, "123");
        idleMillis(300);
        tap(lock.get(), LOCK_KEYS, "4");
        // One second of looper time is enough for the fourth right digit to be checked and the
        // lock to finish.
        idleMillis(1000);

        // Fails if the extra "0" had been kept as the first digit of the next entry, because that
        // entry would then read 0123 and be refused.
        assertTrue("the right passcode opens the app", lock.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock.get()).getResultCode());
    }

    private static void idleMillis(int millis) {
        // idleFor moves the main looper's clock forward and runs the tasks due in that time, which
        // is how the gaps between taps are made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aReturnFromTheBackgroundAfterTheLockTimeoutAsksForThePasscode() {
        unlockedWithPasscode("1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), false)).setup();
        idle();
        // asksForPasscode also removes the started intents it reads, so each later check sees only
        // what the latest return started.
        assertFalse(asksForPasscode(main.get()));

        // Back within the timeout (five minutes unless changed): no passcode.
        backFromTheBackground(main);
        assertFalse(asksForPasscode(main.get()));

        // With the timeout chosen in protection settings as "immediately", any return asks.
        AppProtectionUtilsCompat.setPasswordLockTimeoutByIndex(AppProtectionUtilsCompat.LOCK_TIMEOUT.IMMEDIATELY.getIndex());
        backFromTheBackground(main);
        assertTrue(asksForPasscode(main.get()));
    }

    /** The app's only screen goes to the background, and comes back once the clock has moved on. */
    private static void backFromTheBackground(ActivityController<?> screen) {
        // Pause and stop without destroy stand for going to the background; restart and resume
        // below bring back the same instance.
        screen.pause().stop();
        idle();
        long away = System.currentTimeMillis();
        // Busy-waits until the clock is at least 2 ms past the moment of leaving, so the time away
        // is never zero.
        while (System.currentTimeMillis() <= away + 1) {
            Thread.yield();
        }
        screen.restart().resume();
        idle();
    }

    /** Whether the screens this one started since the last look include the passcode lock. */
    private static boolean asksForPasscode(Activity activity) {
        boolean asked = false;
        // Reads and removes recorded intents until none are left; |= stays true once any of them
        // has named PasswordActivity.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            asked |= PasswordActivity.class.getName().equals(started.getComponent().getClassName());
        }
        return asked;
    }

    @Test
    public void thePasscodeIsChangedInProtectionSettings() {
        unlockedWithPasscode("1234");
        ActivityController<GeneralSettingsActivity> settings = settings();
        // Row 30, the passcode row once a passcode is set, opens protection settings; row 102
        // there starts the change.
        tapRow(list(panel1(settings.get())), 30);
        Fragment protection = protectionScreen(settings.get());
        tapSettingRow(list(protection), 102);

        // The new-passcode screen asks for the current passcode first.
        Intent changeRequest = shadowOf(settings.get()).getNextStartedActivity();
        ActivityController<FragmentActivity> change = open(changeRequest);
        // The change screen starts the check screen as it opens, so the check's intent can be read
        // right after open returns.
        Intent checkRequest = shadowOf(change.get()).getNextStartedActivity();
        ActivityController<Activity> check = open(checkRequest);
        type(check.get(), LOCK_KEYS, "1234");
        close(check);
        // The check's result has to reach the change screen before the new code is typed.
        returnResult(change.get(), checkRequest, check.get());

        type(change.get(), LOCK_KEYS, "5678");
        // The change screen's toolbar is toolbar_, not the set screen's toolbar1.
        done(change.get().findViewById(R.id.toolbar_));

        assertEquals(Activity.RESULT_OK, shadowOf(change.get()).getResultCode());
        assertEquals(BHAppConf.get().getEncryptedPassword("5678"), BHAppConf.get().getCurrentEncryptedAppProtectPassword());
    }

    private static Fragment protectionScreen(FragmentActivity activity) {
        // Searches only the fragments added at this moment, and returns the first
        // ProtectionFragment it finds.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProtectionFragment) {
                return fragment;
            }
        }
        throw new AssertionError("protection settings not shown");
    }

    @Test
    public void thePasscodeIsRemovedWithTheSettingsSwitchAfterItIsEntered() {
        unlockedWithPasscode("1234");
        ActivityController<GeneralSettingsActivity> settings = settings();
        // Turning off the switch does not remove the passcode at once: it starts a screen asking
        // for the current code.
        toggleSwitch(list(panel1(settings.get())), 30);

        Intent request = shadowOf(settings.get()).getNextStartedActivity();
        ActivityController<Activity> check = open(request);
        // This check is typed with SET_KEYS, unlike the lock screens above, which use LOCK_KEYS.
        type(check.get(), SET_KEYS, "1234");
        close(check);
        returnResult(settings.get(), request, check.get());

        // The passcode is gone only after the right code's result has reached settings.
        assertFalse(AppProtectionUtilsCompat.isAppProtectedByPasscode());
        assertNotNull("the passcode row offers to set one again", row(list(panel1(settings.get())), 5));
    }
}
