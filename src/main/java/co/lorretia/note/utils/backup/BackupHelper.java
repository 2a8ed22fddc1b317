/*
 * Builds and restores zip backups of the notes database, its db.cfg file and the attachment
 * folder, and leaves the zip work itself to BackupManager. Each BackupManager event becomes a
 * BackupListener call posted through HandlerUtils.post. Export either writes to a folder path, or,
 * for a document-picker file, zips into the cache folder and copies the result into the
 * descriptor. Restore reads the db.cfg version from the zip on a new thread and picks target paths
 * by that version before calling doImport. A Uri source is first copied into the cache folder.
 */
package co.lorretia.note.utils.backup;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.note.app.App;
import co.lorretia.note.utils.AppConf;

import com.selvotro.cropper.R;
import com.taldevo.backup.BackupManager;
import com.taldevo.backup.BackupProgressListener;
import com.taldevo.backup.Errors;
import com.taldevo.backup.Progress;
import com.taldevo.backup.RestoreBackUpFileItem;
import com.taldevo.backup.ZipFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BackupHelper {
	private static final String defaultBackupFileName= "NimbusNoteApp_v4.x";

	/**
	 * The zip holds db.cfg and the database file at top level, plus the attachment folder, and
	 * doExport writes it under pathToSave. Completion and failure reach the caller only through
	 * the posted listener callbacks, never through a return value.
	 */
	public static void export(String pathToSave, String zipFileName, BackupListener listener) {
		File attachement = new File(AccountCompat.getAttachementFolderPath());
		File dbDir = new File(AccountCompat.geDbFolderPath(), "NimbusNoteDB4.realm");
		File confFile = new File(AccountCompat.getNimbusNoteFolderPath(), "db.cfg");
		ZipFolder attach = ZipFolder.from(attachement);

		ZipFolder backupFolder = new ZipFolder(zipFileName);
		// db.cfg is included so that a restore can read the backup's database version before it
		// imports anything.
		backupFolder.addFile(confFile);
		backupFolder.addFolder(attach);
		backupFolder.addFile(dbDir);

		HandlerUtils.post(() -> {
			if (listener != null) {
				listener.onBackupTitleChanged(R.string.text_backup_create_backup);
			}
		});

		BackupManager.getBuilder().addProgressListener(new BackupProgressListener() {
			@Override
			public void onStarted() {
				HandlerUtils.post(() -> {
					if (listener != null){
						listener.onBackupStarted();
					}
				});
			}

			@Override
			public void onComplete() {
				HandlerUtils.post(() -> {
					if (listener != null) {
						// Export always reports false here; only restore passes a real 3.x flag.
						listener.onBackupSuccesful(false);
					}
				});

			}

			@Override
			public void onProgress(Progress progressType) {
				HandlerUtils.post(() -> {
					// Only the two compression stages change the title. Any other stage returns
					// from the runnable without calling the listener, so -1 is never passed on.
					int title = -1;
					switch (progressType) {
						case PREPARE_TO_COMPRESS:
							title = R.string.text_backup_preparing_files;
							break;
						case COMPRESS_FILES:
							title = R.string.text_backup_compress_files;
							break;
						default:
							return;
					}

					if (listener != null) {
						listener.onBackupTitleChanged(title);
					}
				});
			}

			@Override
			public void onCurrentFileOperate(String operatedFile) {
				HandlerUtils.post(() -> {
					if (listener != null) {
						listener.onBackupProgressChanged(R.string.text_backup_file, operatedFile);
					}
				});
			}

			@Override
			public void onError(Errors errors) {
				HandlerUtils.post(() -> {
					if (listener != null) {
						listener.onBackupError();
					}
				});
			}
		}).doExport(pathToSave, backupFolder);
	}


	/**
	 * The name of a new backup (without ".zip"): the app version and the time of day it was made.
	 */
	public static String getBackupFileName() {
		// The default SimpleDateFormat pattern follows the device locale. The replace chain turns
		// slashes into dots, spaces into underscores and colons into dashes, so the name has no
		// path separators or spaces.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		String date =  simpleDateFormat.format(new Date(System.currentTimeMillis())).replace("/", ".").replace(" ", "_").replace(":", "-");

		String zipFileName = defaultBackupFileName;
		try {
			// The result has the form NimbusNoteApp_v<versionName>_<date>_backup. If the package
			// can't be found, the exception is swallowed and the fixed default, which has no date,
			// is returned.
			zipFileName = "NimbusNoteApp_v" + App.getGlobalAppContext().getPackageManager().getPackageInfo(App.getGlobalAppContext().getPackageName(), 0).versionName+"_"+ date +"_backup";
		} catch (PackageManager.NameNotFoundException e) {}
		return zipFileName;
	}

	/**
	 * Export into a file the system's document picker has opened: the zip is made in the cache
	 * folder and then copied into that file.
	 */
	public static void export(ParcelFileDescriptor pfd, String zipFileName, BackupListener listener) {
		File cacheDir = App.getGlobalAppContext().getCacheDir();
		// This must match the file doExport writes into cacheDir, which is zipFileName plus .zip,
		// because the wrapper copies exactly this path.
		File zip = new File(cacheDir, zipFileName + ".zip");
		// An earlier zip of the same name is removed first, so the file copied on success is the
		// one this run wrote.
		zip.delete();
		export(cacheDir.getAbsolutePath(), zipFileName, new BackupListener() {
			@Override
			public void onBackupStarted() {
				if (listener != null) listener.onBackupStarted();
			}

			@Override
			public void onBackupSuccesful(boolean is3xBackup) {
				// The copy runs inside the posted success callback, on the thread
				// HandlerUtils.post uses. The cache zip is deleted whether or not the copy worked,
				// and a failed copy is reported through onBackupError instead of success.
				boolean copied = copy(zip, pfd);
				zip.delete();
				if (listener != null) {
					if (copied) {
						listener.onBackupSuccesful(is3xBackup);
					} else {
						listener.onBackupError();
					}
				}
			}

			@Override
			public void onBackupError() {
				if (listener != null) listener.onBackupError();
			}

			@Override
			public void onBackupTitleChanged(int title) {
				if (listener != null) listener.onBackupTitleChanged(title);
			}

			@Override
			public void onBackupProgressChanged(int progressText, String file) {
				if (listener != null) listener.onBackupProgressChanged(progressText, file);
			}

			@Override
			public void onBackupIncompatibleDbVersionError(String currentVersionName, String backupVersionName) {
				if (listener != null) listener.onBackupIncompatibleDbVersionError(currentVersionName, backupVersionName);
			}
		});
	}

	/**
	 * Restore from a file the system's document picker has chosen: it is copied into the cache
	 * folder first, since the restore reads a zip file by its path.
	 */
	public static void restore(Uri uri, BackupListener listener) {
		// The content-resolver read happens on this new thread. restore(String) then starts a
		// second thread of its own for the version check and the import.
		new Thread(() -> {
			File copy = new File(App.getGlobalAppContext().getCacheDir(), "restore_backup.zip");
			try (InputStream in = App.getGlobalAppContext().getContentResolver().openInputStream(uri);
				 OutputStream out = new FileOutputStream(copy)) {
				copy(in, out);
			} catch (Exception e) {
				e.printStackTrace();
				HandlerUtils.post(() -> {
					if (listener != null) {
						listener.onBackupError();
					}
				});
				// Returning here means restore(String) never runs on a partial copy, and the
				// listener gets only onBackupError.
				return;
			}
			restore(copy.getAbsolutePath(), listener);
		}).start();
	}

	/**
	 * Returns false on any IOException while opening or copying. The descriptor is closed in every
	 * case, so it can't be reused after this call.
	 */
	private static boolean copy(File from, ParcelFileDescriptor to) {
		try (InputStream in = new FileInputStream(from);
			 OutputStream out = new FileOutputStream(to.getFileDescriptor())) {
			copy(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				to.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1. It never closes either stream, leaving that
		// to the caller's try-with-resources.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static void restore(String src, BackupListener listener) {
		// When db.cfg is missing or can't be parsed, BackupVersionControlUtil never calls this
		// lambda, so no BackupListener method is called at all.
		Thread checkThread = new Thread(() ->
			ckeckIfValidBackupForImport(src, "db.cfg", (currVersion, backupVersion, currVersionName, backupVersionName) -> {
				// A backup made with a newer database version than this app's is refused before
				// any setting or file is touched.
				if (backupVersion > currVersion) {
					if (listener != null) {
						HandlerUtils.post(() -> listener.onBackupIncompatibleDbVersionError(currVersionName, backupVersionName));
					}
				} else {
					// Worked cases: version 5 gives is3x true and no migration. Version 7 gives
					// is3x false, is400or401 true and migration true. Version 8 or higher gives
					// both false and no migration.
					boolean is3xDbBackup = backupVersion <= 6; // 3.x database version
					boolean is400or401DbBackup = backupVersion <= 7; // 4.0.0 and 4.0.1 database version

					boolean need4xDbMigration = !is3xDbBackup && is400or401DbBackup;

					// These settings are written before doImport starts and are not reset here if
					// the import later fails.
					AppConf.get().setNeed4xDbMigration(need4xDbMigration);
					AppConf.get().setAutosyncEnabled(false);

					ArrayList<RestoreBackUpFileItem> items = new ArrayList<>();
					// Attachments are always restored, and exactly one database entry follows; its
					// zip name and target path come from the same version tests.
					items.add(new RestoreBackUpFileItem("Attachments", AccountCompat.getAttachementFolderPath()));
					if(is3xDbBackup) {
						items.add(new RestoreBackUpFileItem("NimbusNoteDB", App.getGlobalAppContext().getDatabasePath("NimbusNoteDB").getPath()));
					} else if(is400or401DbBackup) {
						items.add(new RestoreBackUpFileItem("NimbusNoteDB4.realm", AccountCompat.getDbFolder401Path() + "NimbusNoteDB4.realm"));
					} else {
						items.add(new RestoreBackUpFileItem("NimbusNoteDB4.realm", AccountCompat.geDbFolderPath() + "/NimbusNoteDB4.realm"));
					}

					HandlerUtils.post(() -> {
						if (listener != null) {
							listener.onBackupTitleChanged(R.string.text_backup_restore_backup);
						}
					});

					BackupManager.getBuilder().addProgressListener(new BackupProgressListener() {
						@Override
						public void onStarted() {
							HandlerUtils.post(() -> {
								if (listener != null){
									listener.onBackupStarted();
								}
							});
						}

						@Override
						public void onComplete() {
							HandlerUtils.post(() -> {
								if (listener != null) {
									// The 3.x flag lets the listener tell an old-format restore
									// apart from a 4.x one.
									listener.onBackupSuccesful(is3xDbBackup);
								}
							});

						}

						@Override
						public void onProgress(Progress progressType) {
							HandlerUtils.post(() -> {
								int title = -1;
								// Only the unzip and copy stages set a title; other stages are
								// dropped.
								switch (progressType) {
									case DECOMPRESS_FILES:
										title = R.string.text_backup_unzio_files;
										break;
									case RESTORE_FILES:
										title = R.string.text_backup_copy_files;
										break;
									default:
										return;
								}

								if (listener != null) {
									listener.onBackupTitleChanged(title);
								}
							});
						}

						@Override
						public void onCurrentFileOperate(String operatedFile) {
							HandlerUtils.post(() -> {
								if (listener != null) {
									listener.onBackupProgressChanged(R.string.text_backup_file, operatedFile);
								}
							});
						}

						@Override
						public void onError(Errors errors) {
							HandlerUtils.post(() -> {
								if (listener != null) {
									listener.onBackupError();
								}
							});
						}
					}).doImport(src, items);
				}
			})
		);

		checkThread.start();
	}

	/**
	 * Delegates to a fresh BackupVersionControlUtil. The listener runs synchronously on the
	 * calling thread, which here is checkThread.
	 */
	private static void ckeckIfValidBackupForImport(String src, String confFilePath, BackupVersionControlUtil.DbVersionListener listener){
		BackupVersionControlUtil backupVersionControlUtil = new BackupVersionControlUtil();
		backupVersionControlUtil.getDBVersionFromInternalDbAndImportBackup(src, confFilePath, listener);
	}



	/**
	 * title and progressText are string resource ids, and file is the name BackupManager reports
	 * for the file being processed.
	 */
	public interface BackupListener{
		void onBackupStarted();
		void onBackupSuccesful(boolean is3xBackup);
		void onBackupError();
		void onBackupTitleChanged(int title);
		void onBackupProgressChanged(int progressText, String file);
		void onBackupIncompatibleDbVersionError(String currentVersionName, String backupVersionName);
	}
}
