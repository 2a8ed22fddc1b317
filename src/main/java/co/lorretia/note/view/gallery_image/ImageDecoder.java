package co.lorretia.note.view.gallery_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Decodes the whole image in one call, unlike ImageRegionDecoder, which works one region at a
 * time.
 */
public interface ImageDecoder {
    /**
     * Decode an image.
     * @param context Application context.
     * @param imageUri URI of the image.
     * @return A bitmap ready to display.
     * @throws Exception if decoding fails.
     */
    Bitmap decode(Context context, Uri imageUri) throws Exception;
}
