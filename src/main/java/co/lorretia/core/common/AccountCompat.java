package co.lorretia.core.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where the app keeps its files, all under the app's private files folder:
 * <pre>
 * files/                          Realm databases (getDbFolder)
 * files/NimbusNote/               db.cfg, html/pdf exports, the 4.0.1 database
 *               attachments/      note attachments, .nomedia
 *                   photo/        attachment files, named parentId_attachmentId.ext
 *                   notes/        note bodies kept as files (*.nnf)
 *               logs/             migration logs
 *               search/           saved search queries and filters
 * cache/                          decrypted note text cache
 * </pre>
 * Paths ending in a folder end with "/", so callers append file names.
 */
public class AccountCompat {

    public static final String NIMBUS_NOTE_GP_URL = "market://details?id=com.bvblogic.nimbusnote";
    public static final String NIMBUS_CLIPPER_GP_URL = "http://play.google.com/store/apps/details?id=com.selvotro.nimbus";

    private static final String NIMBUS_NOTE_FOLDER = "NimbusNote";
    private static final String NO_MEDIA_FILE = ".nomedia";

    private static Context context;

    public static void setContext(Context context) {
        AccountCompat.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static Context context() {
        if (context == null) {
            throw new IllegalStateException("AccountCompat.setContext was not called");
        }
        return context;
    }

    /**
     * The folder Realm keeps its database files in (no trailing "/").
     */
    public static String geDbFolderPath() {
        return context().getFilesDir().getAbsolutePath();
    }

    /**
     * Where version 4.0.1 of the app kept its database.
     */
    public static String getDbFolder401Path() {
        return getNimbusNoteFolderPath();
    }

    public static String getNimbusNoteFolderPath() {
        return geDbFolderPath() + File.separator + NIMBUS_NOTE_FOLDER + File.separator;
    }

    public static String getAttachementFolderPath() {
        return getNimbusNoteFolderPath() + "attachments" + File.separator;
    }

    public static String getUserAttachementPhotoFolderPath() {
        return getAttachementFolderPath() + "photo" + File.separator;
    }

    public static String getUserAttachementNotesFolderPath() {
        return getAttachementFolderPath() + "notes" + File.separator;
    }

    public static String getLogFolderPath() {
        return getNimbusNoteFolderPath() + "logs" + File.separator;
    }

    public static String getSearchQueriesFolderPath() {
        return getNimbusNoteFolderPath() + "search" + File.separator;
    }

    public static String getCacheFolderPath() {
        return context().getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * Creates the folder and its parents when missing.
     */
    public static boolean createNimbusServiceFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean createAttachmentFolder() {
        return createNimbusServiceFolder(getAttachementFolderPath())
                && createNimbusServiceFolder(getUserAttachementPhotoFolderPath());
    }

    /**
     * Keeps media scanners out of the attachment folder.
     */
    public static void createNoMediaFile() {
        File noMedia = new File(getAttachementFolderPath(), NO_MEDIA_FILE);
        if (noMedia.exists()) return;
        try {
            createAttachmentFolder();
            noMedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
