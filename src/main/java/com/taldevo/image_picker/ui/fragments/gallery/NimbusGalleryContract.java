/*
 * Groups the view and presenter interfaces of the gallery screen. The fragment viewer merges the
 * image-loading, toolbar, result and cancel contracts with selection callbacks and settings
 * queries. The presenter adds selectImage, which NimbusGalleryPresenterImpl answers by reading the
 * viewer's selection and limit and then calling onImageSelected or onImageUnselected back on it.
 */
package com.taldevo.image_picker.ui.fragments.gallery;

import ablack13.blackhole_core.BH_FragmentViewer;
import ablack13.blackhole_core.BH_Presenter;

import com.taldevo.image_picker.beans.ImageItem;
import com.taldevo.image_picker.interactions.PickerToolbarInteraction;
import com.taldevo.image_picker.interactors.CancelImagesResultContract;
import com.taldevo.image_picker.interactors.LoadImagesListContract;
import com.taldevo.image_picker.interactors.SetResultSelectedImagesContract;
import com.taldevo.image_picker.ui.ToolbarContract;

public class NimbusGalleryContract {
    interface FragmentViewer extends BH_FragmentViewer, LoadImagesListContract, ToolbarContract.FragmentViewer,
            PickerToolbarInteraction, SetResultSelectedImagesContract, CancelImagesResultContract {
        boolean isShownCameraAction();

        boolean isInMultipleMode();

        int getMaxSelectionItemCount();

        void takeImageFromCamera();

        void onImageSelected(ImageItem image);

        void onImageUnselected(ImageItem image);
    }

    interface Presenter<T extends FragmentViewer> extends BH_Presenter<T> {
        void selectImage(ImageItem image);
    }
}
