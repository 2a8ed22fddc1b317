package co.lorretia.note.view.gallery_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decoder for images loaded piece by piece. init runs first and reports the full image size.
 * decodeRegion is meant for use while isReady returns true, and recycle releases the decoder.
 */
public interface ImageRegionDecoder {
    /**
     * Initialises the decoder.
     * @param context Application context.
     * @param imageUri URI of the image.
     * @return the dimensions of the image.
     * @throws Exception if initialisation fails.
     */
    Point init(Context context, Uri imageUri) throws Exception;

    /**
     * Decode a region of the image.
     * @param sRect the region to be loaded
     * @param sampleSize amount to subsample the image during decoding
     * @return the decoded region as a bitmap
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * Status check. Should return true if the decoder is ready to decode regions.
     * @return true if ready.
     */
    boolean isReady();

    /**
     * Releases the decoder's resources.
     */
    void recycle();
}
