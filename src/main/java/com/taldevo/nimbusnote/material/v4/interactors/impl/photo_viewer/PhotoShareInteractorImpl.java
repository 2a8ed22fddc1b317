package com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer;

import android.app.Activity;

import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoShareInteractor;
import com.taldevo.nimbusnote.material.v4.utils.OneUtils;

public class PhotoShareInteractorImpl implements PhotoShareInteractor {

    /**
     * Delegates to OneUtils.Images.shareImage; this class keeps no state between calls.
     */
    @Override
    public void share(Activity activity, String photoPath) {
        OneUtils.Images.shareImage(activity, photoPath);
    }

}
