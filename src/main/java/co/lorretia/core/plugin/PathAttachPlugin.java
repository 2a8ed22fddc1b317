/*
 * Turns a picked content or file Uri into a local file path emitted through an Observable. File
 * metadata is read first. When the metadata has no direct path, the Uri's stream is copied into
 * the external cache and the copy's path is emitted. Otherwise a path is resolved through
 * FileProviderCompat, and the metadata path replaces it when the two differ. A failed copy becomes
 * an error Observable instead of a path.
 */
package co.lorretia.core.plugin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import androidx.annotation.NonNull;
import android.util.Log;
import android.webkit.MimeTypeMap;

import co.lorretia.core.application.BaseBHApplication;
import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.FileProviderCompat;
import co.lorretia.core.utils.Logger;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathAttachPlugin {

    /**
     * Holds what getFileMetaData could learn. path stays null when no direct file path is known,
     * and exec treats that as the signal to copy the content.
     */
    private static class MetaData {
        private String mimeType;
        private long size;
        private String displayName;
        private String path;
    }

    @NonNull
    public static Observable<String> exec(final Context context, Uri selectedUri) {
        String path = null;
        MetaData fileMetaData = null;

        if (selectedUri != null) {
            fileMetaData = getFileMetaData(context, selectedUri);
            if (fileMetaData.path == null){
                path = saveFileFromInternetToCacheFolder(context, fileMetaData, selectedUri);
                if (path == null) {
                    return Observable.error(new IOException("Could not copy attachment content"));
                }
            } else {
                path = getFilePathFromUri(context, selectedUri);
            }
        }

        // The metadata path wins whenever both exist and differ; e.g. a resolved /a/x.jpg with a
        // DATA column of /b/x.jpg gives /b/x.jpg.
        if (path != null && (fileMetaData != null && fileMetaData.path != null) && !fileMetaData.path.equals(path)){
            path = fileMetaData.path;
        }

        Logger.d("PathImagePlugin", "path::" + path);
        return Observable.just(path);
    }

    @NonNull
    public static Observable<String> exec(final Uri selectedUri) {
        return exec(BaseBHApplication.getBaseBHContext(), selectedUri);
    }

    private static String saveFileFromInternetToCacheFolder(Context context, MetaData fileMetaData, Uri uri){
        AccountCompat.createAttachmentFolder();

        // Only the last path segment of the display name is kept, so a name containing slashes
        // still yields a file directly in the cache directory.
        String fileName = fileMetaData.displayName == null ? null : new File(fileMetaData.displayName).getName();

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = context.getContentResolver().getType(uri);
        String attachementExt = mimeTypeMap.getExtensionFromMimeType(mimeType);
        // Falls back to the text after the last dot of the name; e.g. report.pdf gives pdf, while
        // a name with no dot gives the whole name.
        if (attachementExt == null && fileName != null) attachementExt = fileName.split("\\.")[fileName.split("\\.").length - 1];

        String localPath = context.getExternalCacheDir() + "/" + fileName + "." + attachementExt;
        File fileDst = new File(localPath);

        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(fileDst);

            // Copies in 1 KB chunks until read returns 0 or -1.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The partial copy is deleted so no truncated file is left behind, and null tells exec
            // the copy failed.
            fileDst.delete();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            fileDst.delete();
            return null;
        }

        // The path is returned only when copying succeeded; on failure null is returned.
        return localPath;
    }

    private static String getFilePathFromUri(Context context, Uri selectedFileUri) {
        return FileProviderCompat.getFilePathFromUri(context, selectedFileUri);
    }

    @NonNull
    private static MetaData getFileMetaData(Context context, Uri uri) {
        MetaData fileMetaData = new MetaData();
        Cursor cursor = null;

        // file: Uris are read straight from disk without the resolver; their path is filled in, so
        // exec resolves them instead of copying.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            File file = new File(uri.getPath());
            fileMetaData.displayName = file.getName();
            fileMetaData.size = file.length();
            fileMetaData.path = file.getPath();
            return fileMetaData;
        }

        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            fileMetaData.mimeType = contentResolver.getType(uri);
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                fileMetaData.displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                // A null size column is recorded as -1 to tell an unknown size apart from an empty
                // file.
                if (!cursor.isNull(sizeIndex)) {
                    fileMetaData.size = cursor.getLong(sizeIndex);
                } else {
                    fileMetaData.size = -1;
                }
                // The DATA column is optional: when it is absent, getColumnIndexOrThrow throws,
                // the exception is swallowed and path stays null, which later triggers the copy.
                try {
                    fileMetaData.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                } catch (Exception e) {}

            } else {
                // With no cursor row, FileProviderCompat maps the Uri to a file, and that file's
                // details are used only if it exists.
                java.io.File file = FileProviderCompat.getFileFromUri(uri);
                if (file.exists()) {
                    fileMetaData.displayName = file.getName();
                    fileMetaData.size = file.length();
                    fileMetaData.path = file.getPath();
                }
            }
        } catch (Exception e) {
            // Any failure keeps the fields set so far, and the metadata object is still returned
            // rather than null.
            Log.e("OneUtils", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileMetaData;
    }
}
