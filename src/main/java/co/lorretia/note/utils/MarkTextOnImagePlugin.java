/*
 * Produces a copy of an attachment's image with filled marker polygons drawn over given regions,
 * such as search hits, and caches the result as a JPEG in the app cache directory. exec wraps
 * markTextOnImage, which looks up the attachment, returns an existing cached file if present, and
 * otherwise decodes the local image. It then draws each attachment's four-corner polygon through
 * drawMarkerOnBitmap and writes the result. The emitted value is the cached file's absolute path,
 * or an empty string on any failure.
 */
package co.lorretia.note.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import co.lorretia.core.utils.EDTools;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;

import com.selvotro.cropper.R;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import io.reactivex.Observable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class MarkTextOnImagePlugin {

    /**
     * The work runs immediately on the calling thread, because Observable.just only wraps an
     * already computed value. Any exception or null result becomes "", so subscribers never get an
     * error.
     */
    public static Observable<String> exec(String apiKey, String attachmentId, List<SearchItem.Attachment> attachments) {
        String photoPath = null;
        try {
            photoPath = markTextOnImage(apiKey, attachmentId, attachments);
        } catch (Exception ignored) {}

        if (photoPath == null) {
            photoPath = "";
        }

        return Observable.just(photoPath);
    }

    private static String markTextOnImage(String apiKey, final String attachmentId, List<SearchItem.Attachment> attachments) {
        AttachmentObj attachmentObj = DaoProvider.getAttachmentObjDao().get(attachmentId);
        if (attachmentObj == null) {
            return null;
        }

        File photo = new File(attachmentObj.getLocalPath());
        Bitmap bitmap = null;

        // The cache name depends only on attachmentId and apiKey, not on the regions. A later call
        // for the same attachment returns the earlier marked image even if attachments differ.
        // Newlines and slashes are removed so the result is a single valid file name.
        String encryptCacheName = EDTools.encrypt(attachmentId, apiKey + attachmentId);
        encryptCacheName = encryptCacheName.replace("\n", "").replace("/", "").replace("\\", "");

        String fileName = encryptCacheName + "." + attachmentObj.realmGet$extension();
        File cyphertextMediafile = new File(App.getGlobalAppContext().getCacheDir(), fileName);
        if (cyphertextMediafile.exists()) {
            return cyphertextMediafile.getAbsolutePath();
        }

        boolean written = false;
        try {
            try {
                FileInputStream fileInputStream = new FileInputStream(photo);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                // If reading fails, the error is only logged and bitmap stays null. The drawing
                // step then throws, the exception reaches exec, and exec emits "".
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                fileInputStream.close();
                bufferedInputStream.close();
            } catch (Exception ex) {
                Log.e("Error reading file", ex.toString());
            }

            Bitmap edited = drawMarkerOnBitmap(bitmap, attachments);

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(cyphertextMediafile);
                // Re-encoded as JPEG at quality 80 whatever the stored extension is; written is
                // true only if compress succeeded.
                written = edited.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Throwable ignored) {}
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        // A failed or partial file is deleted so the exists check above won't serve it on a later
        // call.
        if (!written) {
            cyphertextMediafile.delete();
            return null;
        }

        return cyphertextMediafile.getAbsolutePath();
    }

    private static Bitmap drawMarkerOnBitmap(Bitmap bitmap, List<SearchItem.Attachment> attachments) {
        // A mutable ARGB_8888 copy is drawn on, because a Canvas needs a mutable bitmap and the
        // decoded one may not be.
        Bitmap edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(edited);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(App.resources().getColor(R.color.marker));

        for (SearchItem.Attachment attachment : attachments) {
            SearchItem.Attachment.Poly leftTop = attachment.leftTop;
            SearchItem.Attachment.Poly rightTop = attachment.rightTop;
            SearchItem.Attachment.Poly rightBottom = attachment.rigthBottom;
            SearchItem.Attachment.Poly leftBottom = attachment.leftBottom;

            // Corners are joined in the order leftTop, rightTop, rightBottom, leftBottom, giving
            // the quadrilateral's outline, which FILL_AND_STROKE then fills. Coordinates are used
            // as bitmap pixels without scaling.
            Path path = new Path();

            path.moveTo(leftTop.x, leftTop.y);
            path.lineTo(rightTop.x, rightTop.y);

            path.lineTo(rightBottom.x, rightBottom.y);
            path.lineTo(leftBottom.x, leftBottom.y);

            path.lineTo(leftTop.x, leftTop.y);
            path.close();

            canvas.drawPath(path, paint);
        }

        return edited;
    }
}
