package com.taldevo.nimbusnote.material.v4.interactors.photo_viewer;

import android.app.Activity;

import com.taldevo.nimbusnote.material.v4.common.Interactor;

/**
 * A single call that, unlike edit, replace, rotate and delete, exposes no command.
 */
public interface PhotoShareInteractor extends Interactor {

    /**
     * Shares photo
     *
     * @param activity from which the sharing is started
     * @param path to photo that you need share
     */
    void share(Activity activity, String path);
}
