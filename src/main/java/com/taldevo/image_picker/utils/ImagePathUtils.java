package com.taldevo.image_picker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import io.reactivex.Observable;

/**
 * Turns an image URI into the path of its file.
 */
public class ImagePathUtils {

    /**
     * Gives the file path of a file: URI, or of a content: URI whose provider tells the file
     * (MediaStore's DATA column); gives nothing when neither does.
     */
    public static Observable<String> exec(Context context, Uri uri) {
        return Observable.defer(() -> {
            String path = null;
            if (uri != null) {
                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    path = uri.getPath();
                } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    try (Cursor cursor = context.getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            path = cursor.getString(0);
                        }
                    } catch (RuntimeException e) {
                        path = null;
                    }
                }
            }
            return path != null ? Observable.just(path) : Observable.<String>empty();
        });
    }
}
