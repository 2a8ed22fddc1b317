/*
 * Marker presenter type for the photo viewer fragment; declares no methods.
 */
package com.taldevo.nimbusnote.material.v4.presenters;

import com.taldevo.nimbusnote.material.v4.common.Presenter;

public interface PhotoViewerFragmentPresenter extends Presenter {
}
