/*
 * Base for photo interactors, supplying a no-argument onFinish completion callback.
 */
package com.taldevo.nimbusnote.material.v4.interactors.photo_viewer;

import com.taldevo.nimbusnote.material.v4.common.Interactor;

public interface PhotoInteractor extends Interactor {

    interface Callback {
        void onFinish();
    }
}
