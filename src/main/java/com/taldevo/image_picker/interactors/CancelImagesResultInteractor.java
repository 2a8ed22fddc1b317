/*
 * Runs a cancel step: call notifies the viewer through onCancelPickImagesAction, then detaches the
 * viewer via onDetachViewer.
 */
package com.taldevo.image_picker.interactors;

import ablack13.blackhole_core.BH_Interactor;

public class CancelImagesResultInteractor extends BH_Interactor<CancelImagesResultContract> {

    public CancelImagesResultInteractor(CancelImagesResultContract viewer) {
        super(viewer);
    }

    @Override protected void call() {
        getViewer().onCancelPickImagesAction();
        onDetachViewer();
    }
}
