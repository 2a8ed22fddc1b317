/*
 * Activity-backed viewer that supplies the selected ImageItem list and receives it back converted
 * to file Uris.
 */
package com.taldevo.image_picker.interactors;

import ablack13.blackhole_core.BH_ActivityViewer;

import android.net.Uri;

import com.taldevo.image_picker.beans.ImageItem;

import java.util.List;

public interface SetResultSelectedImagesContract extends BH_ActivityViewer {

    void onImageResult(List<Uri> uriList);

    List<ImageItem> getSelectedImages();

}
