/*
 * Sets up process-wide state when the app process starts. It stores the application context in a
 * static field, passes it to helper wrappers, installs a global RxJava error handler and crash
 * reporting, and re-arms the passcode lock each time the app goes to the background. It then runs
 * the one-time Realm database setup through initializeDB. Static fields hold the context, whether
 * the database is ready, the running sync type and a start flag for other code to read. realm()
 * and restartAppWithActivity give callers database access and a full process restart.
 */
package com.taldevo.nimbusnote.application;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import co.lorretia.nimbusnote.utils.PreferenceMigrationManager;

import com.crashlytics.android.Crashlytics;
import com.github.ajalt.reprint.core.Reprint;
import com.jenzz.appstate.AppStateListener;
import com.jenzz.appstate.AppStateMonitor;
import com.taldevo.image_picker.NimbusImagePickerContextWrapper;
import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.db.DbVersionControlManager;
import com.taldevo.nimbusnote.material.v3.utils.reminders.ReminderServiceManager;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.migration.Nimbus4xMigration;
import com.taldevo.nimbusnote.material.v4.ui.activities.SplashActivity;
import com.taldevo.nimbusnote.material.v4.utils.OneUtils;
import com.taldevo.nimbusnote.material.v4.utils.geofence.GeofencingManagerContextWrapper;
import com.taldevo.nimbusnote.material.v4.utils.search.SearchHighlightedParserUtil;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.AppProtectionUtilsCompat;
import com.norneno.nimbus_image_viewer.RxNimbusImageViewerContextWrapper;
import com.norneno.nimbussdk.app.NimbusSDKApplication;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.fabric.sdk.android.Fabric;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;

public class BaseApp extends NimbusSDKApplication {

	/**
	 * Set to true only after confRealm, folder creation and work-folder creation all succeed, so a
	 * later initializeDB call skips that one-time setup.
	 */
	private static boolean isRealmInitialized;

	private static boolean wasStarted;

	/**
	 * Process-wide application context. getGlobalAppContext returns null until onCreate or
	 * initializeDB assigns it.
	 */
	private static Context context;

	public enum SYNC_TYPES{
		NONE,
		HEADER,
		FULL
	}


	/**
	 * Reset to NONE on every process start. It is read and written only through getRunningSyncType
	 * and setRunningSyncType.
	 */
	private static SYNC_TYPES CURRENT_RUNNING_SYNC;


	@Override
	public void onCreate() {
		super.onCreate();
		// This must be assigned before the wrapper and init calls below, because
		// getGlobalAppContext reads this field.
		context = getApplicationContext();
		Reprint.initialize(getApplicationContext());

		NimbusImagePickerContextWrapper.setContext(getGlobalAppContext());
		RxNimbusImageViewerContextWrapper.setContext(getGlobalAppContext());

		// RxJava passes errors it cannot deliver to this handler instead of the thread's
		// uncaught-exception handler. The empty consumer drops them.
		RxJavaPlugins
				.setErrorHandler(Functions.emptyConsumer());

		AppConf.init(getGlobalAppContext());
		initAppState();
		Fabric.with(getGlobalAppContext(), new Crashlytics());
		CURRENT_RUNNING_SYNC = SYNC_TYPES.NONE;
		initDBVersionController();
		NimbusSDK.setup(getGlobalAppContext());
		initializeDB(getGlobalAppContext());
		SearchHighlightedParserUtil.clearCache();
	}


	private void initAppState() {
		// Computed at startup so a passcode-protected app asks for the code on its first
		// foreground.
		AppProtectionUtilsCompat.isNeedToShowPassword = AppProtectionUtilsCompat.isAppProtectedByPasscode();
		final AppStateMonitor appStateMonitor = AppStateMonitor.create(this);
		appStateMonitor.addListener(new AppStateListener() {
			@Override
			public void onAppDidEnterForeground() {
			}

			@Override
			public void onAppDidEnterBackground() {
				// Each move to the background re-evaluates the lock, so the next return to the
				// foreground asks for the passcode again.
				AppProtectionUtilsCompat.isNeedToShowPassword = AppProtectionUtilsCompat.isAppProtectedByPasscode();
				AppProtectionUtilsCompat.updatePasswordLockIn();
			}
		});
		appStateMonitor.start();
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install has to run in attachBaseContext, before any class from a secondary dex
		// file is loaded.
		MultiDex.install(this);
	}


	public static void initializeDB(Context appCtx) {
		context = appCtx;
		initDBVersionController();
		// The file migration runs on every call, before the flag check. It does nothing once the
		// source file is gone.
		migrateDbFrom401to402();
		try {
			//check if realm wasn't initialized previously
			if (!isRealmInitialized) {
				confRealm();
				createImportantFolders();
				DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
				// The flag is set before the preference migration and the reminder restart. If
				// either of them throws, later calls will not retry them.
				isRealmInitialized = true;
				makePreferencesMigration();
				//restart jobs
				ReminderServiceManager.startAllTimeReminders();
				GeofencingManagerContextWrapper.init(context);
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed. If the failure came before the flag was set,
			// the next initializeDB call retries the whole setup.
			Crashlytics.logException(e);
		}

	}


	private static void confRealm() {
		// Realm.init must come before building the configuration. Realm runs Nimbus4xMigration
		// when the file on disk has a schema version below 11.
		Realm.init(context);
		RealmConfiguration config =
				new RealmConfiguration.Builder()
						.name("NimbusNoteDB4.realm")
						.schemaVersion(11L)
						.migration(new Nimbus4xMigration())
						.build();
		Realm.setDefaultConfiguration(config);
	}

	/**
	 * Copies the DB from the NorneNo folder into context.getFilesDir()
	 * and then deletes the old DB once the copy exists.
	 */
	private static void migrateDbFrom401to402() {
		File srcDb = new File(AccountCompat.getNorneNoFolderDbPath(), "NimbusNoteDB4.realm");
		// Realm keeps a named file in context.getFilesDir() by default, so this is the file
		// confRealm opens.
		File dstDb = new File(context.getFilesDir(), "NimbusNoteDB4.realm");
		if (srcDb.exists()) {
			boolean copied = false;
			try {
				OneUtils.Files.copyFile(srcDb, dstDb);
				copied = true;
			} catch (IOException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				// new Handler() binds to the calling thread's Looper, so this must run on a Looper
				// thread. The delete runs only when the copy completed without throwing and the
				// destination file exists.
				final boolean isCopied = copied;
				// new Handler() binds to the current thread's Looper. The old file is deleted 10
				// ms later, so it is kept whenever the copy failed.
				new Handler().postDelayed(() -> {
					if (isCopied && dstDb.exists()) {
						boolean isDeleteOld = srcDb.delete();
						Log.d("migrateDbFrom401to402", "isDeleteOld.src::" + isDeleteOld);
					}
				}, 10);
			}
		}
	}

	private static void makePreferencesMigration() {
		PreferenceMigrationManager migrationManager = new PreferenceMigrationManager(context);
		if (migrationManager.checkIfNeedPreferenceMigrationFrom3x()) {
			migrationManager.migratePrefs();
		}
	}

	public static void restartAppWithActivity(final Activity activity) {
		Intent i = new Intent(activity, SplashActivity.class);
		// NEW_TASK is needed to start from any context, and CLEAR_TOP removes activities above the
		// splash screen.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
		// After 100 ms the process exits with status 1. On pre-Lollipop devices an RTC alarm first
		// relaunches the splash screen 100 ms later, and FLAG_CANCEL_CURRENT replaces any earlier
		// pending intent with the same request code.
		new Handler().postDelayed(() -> {
			if (DeviceUtils.isPreLollipop()) {
				//schedule a relaunch of the splash screen, then kill the process
				int mPendingIntentId = 123456;
				Intent mStartActivity = new Intent(activity, SplashActivity.class);

				PendingIntent mPendingIntent = PendingIntent.getActivity(activity, mPendingIntentId
						, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
				System.exit(1);
			} else {
				System.exit(1);
			}
		}, 100);
	}

	public static boolean isDbInitialized() {
		return isRealmInitialized;
	}

	public static Context getGlobalAppContext() {
		return context;
	}

	public static void setFirstAppStartedAfterClose(boolean flag) {
		wasStarted = flag;
	}

	public static boolean isFirstAppStartedAfterClose() {
		return wasStarted;
	}

	private static void initDBVersionController() {
		DbVersionControlManager.init();
	}


	public static SYNC_TYPES getRunningSyncType() {
		return CURRENT_RUNNING_SYNC;
	}


	public static void setRunningSyncType(SYNC_TYPES syncType) {
		CURRENT_RUNNING_SYNC = syncType;
	}


	public static void createImportantFolders() {
		AccountCompat.createNimbusServiceFolder(AccountCompat.getUserAttachementPhotoFolderPath());
		AccountCompat.createNimbusServiceFolder(AccountCompat.getUserAttachementNotesFolderPath());
		AccountCompat.createNimbusServiceFolder(AccountCompat.getLogFolderPath());
		AccountCompat.createAttachmentFolder();
		AccountCompat.createCacheFolder();
		AccountCompat.createNoMediaFile();
	}

	public static Realm realm() {
		Realm realm;
		try {
			// getDefaultInstance throws IllegalStateException when no default configuration is
			// set. confRealm sets one and the call is tried once more; a second failure
			// propagates.
			realm = Realm.getDefaultInstance();
		} catch (IllegalStateException e) {
			confRealm();
			realm = Realm.getDefaultInstance();
		}
		return realm;
	}
}
