/*
 * Static wrappers around Glide that load images into an ImageView. Every request is made against
 * the application context from App, so it follows the application's lifecycle rather than a
 * screen's. onPauseLoading and onResumeLoading pause and resume the requests of that same Glide
 * request manager.
 */
package com.taldevo.nimbusnote.utils.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldevo.nimbusnote.application.App;

import java.io.File;

public class ImageLoaderCompat
{
    public static void load( String imgpath, ImageView target ){
        Glide.with( App.getGlobalAppContext() ).load( imgpath ).into( target );
    }

    /**
     * Shows defaultImgRes until the image arrives; SOURCE keeps the original data in Glide's disk
     * cache, so later loads can crop again from it.
     */
    public static void loadWithCenterCrop( String imgpath, ImageView target, int defaultImgRes ){
        Glide
                .with( App.getGlobalAppContext() )
                .load( imgpath )
                .placeholder( defaultImgRes )
                .diskCacheStrategy( DiskCacheStrategy.SOURCE )
                .centerCrop()
                .into( target );
    }

    public static void loadWithCenterCrop( String imgpath, ImageView target ){
        Glide
                .with( App.getGlobalAppContext() )
                .load( imgpath )
                .diskCacheStrategy( DiskCacheStrategy.SOURCE )
                .centerCrop()
                .into( target );
    }

    public static void loadWithCenterCrop( File imgpath, ImageView target ){
        Glide.with( App.getGlobalAppContext() ).load( imgpath ).centerCrop().into( target );
    }

    public static void loadWithCenterCropAndPlaceHolder( File imgpath, ImageView target, int placeHolderId ){
        Glide.with( App.getGlobalAppContext() )
                .load( imgpath )
                .centerCrop()
                .placeholder( placeHolderId )
                .into( target );
    }

    /**
     * Pair this with onPauseLoading; paused requests stay queued until it runs.
     */
    public static void onResumeLoading(){
        Glide.with( App.getGlobalAppContext() ).resumeRequests();
    }

    public static void onPauseLoading(){
        Glide.with( App.getGlobalAppContext() ).pauseRequests();
    }



}
