/*
 * Application class that wires up process-wide singletons when the process starts, reacts to the
 * app moving between foreground and background, and keeps static flags shared across the app
 * (running sync type, lock verification, start markers, first sync). Other code changes these
 * flags through static setters. onCreate must set context before the singletons that receive it
 * are initialized. When the main screen first starts, onUiStarted runs one-time work (free space
 * check, cache cleanup) and then refreshes profiler metadata on every call.
 */
package co.lorretia.note.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import co.lorretia.core.base.ui.activity.PasswordActivity;
import co.lorretia.camera.ui.utils.CameraAppConf;
import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.BHAppConf;
import co.lorretia.core.utils.FileUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.fragment.collaborate.managers.AssetsInjectionCache;
import co.lorretia.nimbusnote.managers.LogOverlayService;
import co.lorretia.nimbusnote.fragment.collaborate.utils.UploadProgressNotificationManager;
import co.lorretia.nimbusnote.utils.PreferenceMigrationManager;
import co.lorretia.nimbusnote.utils.WebViewStaticInstance;
import co.lorretia.nimbusnote.utils.rx_picker.RxDownloadFile;
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.db.DbVersionControlManager;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.dialog.FullLimitDialog;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.Utils;
import co.lorretia.note.utils.geofence.GeoLocationClient;
import co.lorretia.note.utils.reminders.daemon.RemindersDaemon;
import co.lorretia.note.utils.reminders.daemon.common.StartMode;
import co.lorretia.note.utils.sync.SyncScheduler;

import com.lorretia.profiler.Profiler;
import com.norneno.nimbus_image_viewer.RxNimbusImageViewerContextWrapper;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.taldevo.image_picker.NimbusImagePickerContextWrapper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class App extends AppLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Application context for static access. It is set in onCreate and again by initializeDB, and
     * read by getGlobalAppContext and clearDbCache.
     */
    public static Context context;
    /**
     * Starts true, so the first launch checks protection. It is set back to true each time the app
     * goes to the background.
     */
    private static boolean needVerifyProtection = true;
    private static boolean wasStarted = false;
    /**
     * Guards onUiStarted so its space check and cache cleanup run only while this is false. It is
     * cleared only by setIsActivityStart(activity, false).
     */
    private static boolean isActivityStart = false;

    /**
     * The kind of sync that is running, NONE when none is.
     */
    public enum SYNC_TYPES {
        NONE,
        HEADER,
        FULL
    }

    /**
     * Written only through setRunningSyncType and starts as NONE, so it reflects whatever the sync
     * code last reported.
     */
    private static SYNC_TYPES runningSyncType = SYNC_TYPES.NONE;
    /**
     * Set when a sync stops on an error; every new sync request clears it.
     */
    public static boolean wasSyncInterrupted = false;
    private static boolean isFirstSync = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because every init call below receives or reads this context.
        context = getApplicationContext();

        // Init the shared WebView instance
        WebViewStaticInstance.INSTANCE.init(context);
        // Create instance for profiler
        Profiler.Companion.getInstance().init(context);
        // Init app config manager
        AppConf.init(context);
        // The core and camera modules read their own settings singletons (the same preferences file)
        BHAppConf.init(context, null);
        CameraAppConf.init(context);
        // Init account compat singleton with app context
        AccountCompat.setContext(context);
        // The image picker and the image viewer start their screens from these contexts
        NimbusImagePickerContextWrapper.setContext(context);
        RxNimbusImageViewerContextWrapper.setContext(context);

        // Runs before the database and network setup, so debug logging is in place for them.
        iniDebugMode();

        // Initialize realm.io
        Realm.init(this);

        // Tracking geolocation
        GeoLocationClient.Companion.getInstance().requestOnce();

        AssetsInjectionCache.INSTANCE.init();
        SyncScheduler.registerNetworkChangeListener(context);

        // Replaces RxJava's default handling of errors that cannot be delivered to a subscriber.
        // By default such errors are rethrown and can crash the process. With this handler they
        // are silently dropped.
        RxJavaPlugins.setErrorHandler(Functions.emptyConsumer());
        NimbusSDK.setup(getGlobalAppContext());
        // Runs after NimbusSDK.setup and Realm.init. It receives the context stored a few lines
        // above.
        initializeDB(getGlobalAppContext());

        // Reminders are started five seconds after launch instead of during onCreate. Both success
        // and failure of that chain are ignored, so a failure is not reported anywhere.
        Completable.timer(5, TimeUnit.SECONDS)
                .andThen(RemindersDaemon.INSTANCE.startAllReminders(StartMode.START))
                .subscribe(() -> {
                    // empty
                }, throwable -> {
                    // empty
                });
    }

    @Override
    public void onAppBecomeBackground() {
        super.onAppBecomeBackground();
        // Background handling: the sync scheduler, upload notifications, lock state, widgets and
        // location tracking each learn about the change.
        SyncScheduler.onAppBecomeBackground();
        UploadProgressNotificationManager.Companion.getInstance().setAppInBackGround(true);
        PasswordActivity.Companion.updateLockState();
        // Every move to the background requires protection to be verified again on the next
        // return.
        setNeedVerifyProtection(true);
        WidgetUpdater.updateAllWidgets();
        GeoLocationClient.Companion.getInstance().setAppForeground(false);
    }

    @Override
    public void onAppBecomeForeground() {
        // Mirrors the background handler for the sync, upload and location parts. Lock and widget
        // state are left unchanged here.
        SyncScheduler.onAppBecomeForeground();
        UploadProgressNotificationManager.Companion.getInstance().setAppInBackGround(false);
        GeoLocationClient.Companion.getInstance().setAppForeground(true);
    }


    public static boolean isNeedVerifyProtection() {
        return needVerifyProtection;
    }

    public static void setNeedVerifyProtection(boolean needVerifyProtectionPas) {
        App.needVerifyProtection = needVerifyProtectionPas;
    }


    protected void iniDebugMode() {
        // Only in debug mode: logs the signing certificate hashes and, if the setting is on,
        // starts the log overlay.
        if (Utils.isDebugMode()) {
            showFingerPrint();

            if (AppConf.get().useLogOverlay()) {
                LogOverlayService logOverlayService = new LogOverlayService(this);

                logOverlayService.createLogsHandler();
            }
        }
    }

    /**
     * Runs the steps in order: version control, folders, work folders, then preference migration.
     * An exception stops the remaining steps and is only printed, so the caller continues either
     * way.
     */
    public static void initializeDB(Context context) {
        try {
            App.context = context;
            DbVersionControlManager.init();

            createImportantFolders();
            // blockingAwait makes the calling thread wait until the work folders exist. In
            // onCreate, that is the thread running onCreate.
            DaoProvider.getFolderObjDao().createImportantForWorkFolders().blockingAwait();
            PreferenceMigrationManager migrationManager = new PreferenceMigrationManager(context);
            // Preferences are migrated only when the check reports that it is needed.
            if (migrationManager.checkIfNeedPreferenceMigrationFrom3x()) {
                migrationManager.migratePrefs();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the account's service, attachment and log folders and the .nomedia file.
     */
    public static void createImportantFolders() {
        AccountCompat.createNimbusServiceFolder(AccountCompat.getUserAttachementPhotoFolderPath());
        AccountCompat.createNimbusServiceFolder(AccountCompat.getUserAttachementNotesFolderPath());
        AccountCompat.createNimbusServiceFolder(AccountCompat.getLogFolderPath());
        AccountCompat.createAttachmentFolder();
        AccountCompat.createNoMediaFile();
    }

    /**
     * Clears the file cache on the caller's thread. Then, on a new thread, it goes through each of
     * the user's workspaces: it deletes notes flagged isTemp and moves notes whose parentId is
     * "root" to "default". Completion and errors are both ignored.
     */
    private static void clearDbCache() {
        FileUtils.INSTANCE.clearCache(context);
        Completable.create(emitter -> {
            List<? extends IWorkSpace> workSpaces = DaoProvider.getWorkSpaceDao().getUserModels(null);

            for (IWorkSpace workSpace : workSpaces) {
                NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(workSpace.getGlobalId());

                noteObjDao.deleteNotes(noteObjDao.getAllModels(new DaoGetRequest().equalTo("isTemp", true)), true);

                // Move notes from the root folder into the default folder
                List<NoteObj> nullFolderNotes = noteObjDao.getAllModels(new DaoGetRequest().equalTo("parentId", "root"));

                for (NoteObj noteObj : nullFolderNotes) {
                    noteObj.setParentId("default");
                }

                // Writes every moved note back in one call. When no note is in "root", the list is
                // empty.
                noteObjDao.upSert(nullFolderNotes);
            }

            // No completion signal is sent once the subscriber has disposed.
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            //empty
                        },
                        e -> {
                            //empty
                        }
                );
    }

    public static void softRestartApp(Activity activity) {

        // CLEAR_TASK removes the existing activities of the task when MainActivity starts.
        Intent restart = MainActivity.getStartIntent(activity, false).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(restart);
        // Closes the calling activity and the activities below it that share its affinity.
        activity.finishAffinity();
    }

    public static void hardRestartApp() {
        // Ends the process at once with exit status 1.
        System.exit(1);
    }

    public static SYNC_TYPES getRunningSyncType() {
        return runningSyncType;
    }

    public static void setRunningSyncType(SYNC_TYPES syncType) {
        runningSyncType = syncType;
    }

    /**
     * True once a sync has finished since the process started.
     */
    public static boolean hasFirstSync() {
        return isFirstSync;
    }

    public static void setIsFirstSync(boolean isFirstSync) {
        App.isFirstSync = isFirstSync;
    }

    public static boolean isDbInitialized() {
        // Reads the Realm flag kept by WorkSpaceManager, not a flag of this class.
        return WorkSpaceManager.isRealmInitialized;
    }

    public static Context getGlobalAppContext() {
        return context;
    }


    public static void setFirstAppStartedAfterClose(boolean wasStarted) {
        App.wasStarted = wasStarted;
    }

    public static boolean isFirstAppStartedAfterClose() {
        return wasStarted;
    }

    /**
     * Marks whether the app's main screen has started; starting runs onUiStarted.
     */
    public static void setIsActivityStart(Activity activity, boolean isActivityStart) {
        // The true path leaves setting the flag to onUiStarted, so its one-time work still runs.
        // The false path only clears the flag.
        if (isActivityStart) {
            onUiStarted(activity);
        } else {
            App.isActivityStart = false;
        }
    }

    public static boolean isIsActivityStart() {
        return isActivityStart;
    }

    public static void onUiStarted(Activity activity) {
        // The one-time work runs on the first call, and again after the flag has been cleared. If
        // there is too little free space in the attachment folder, a dialog is shown, and the
        // cache is cleaned either way.
        if (!App.isActivityStart) {
            try {
                RxDownloadFile.INSTANCE.checkAvailableSpace(AccountCompat.getAttachementFolderPath());
            } catch(RxDownloadFile.NoAvailableSpaceOnDevice e) {
                FullLimitDialog.availableDeviceSpaceLimit(activity, e);
            }
            clearDbCache();
        }
        App.isActivityStart = true;

        // Called on every invocation, unlike the guarded block above.
        updateAnalyticMetaData(activity);
    }

    public static void updateAnalyticMetaData(Activity context) {
        String uniqueId = AppConf.get().getDeviceUniqueID();
        int userId = NimbusSDK.getAccountManager().getUserId();

        // For an offline account the key is "offline_" plus the device id. Otherwise it is the
        // user id, so id 42 gives "42", and -1 gives "". With an empty key, no metadata is sent.
        String profilerKey;
        if (NimbusSDK.getAccountManager().isOfflineAccount()) {
            profilerKey = "offline_" + uniqueId;
        } else {
            profilerKey = userId != -1 ? String.valueOf(userId) : "";
        }

        if (!TextUtils.isEmpty(profilerKey)) {
            // Any failure while collecting device details is printed, and no metadata is sent for
            // that call.
            try {
                int apiVersion = Build.VERSION.SDK_INT;
                int chromeVersion = getChromeVersion(context);
                String buildVersion = Build.DISPLAY;

                String manufacturer = capitalize(Build.MANUFACTURER);
                String model = capitalize(Build.MODEL);

                // Drop the manufacturer when the model name already starts with it
                if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                    // For example, manufacturer "ABC" with model "ABC X1" sends only the model,
                    // with manufacturer null.
                    manufacturer = null;
                }

                Profiler.Companion.getInstance().setMetaData(getGlobalAppContext(), profilerKey, uniqueId, apiVersion,
                        "7.1.1.38a8ccad1", chromeVersion, buildVersion, manufacturer, model);
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns "" for null or empty input, and the whole string in upper case otherwise. For
     * example, "abc" becomes "ABC".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        return s.toUpperCase();
    }

    /**
     * Creates a WebView to read its user agent. It takes the text after the last "Chrome/" up to
     * the last space, then keeps everything before the first dot. For example,
     * "Chrome/96.0.4664.104 Mobile Abc/1.0" gives "96.0.4664.104 Mobile" and then 96.
     */
    private static int getChromeVersion(Context context) {
        try {
            WebView webView = new WebView(context);
            String userAgent = webView.getSettings().getUserAgentString();

            if (userAgent.contains("Chrome/")) {
                String currentChromeVersion = userAgent.substring(userAgent.lastIndexOf("Chrome/") + 7, userAgent.lastIndexOf(" "));
                String trimmedChromeVersionInString = currentChromeVersion.substring(0, currentChromeVersion.indexOf("."));
                return Integer.parseInt(trimmedChromeVersionInString);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        // Returned when the user agent lacks the token or when creating or parsing fails.
        return 1000;
    }

    /**
     * Logs the Base64 form of the SHA digest of each signing certificate of the package. If the
     * package or the algorithm cannot be found, nothing is logged.
     */
    private void showFingerPrint() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is made for each signature, so each logged hash covers exactly one
                // certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("Hash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            //empty
        } catch (NoSuchAlgorithmException e) {
            //empty
        }
    }
}
