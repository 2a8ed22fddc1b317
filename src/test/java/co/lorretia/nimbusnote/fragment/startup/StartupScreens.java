package co.lorretia.nimbusnote.fragment.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;
import co.lorretia.note.utils.sync.SyncTestSupport;
import co.lorretia.note.activity.SplashActivity;
import co.lorretia.note.activity.WelcomeActivity;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.service.NimbusSyncService;
import co.lorretia.note.utils.permission.PERMISSION;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A new user's way to the startup screen, and what the sign-in tests type, tap and wait for there.
 */
final class StartupScreens {

    static final String PASSWORD = "secret-pass1";

    private static final List<ActivityController<? extends Activity>> RUNNING = new ArrayList<>();

    private StartupScreens() {
    }

    /**
     * What a new process of the app starts from: Robolectric gives each test a fresh application
     * and preferences, but keeps the statics the app caches them in.
     */
    static void newProcess() throws ReflectiveOperationException {
        SyncTestSupport.newProcess();
        allowPermissions();
    }

    static String newEmail() {
        return "auth-" + UUID.randomUUID() + "@example.com";
    }

    /** Launcher → splash → (first start) welcome slides → the startup screen's three choices. */
    static StartupActivity openStartup() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(SplashActivity.class, launcher);
        Intent next = awaitStarted(splash, StartupActivity.class);
        StartupActivity startup = start(StartupActivity.class, next);
        Intent welcome = shadowOf(startup).getNextStartedActivity();
        if (welcome != null) {
            // The first start shows the welcome slides, whose button comes back here.
            assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
            Activity slides = start(WelcomeActivity.class, welcome);
            slides.findViewById(R.id.btn_start).performClick();
            next = awaitStarted(slides, StartupActivity.class);
            startup = start(StartupActivity.class, next);
        }
        closeFinished();
        return startup;
    }

    /**
     * Starts the activity as Android does; the ones it leaves behind are destroyed by
     * closeFinished, as Android destroys a finished activity (and so it leaves the event bus).
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        RUNNING.add(controller);
        idle();
        return controller.get();
    }

    static void closeFinished() {
        idle();
        for (Iterator<ActivityController<? extends Activity>> it = RUNNING.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /** Ends every activity the test started, and whatever start requests it left unread. */
    static void closeAll() {
        for (ActivityController<? extends Activity> controller : RUNNING) {
            awaitSnackbarGone(controller.get());
            controller.pause().stop().destroy();
        }
        RUNNING.clear();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Runs the first sync that the notes list asked Android to start, to its end. */
    static void runFirstSync() {
        Intent sync = await("the first sync to be started", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return next == null || next.getComponent().getClassName().equals(NimbusSyncService.class.getName()) ? next : null;
        });
        Robolectric.buildService(NimbusSyncService.class, sync).create().startCommand(0, 1);
        WorkSpaceTestSupport.waitUntil("the first sync to store the account's workspace and end",
                () -> DaoProvider.getWorkSpaceDao().getCurrent() != null && App.getRunningSyncType() == App.SYNC_TYPES.NONE);
    }

    /** The user allows what the sign-in screen asks for before it signs in. */
    static void allowPermissions() {
        for (PERMISSION permission : new PERMISSION[]{PERMISSION.LOCATION, PERMISSION.READ_PHONE_NUMBER, PERMISSION.EXTERNAL_STORAGE}) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.getPermissions());
        }
    }

    /** The view of the screen shown in the startup screen's second panel (sign in, sign up, forgot password). */
    static View panel2(StartupActivity startup) {
        idle();
        assertNotNull("no second panel", startup.getPanel2());
        return startup.getPanel2().requireView();
    }

    static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the activity has started one of the given class (work runs on
     * other threads); what it starts beside it (the notes list's tutorial overlay) is passed over.
     */
    static Intent awaitStarted(Activity activity, Class<? extends Activity> expected) {
        return await(expected.getSimpleName() + " started from " + activity.getClass().getSimpleName(), () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next == null || next.getComponent().getClassName().equals(expected.getName()) ? next : null;
        });
    }

    /** The text of the snackbar the activity shows. */
    static String awaitSnackbar(Activity activity) {
        return await("a snackbar", () -> {
            TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
            return text == null ? null : text.getText().toString();
        });
    }

    /**
     * Runs the clock on until the activity's snackbar has timed out and hidden. Material queues a
     * new snackbar behind the one showing and holds it only weakly there, so a garbage collection
     * while the first hides can drop the second.
     */
    static void awaitSnackbarGone(Activity activity) {
        WorkSpaceTestSupport.waitUntil("the snackbar to hide", () ->
                find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text) == null);
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T await(String what, Supplier<T> value) {
        T[] found = (T[]) new Object[1];
        WorkSpaceTestSupport.waitUntil(what, () -> (found[0] = value.get()) != null);
        return found[0];
    }
}
