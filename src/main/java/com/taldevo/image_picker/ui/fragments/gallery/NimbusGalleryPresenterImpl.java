/*
 * Decides what a tap on an image does. An already selected image is unselected; otherwise it is
 * selected unless the count has reached the viewer's limit, in which case a toast is shown. The
 * viewer is held weakly; setViewer must come first, and after onDetachViewer the field is null.
 */
package com.taldevo.image_picker.ui.fragments.gallery;

import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.image_picker.beans.ImageItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class NimbusGalleryPresenterImpl implements NimbusGalleryContract.Presenter<NimbusGalleryContract.FragmentViewer> {
    private WeakReference<NimbusGalleryContract.FragmentViewer> viewer;

    @Override
    public void setViewer(NimbusGalleryContract.FragmentViewer viewer) {
        this.viewer = new WeakReference<>(viewer);
    }

    @Override
    public void onDetachViewer() {
        viewer.clear();
        viewer = null;
    }

    @Override
    public NimbusGalleryContract.FragmentViewer getViewer() {
        return viewer.get();
    }

    @Override
    public void selectImage(ImageItem image) {
        if (image != null) {
            List<ImageItem> selectedImages = getViewer().getSelectedImages();
            // Membership depends on ImageItem equality against the adapter's selected list.
            if (selectedImages.contains(image)) {
                getViewer().onImageUnselected(image);
            } else {
                // With a limit of 9 and 9 images selected, a new tap shows the limit toast instead
                // of selecting.
                if (getViewer().getMaxSelectionItemCount() == selectedImages.size()) {
                    Toast.makeText(getViewer().getActivity(), getViewer().getActivity().getString(R.string.text_amount_limit), Toast.LENGTH_SHORT).show();
                } else {
                    getViewer().onImageSelected(image);
                }
            }
        }
    }
}
