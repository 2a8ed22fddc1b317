/*
 * Viewer callback meant to receive a list of ImageItem entries from an interactor.
 */
package com.taldevo.image_picker.interactors;

import ablack13.blackhole_core.BH_Viewer;

import com.taldevo.image_picker.beans.ImageItem;

import java.util.List;

public interface LoadImagesListContract extends BH_Viewer {

    void onImagesListDataChanged(List<ImageItem> imageItemList);

}
