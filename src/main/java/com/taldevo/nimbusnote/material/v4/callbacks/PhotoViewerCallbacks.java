/*
 * Two callbacks that tell a listener whether the photo viewer closed successfully or by cancel,
 * each passing along the commander interactor.
 */
package com.taldevo.nimbusnote.material.v4.callbacks;

import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoViewerCommanderInteractor;

public interface PhotoViewerCallbacks {
    void onPhotoViewerCloseSuccessful(PhotoViewerCommanderInteractor photoViewerCommanderInteractor);
    void onPhotoViewerCloseByCancel(PhotoViewerCommanderInteractor photoViewerCommanderInteractor);
}
