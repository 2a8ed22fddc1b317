/*
 * Starts Glide image loads into an ImageView from a Uri, a path string or a File, optionally
 * center-cropped and with a placeholder. Every request goes through the application context from
 * BaseBHApplication, so loads follow the application's lifetime rather than a screen's.
 * onPauseLoading and onResumeLoading pause and resume requests on that same request manager.
 */
package co.lorretia.core.utils.image;

import android.net.Uri;
import android.widget.ImageView;

import co.lorretia.core.application.BaseBHApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class ImageLoaderCompat {

    public static void load(Uri imgUri, ImageView into) {
        Glide.with(BaseBHApplication.getBaseBHContext())
                .load(imgUri)
                .into(into);
    }

    public static void load(String imgPath, ImageView into) {
        Glide.with(BaseBHApplication.getBaseBHContext())
                .load(imgPath)
                .into(into);
    }

    /**
     * The placeholder resource stays in the view until the image arrives.
     */
    public static void loadWithCenterCrop(String imgPath, ImageView into, int placeHolderRes) {
        // DATA keeps the original data in the disk cache, not the center-cropped result.
        Glide.with(BaseBHApplication.getBaseBHContext())
                .load(imgPath)
                .placeholder(placeHolderRes)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop()
                .into(into);
    }

    public static void loadWithCenterCrop(String imgPath, ImageView into) {
        Glide.with(BaseBHApplication.getBaseBHContext())
                .load(imgPath)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop()
                .into(into);
    }

    /**
     * Unlike the string-path variants, File loads keep Glide's default disk cache strategy.
     */
    public static void loadWithCenterCrop(File file, ImageView into) {
        Glide.with(BaseBHApplication.getBaseBHContext())
                .load(file)
                .centerCrop()
                .into(into);
    }

    public static void loadWithCenterCropAndPlaceHolder(File file, ImageView into, int placeHolderRes) {
        Glide.with(BaseBHApplication.getBaseBHContext())
                .load(file)
                .centerCrop()
                .placeholder(placeHolderRes)
                .into(into);
    }

    public static void onResumeLoading(){
        Glide.with(BaseBHApplication.getBaseBHContext())
                .resumeRequests();
    }

    /**
     * Requests started while paused wait until onResumeLoading runs, so each pause needs a
     * matching resume or images stay unloaded.
     */
    public static void onPauseLoading(){
        Glide.with(BaseBHApplication.getBaseBHContext())
                .pauseRequests();
    }
}
