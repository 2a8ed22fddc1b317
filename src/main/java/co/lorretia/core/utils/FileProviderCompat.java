package co.lorretia.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import co.lorretia.core.application.BaseBHApplication;

/**
 * Uris for the app's own files that other apps may open (camera output, shared attachments, PDF):
 * content Uris of the app's FileProvider ("applicationId.provider", roots in res/xml/core_file_paths)
 * from Android 7 on, file Uris before. Also maps such Uris back to files.
 */
public class FileProviderCompat {

    private static final String AUTHORITY_SUFFIX = ".provider";

    /** Root names of res/xml/core_file_paths.xml. */
    private static final String ROOT_FILES = "files";
    private static final String ROOT_CACHE = "cache";
    private static final String ROOT_EXTERNAL_FILES = "external_files";
    private static final String ROOT_EXTERNAL_CACHE = "external_cache";

    public static Uri fromFile(Context context, File file) {
        return fromFile(context, context.getPackageName(), file);
    }

    public static Uri fromFile(Context context, String applicationId, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, applicationId + AUTHORITY_SUFFIX, file);
    }

    /**
     * The file behind a file Uri or one of this app's provider Uris.
     */
    public static File getFileFromUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        Context context = BaseBHApplication.getBaseBHContext();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null && segments.size() > 1
                && uri.getAuthority() != null && uri.getAuthority().endsWith(AUTHORITY_SUFFIX)) {
            File root = getRoot(context, segments.get(0));
            if (root != null) {
                String relative = uri.getEncodedPath().substring(segments.get(0).length() + 2);
                return new File(root, Uri.decode(relative));
            }
        }
        return new File(uri.getPath());
    }

    /**
     * A local path for the Uri: file Uris and this app's provider Uris directly, other content Uris
     * through the media store's data column; null when none is known.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (uri.getAuthority() != null && uri.getAuthority().equals(context.getPackageName() + AUTHORITY_SUFFIX)) {
            return getFileFromUri(uri).getAbsolutePath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    private static File getRoot(Context context, String name) {
        switch (name) {
            case ROOT_FILES:
                return context.getFilesDir();
            case ROOT_CACHE:
                return context.getCacheDir();
            case ROOT_EXTERNAL_FILES:
                return context.getExternalFilesDir(null);
            case ROOT_EXTERNAL_CACHE:
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }
}
