package com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer;

import android.app.Activity;
import android.content.Intent;

import co.lorretia.core.utils.FileProviderCompat;

import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoShareInteractor;

import java.io.File;

public class PhotoShareInteractorImpl implements PhotoShareInteractor {

    /**
     * Offers the photo file to other apps as an image, the way the current image viewer shares;
     * this class keeps no state between calls.
     */
    @Override
    public void share(Activity activity, String photoPath) {
        File file = new File(photoPath.replace("file://", ""));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProviderCompat.fromFile(activity, "com.bvblogic.nimbusnote", file));
        sendIntent.setType("image/*");
        activity.startActivity(sendIntent);
    }

}
