/*
 * Rewrites a JPEG file on disk so its pixels are turned the way an EXIF orientation code says.
 * exec takes the code from the file's own orientation tag, and exec90Right always applies a
 * quarter turn and then re-encrypts the matching attachment record if it is flagged as encrypted.
 * Both call rotateImageFile, which decodes the whole file, gets a transformed copy from
 * rotateBitmap and overwrites the same file. Each returns an Observable of the unchanged path, and
 * read, rotate and write errors are logged rather than passed downstream.
 */
package co.lorretia.note.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import co.lorretia.nimbusnote.crypt.NoteCryptManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.utils.audio.ImageQualityUtil;

import io.reactivex.Observable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RotateImagePlugin {

    public static Observable<String> exec(String pathToImage) {
        try {
            ExifInterface exif = new ExifInterface(pathToImage);
            // A missing tag gives 0, which hits rotateBitmap's default branch, so the file is
            // still decoded and re-compressed, just not turned; Bitmap.compress writes no EXIF
            // block, so the rewritten file drops this tag.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            rotateImageFile(new File(pathToImage), orientation);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return Observable.just(pathToImage);
    }

    public static Observable<String> exec90Right(String pathToImage) {
        // The forced quarter turn ignores whatever orientation tag the file already has.
        rotateImageFile(new File(pathToImage), ExifInterface.ORIENTATION_ROTATE_90);

        // Looks the attachment up by its local file path; null means no row matches, and then
        // nothing is re-encrypted.
        AttachmentObj attachObjByPath = DaoProvider.getAttachmentObjDao()
                .getAttachmentByLocalPath(pathToImage);

        // The file content has just been rewritten, so a record marked for encryption has its
        // attachment encrypted again from the new bytes.
        if (attachObjByPath != null && attachObjByPath.isInEncryption()) {
            new NoteCryptManager().encryptAttachment(attachObjByPath);
        }

        return Observable.just(pathToImage);
    }

    /**
     * A read failure leaves src null, rotateBitmap then returns null and the method exits before
     * the file is opened for writing, so an unreadable image stays untouched; OutOfMemoryError
     * from decode, rotate or compress is caught by the outer try.
     */
    private static void rotateImageFile(File file, int orientation) {
        Bitmap src = null;
        FileOutputStream out = null;
        try {
            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                src = BitmapFactory.decodeStream(bis);
                fis.close();
                bis.close();

            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            }

            // The result is either src itself, for normal or unknown orientations, or a new
            // bitmap, in which case src has already been recycled.
            Bitmap bMapRotate = rotateBitmap(src, orientation);
            if (bMapRotate == null) {
                return;
            }

            try {

                out = new FileOutputStream(file);

                // JPEG quality comes from ImageQualityUtil, so output size follows the app's
                // quality setting rather than the source file's.
                int compressedLevel = ImageQualityUtil.getCompressedLevel();

                bMapRotate.compress(Bitmap.CompressFormat.JPEG, compressedLevel, out);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // out is null when the FileOutputStream constructor threw; the resulting
                    // exception is swallowed by the Throwable catch.
                    out.close();
                } catch (Throwable ignore) {
                }
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a matrix for each of the eight EXIF orientation codes; NORMAL and any other value
     * return the input without copying. For example, ROTATE_90 on a 400x300 bitmap yields 300x400.
     * On success the source is recycled, so callers may use only the returned bitmap; on
     * OutOfMemoryError null is returned and the source is left intact.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1F, 1F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180F);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180F);
                matrix.postScale(-1F, 1F);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90F);
                matrix.postScale(-1F, 1F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90F);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90F);
                matrix.postScale(-1F, 1F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90F);
                break;
            default:
                return bitmap;
        }
        try {
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
