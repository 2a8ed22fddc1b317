/*
 * Binds a LoadImagesListContract viewer to the BH_Interactor base; its call override performs no
 * steps.
 */
package com.taldevo.image_picker.interactors;

import ablack13.blackhole_core.BH_Interactor;

public class LoadImagesListInteractor extends BH_Interactor<LoadImagesListContract> {


    public LoadImagesListInteractor(LoadImagesListContract viewer) {
        super(viewer);
    }

    @Override
    protected void call() {
    }

}
