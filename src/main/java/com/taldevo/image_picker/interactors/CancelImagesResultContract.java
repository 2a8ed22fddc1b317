/*
 * Viewer callback that an interactor invokes when image picking is cancelled.
 */
package com.taldevo.image_picker.interactors;

import ablack13.blackhole_core.BH_Viewer;

public interface CancelImagesResultContract extends BH_Viewer {

    void onCancelPickImagesAction();

}
