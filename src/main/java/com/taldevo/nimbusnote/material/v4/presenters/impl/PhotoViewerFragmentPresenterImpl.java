/*
 * Presenter for the photo viewer fragment that only stores the viewer passed to setViewer and
 * holds no other state.
 */
package com.taldevo.nimbusnote.material.v4.presenters.impl;

import com.taldevo.nimbusnote.material.v4.presenters.PhotoViewerFragmentPresenter;
import com.taldevo.nimbusnote.material.v4.viewers.PhotoViewFragmentViewer;

public class PhotoViewerFragmentPresenterImpl implements PhotoViewerFragmentPresenter{

    private PhotoViewFragmentViewer viewer;

    public void setViewer(PhotoViewFragmentViewer viewer) {
        this.viewer = viewer;
    }
}
