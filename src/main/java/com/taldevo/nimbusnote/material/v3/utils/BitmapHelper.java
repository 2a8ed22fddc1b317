package com.taldevo.nimbusnote.material.v3.utils;

import android.graphics.BitmapFactory;

import co.lorretia.core.utils.StringUtils;

/**
 * Bitmap decode class.Provide some method for decoding bitmaps
 */
public class BitmapHelper {

    /**
     * Checks whether the image at the given path is large enough to be shown on a plate.
     * @param path Image for reading.
     * @return Whether both image width and height are at least 100 pixels.
     */
    public static boolean isValidForPlate(String path) {
        boolean isValid = false;
        if (!StringUtils.isEmpty(path)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Query bitmap without parsing data
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path.replace("file://", ""), options);
            // Bitmap dimensions
            final int imageWidth = options.outWidth;
            final int imageHeight = options.outHeight;
            // Define minimum size
            if (imageWidth >= 100 && imageHeight >= 100) {
                isValid = true;
            }
        }

        return isValid;
    }
}
