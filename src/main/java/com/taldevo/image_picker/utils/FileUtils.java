package com.taldevo.image_picker.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Files of the image picker.
 */
public class FileUtils {

    /**
     * A new empty JPEG file in the app's external cache (its internal cache when there is none)
     * for the camera to write a shot into; null when it can't be made.
     */
    public static File createTmpFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        try {
            return File.createTempFile("IMG_", ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
    }
}
