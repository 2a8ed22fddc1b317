package com.taldevo.image_picker.callbacks;

import android.net.Uri;

/**
 * Selection and unselection arrive one URI per call, so the implementer keeps the running set
 * itself.
 */
public interface PickerCallbacks {

    /**
     * Occurs when the user selects a picture
     */
    void onImageSelected(Uri pickedImageUri);

    /**
     * Occurs when the user unselects a picture
     */
    void onImageUnselected(Uri unselectedImageUri);

    /**
     * Occurs when the user selects a single picture
     */
    void onSingleImageSelected(Uri pickedImageUri);

    /**
     * Occurs when the user picks a picture from the Camera
     */
    void onCameraShot(Uri imageUri);

    /**
     * Occurs when the user cancels the picking flow
     */
    void onCancelAction();

    void onClear();

    /**
     * Occurs when the user confirms the adding of images
     */
    void onDoneAction();
}
