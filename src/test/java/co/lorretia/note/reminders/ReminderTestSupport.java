package co.lorretia.note.reminders;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.AppConf;

import co.lorretia.core.application.BaseBHApplication;
import co.lorretia.core.utils.BHAppConf;

import com.norneno.nimbussdk.app.NativeLibrariesManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.realm.Realm;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Starts the database with the offline account as App.onCreate and the startup screen do, writes
 * a note as the editor does, opens screens in the one-panel activity, and delivers what the system
 * would: a fired alarm's broadcast.
 */
public final class ReminderTestSupport {

    private ReminderTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The database of the offline account, with one saved text note; returns its global id. */
    public static String startWithNote(String title) {
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Context context = app();
        WorkSpaceManager.clearCache();
        BHAppConf.init(context, null);
        AppConf.init(context);
        AccountCompat.setContext(context);
        Realm.init(context);
        NativeLibrariesManager.loadNativeLibraries();
        // What BaseBHApplication.onCreate keeps: App.resources() reads the app's strings through it.
        ReflectionHelpers.setStaticField(BaseBHApplication.class, "baseBHContext", context);
        NimbusSDK.setup(context);
        NimbusSDK.getAccountManager().logout();
        App.initializeDB(context);
        NimbusSDK.getAccountManager().enableOfflineAccount();
        WorkSpaceManager.enableOffLineAccount();
        DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
        return newNote(title);
    }

    /**
     * What App.onCreate starts a few seconds after launch: the reminders daemon, which also gives
     * the geofencing manager its context. The device knows where it is: at latitude, longitude.
     */
    public static void startRemindersAt(double latitude, double longitude) {
        android.location.LocationManager locationManager =
                (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
        co.lorretia.note.utils.reminders.daemon.RemindersDaemon.INSTANCE
                .startAllReminders(co.lorretia.note.utils.reminders.daemon.common.StartMode.START).blockingAwait();
        idle();
    }

    /** The menu of the screen's toolbar, where its buttons are. */
    public static android.view.Menu toolbarMenu(FragmentActivity activity) {
        return ((co.lorretia.core.interaction.ActualToolbarsInteraction) activity)
                .getActualToolbarsByPanelMode(co.lorretia.core.interaction.RxPanelHelper.MODE.STANDALONE)[0]
                .getToolbar().getMenu();
    }

    /** A long press on the newest map at position, as a finger would make it. */
    public static void longPressMap(com.google.android.gms.maps.model.LatLng position) {
        java.util.List<com.google.android.gms.maps.internal.CreatorImpl.MapState> maps = com.google.android.gms.maps.internal.CreatorImpl.MAPS;
        Object listener = maps.get(maps.size() - 1).listeners.get("setOnMapLongClickListener");
        for (java.lang.reflect.Method method : listener.getClass().getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == com.google.android.gms.maps.model.LatLng.class) {
                try {
                    method.setAccessible(true);
                    method.invoke(listener, position);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        idle();
    }

    /** Lays out a list as the screen would draw it. */
    public static void layout(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    public static String newNote(String title) {
        NoteObjDao notes = DaoProvider.getNoteObjDao();
        NoteObj note = notes.createTempTextNote("default", null);
        notes.updateNoteFromNotesListI(note);
        notes.updateNoteFromEditor(note.getGlobalId(), title, title, "<div>" + title + "</div>", 0, false, true, true, () -> null);
        return note.getGlobalId();
    }

    public static NoteObj note(String globalId) {
        return DaoProvider.getNoteObjDao().getUserModel(globalId);
    }

    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a while of real and looper time, for work that waits on a timer. */
    public static void idleFor(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The user allows, in the system's dialog, all that the screen asks for, which holds permissions. */
    public static void allow(android.app.Activity screen, String... permissions) {
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        org.junit.Assert.assertTrue(java.util.Arrays.asList(names).containsAll(java.util.Arrays.asList(permissions)));
        shadowOf(app()).grantPermissions(names);
        shadowOf(screen).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length])); // each PERMISSION_GRANTED (0)
        idle();
    }

    /** Opens intent's screen in the one-panel activity and returns its fragment. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F open(Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(OnePanelActivity.class, intent).setup().get();
        idle();
        return (F) activity.getSupportFragmentManager().findFragmentByTag("panel1");
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    public static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Hands a broadcast to the receiver its intent names, as the system does with a fired alarm. */
    public static void deliver(Intent broadcast) {
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName())
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app(), broadcast);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The note id that an "open note" intent carries, or null. */
    public static boolean carries(Intent intent, String value) {
        for (String key : intent.getExtras().keySet()) {
            if (value.equals(String.valueOf(intent.getExtras().get(key)))) {
                return true;
            }
        }
        return false;
    }
}
