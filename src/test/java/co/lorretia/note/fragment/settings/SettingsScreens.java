/*
 * Static helpers shared by the settings tests. startOffline prepares the app on the offline
 * account. The row helpers find a row by its item id, scroll to it and lay the list out at
 * 1080×1920 so its holder exists before clicking. Every click helper runs the main looper
 * afterwards, so each call returns once the screen has reacted.
 */
package co.lorretia.note.fragment.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.adapter.settings.SettingsListAdapter;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.utils.AppConf;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * What the settings tests share: the offline account the startup screen sets up, and taps on
 * settings rows by their ids.
 */
public final class SettingsScreens {

    private SettingsScreens() {
    }

    /** The keypads: the settings screens' and the lock screen's. */
    public static final int[] SET_KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
            R.id.btn7, R.id.btn8, R.id.btn9};
    /**
     * Both arrays are indexed by digit: keys[d] is the button for digit d. tap relies on that
     * order.
     */
    public static final int[] LOCK_KEYS = {R.id.btn0_access_dialog, R.id.btn1_access_dialog, R.id.btn2_access_dialog,
            R.id.btn3_access_dialog, R.id.btn4_access_dialog, R.id.btn5_access_dialog, R.id.btn6_access_dialog,
            R.id.btn7_access_dialog, R.id.btn8_access_dialog, R.id.btn9_access_dialog};

    /** App.onCreate's setup, then the startup screen's "use without an account". */
    public static void startOffline() {
        // Work sent to newThread now runs at once on the calling thread. The handler stays until
        // RxJavaPlugins.reset, which SettingsTest calls in tearDown.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        android.content.Context context = RuntimeEnvironment.getApplication();
        WorkSpaceManager.clearCache();
        // Each setup step that needs the application context runs before NimbusSDK.setup, and the
        // SDK is set up before its account manager is used.
        AppConf.init(context);
        AccountCompat.setContext(context);
        Realm.init(context);
        NimbusSDK.setup(context);
        // Logging out comes before the database is initialised and the offline account is enabled,
        // so the test begins on the offline account.
        NimbusSDK.getAccountManager().logout();
        App.initializeDB(context);
        NimbusSDK.getAccountManager().enableOfflineAccount();
        WorkSpaceManager.enableOffLineAccount();
        DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
    }

    public static void idle() {
        // Runs only the main-looper tasks due now. Delayed tasks stay queued, unlike with idleFor
        // in type.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the fragment shown in panel 1 (or the given one). */
    public static RecyclerView list(Fragment fragment) {
        View view = fragment.getView();
        // Fails with a plain assertion if the fragment has no view yet, for example before its
        // transaction has run.
        assertNotNull(view);
        return view.findViewById(R.id.recyclerView);
    }

    /** Taps the row with this id in a settings list. */
    public static void tapRow(RecyclerView recyclerView, int id) {
        // Clicks the whole row view, then lets the resulting screen change run.
        holder(recyclerView, id).itemView.performClick();
        idle();
    }

    /** Flips the switch of the row with this id in a settings list. */
    public static void toggleSwitch(RecyclerView recyclerView, int id) {
        // Clicks only the switch_view inside the row, rather than the row itself.
        holder(recyclerView, id).itemView.findViewById(R.id.switch_view).performClick();
        idle();
    }

    /**
     * Uses the first item whose id matches. The holder for a position exists only after the list
     * has been measured and laid out following the scroll, so both happen before the lookup. An id
     * with no item throws AssertionError.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView recyclerView, int id) {
        List<CommonListItem> items = ((CommonListAdapter) recyclerView.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                recyclerView.scrollToPosition(i);
                recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                recyclerView.layout(0, 0, 1080, 1920);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                assertNotNull("row " + id + " not laid out", holder);
                return holder;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** Taps the row with this id in a list of SettingListItem rows (sync, passcode screens). */
    public static void tapSettingRow(RecyclerView recyclerView, int id) {
        // Works like holder plus a click, for lists backed by SettingsListAdapter. The click lands
        // on the row's ll_container view.
        SettingsListAdapter adapter = (SettingsListAdapter) recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getId() == id) {
                recyclerView.scrollToPosition(i);
                recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                recyclerView.layout(0, 0, 1080, 1920);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                assertNotNull("row " + id + " not laid out", holder);
                holder.itemView.findViewById(R.id.ll_container).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /**
     * Reads the item straight from the adapter, so no layout is needed. Returns null when no row
     * has the id.
     */
    public static SettingListItem settingRow(RecyclerView recyclerView, int id) {
        SettingsListAdapter adapter = (SettingsListAdapter) recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getId() == id) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    /**
     * Returns the first CommonListItem with the id, or null. The list is not laid out.
     */
    public static CommonListItem row(RecyclerView recyclerView, int id) {
        for (CommonListItem item : ((CommonListAdapter) recyclerView.getAdapter()).getItems()) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public static Fragment panel1(FragmentActivity activity) {
        // Idles first so any pending fragment transaction has committed. The lookup can still
        // return null if no fragment has the tag "PANEL_1".
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("PANEL_1");
    }

    /**
     * Lets real background threads progress: it idles the main looper, then sleeps 20 ms,
     * repeating. A total of 50 ms gives three rounds (at 0, 20 and 40), and a zero total gives
     * none.
     */
    public static void await(Duration total) {
        for (long waited = 0; waited < total.toMillis(); waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types on a keypad, then lets the screen's delayed checks run. */
    public static void type(Activity screen, int[] keys, String digits) {
        tap(screen, keys, digits);
        // Moves the main looper's clock on by one second and runs the tasks due by then, such as
        // checks the screen posts with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types on a keypad without waiting for the screen's delayed checks. */
    public static void tap(Activity screen, int[] keys, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '7' into index 7, selecting keys[7]. A character outside 0–9 falls
            // outside the array and throws.
            screen.findViewById(keys[digit - '0']).performClick();
            idle();
        }
    }

    /** The set screen's done: its toolbar's navigation icon once four digits are in. */
    public static void done(View toolbarLayout) {
        // Clicks the first ImageButton child of the toolbar, which is where Toolbar places its
        // navigation icon. A toolbar without one throws AssertionError.
        Toolbar toolbar = toolbarLayout.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no done icon");
    }

    /** Hands a finished screen's result to the screen that started it. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        // The finished screen must already be finishing. Its result code and intent are then
        // delivered to the caller against the original request intent.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }
}
