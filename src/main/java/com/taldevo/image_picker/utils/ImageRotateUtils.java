package com.taldevo.image_picker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a camera shot upright: a JPEG whose EXIF orientation says it is rotated is written again
 * with its pixels turned and the orientation reset.
 */
public class ImageRotateUtils {

    /**
     * Returns the path it was given, whether or not the file needed turning.
     */
    public static String exec(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int degrees;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: return path;
            }
            Bitmap source = BitmapFactory.decodeFile(path);
            if (source == null) return path;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(path)) {
                upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ExifInterface written = new ExifInterface(path);
            written.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            written.saveAttributes();
        } catch (IOException e) {
            // An unreadable file is handed on unchanged.
        }
        return path;
    }
}
