/*
 * One Robolectric test of the upgrade screen for a freshly signed-up account. The service is
 * started once for the class, and before each test the app starts and signs up. The test then
 * opens PurchaseActivity, waits for its offers and taps the monthly buy button. It checks that
 * nothing is started, that the screen stays open, and that neither premium nor BCR is unlocked.
 */
package co.lorretia.note.fragment.purchase;

import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.nimbusnote.activities.PurchaseActivity;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;
import co.lorretia.note.app.WorkSpaceManager;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Upgrade to Pro, for a signed-in account: the offers are listed; Google Play's billing is not on
 * this device, so a purchase ends unpaid and premium stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @BeforeClass
    public static void startService() throws Exception {
        WorkSpaceTestSupport.startService();
    }

    @Before
    public void signIn() {
        WorkSpaceTestSupport.startApp();
        WorkSpaceTestSupport.signUp();
    }

    @Test
    public void theOffersAreListedAndAPurchaseEndsUnpaid() {
        Activity purchase = Robolectric.buildActivity(PurchaseActivity.class,
                PurchaseActivity.Companion.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView offers = purchase.findViewById(R.id.recyclerView);
        // The offers load asynchronously, so waitUntil polls until the list holds exactly nine.
        waitUntil("the offers", () -> offers.getAdapter().getItemCount() == 9);

        purchase.findViewById(R.id.ll_buy_month_account).performClick();
        // idle runs whatever the click queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // No activity was started, so the tap opened no purchase flow.
        assertNull(shadowOf(purchase).getNextStartedActivity());
        assertFalse(purchase.isFinishing());
        assertFalse(NimbusSDK.getAccountManager().isPremiumActive());
        assertFalse(WorkSpaceManager.canUseBCR());
    }
}
