/*
 * Stores the passcode 1234 before each test, types digits on PasswordActivity's passcode screen by
 * tapping its keypad, and checks how the screen ends. The stored code closes the screen with
 * RESULT_OK and the stored encrypted passcode as an extra. Any other code leaves the screen open
 * and cancelled. Rx new-thread work is moved onto the trampoline for each test and reset
 * afterwards.
 */
package co.lorretia.core.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import co.lorretia.core.R;
import co.lorretia.core.base.ui.fragment.protection.enter_passu441ode.EnterPasscodeFragment;
import co.lorretia.core.base.ui.fragment.protection.enter_passu441ode.EnterPasscodeView;
import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.BHAppConf;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * App lock: the passcode screen in the core one-panel activity accepts the stored passcode and
 * refuses another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordActivityTest {

    @Before
    public void setUp() {
        // Work scheduled on the new-thread scheduler now runs on the calling thread, so none is
        // left running in the background when the asserts run.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        AccountCompat.setContext(app);
        BHAppConf.init(app, null);
        AppProtectionUtilsCompat.createPasscode("1234");
    }

    @After
    public void tearDown() {
        // Without this reset, the trampoline replacement would carry into later tests in the same
        // process.
        RxJavaPlugins.reset();
    }

    private Activity enter(String digits) {
        Intent intent = PasswordActivity.getStartIntent(RuntimeEnvironment.getApplication(), EnterPasscodeFragment.class);
        ActivityController<PasswordActivity> controller = Robolectric.buildActivity(PasswordActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        // Indexed by digit value: '7' - '0' is 7, so the character '7' taps btn7_access_dialog.
        // Any character outside 0 to 9 indexes outside the array and throws.
        int[] keys = {R.id.btn0_access_dialog, R.id.btn1_access_dialog, R.id.btn2_access_dialog, R.id.btn3_access_dialog,
                R.id.btn4_access_dialog, R.id.btn5_access_dialog, R.id.btn6_access_dialog, R.id.btn7_access_dialog,
                R.id.btn8_access_dialog, R.id.btn9_access_dialog};
        for (char digit : digits.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further second of looper time lets delayed work that follows the last key run, such as
        // closing the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void storedPasscodeUnlocksWithTheEncryptedPasscode() {
        Activity activity = enter("1234");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(BHAppConf.get().getCurrentEncryptedAppProtectPassword(),
                shadowOf(activity).getResultIntent().getStringExtra(EnterPasscodeView.EXTRA_ENCRYPTED_PASSWORD));
    }

    @Test
    public void otherPasscodeKeepsTheScreenLocked() {
        Activity activity = enter("4321");

        assertFalse(activity.isFinishing());
        // An activity's result code starts as RESULT_CANCELED, so this holds as long as a wrong
        // code sets no other result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
