package co.lorretia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: App from the manifest, the launcher intent, and every activity that starts
 * from there, until one stays. The screen it shows is saved as a PNG and its name printed.
 *
 * mvn -B -pl app test -Dtest=StartApp [-Dstart.steps=btn_start,btnOfflineAccount,relaunch]
 *
 * start.steps lists what the user does on the screens shown, in turn: a view id name is a tap on
 * that view (a tap that closes the screen shows the one under it again), "relaunch" starts the app
 * again from the launcher. start.screen names the PNG (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    /** Every activity started, in order: the screens under the one shown. */
    private static final List<Activity> started = new ArrayList<>();

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = follow(launcher);

        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("relaunch")) {
                shown = follow(launcher);
                continue;
            }
            int id = app.getResources().getIdentifier(step, "id", app.getPackageName());
            View view = shown.findViewById(id);
            if (view == null) {
                throw new IllegalArgumentException("no view " + step + " on " + shown.getClass().getName());
            }
            view.performClick();
            Intent next = awaitStarted();
            if (next != null) {
                shown = follow(next);
            } else if (shown.isFinishing()) {
                shown = under();
            }
        }

        File png = new File(System.getProperty("start.screen", "target/screen.png"));
        save(shown, png);
        System.out.println("Shown: " + shown.getClass().getName() + " -> " + png.getAbsolutePath());
    }

    /**
     * Starts the intent's activity and then whatever it starts in turn; returns the one that stays.
     */
    private static Activity follow(Intent intent) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        started.add(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextStarted();
        return next == null ? activity : follow(next);
    }

    /**
     * The latest started activity that is still open: what shows once the one above it finished.
     */
    private static Activity under() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) {
                return started.get(i);
            }
        }
        throw new IllegalStateException("every activity finished");
    }

    /**
     * Waits a little for work done off the main thread to start an activity.
     */
    private static Intent awaitStarted() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextStarted();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /**
     * The latest activity start, with any earlier ones dropped.
     */
    private static Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop older starts
        }
        return next;
    }

    private static void save(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
