package com.taldevo.image_picker.error;

/**
 * Checked; RxNimbusImagePicker.cancel emits it as the stream's error.
 */
public class UserCancelException extends Exception {
    /**
     * Used for signaling to subscribers of the rx-observable that the user has cancelled
     * the operation of picking an image / images
     */
    public UserCancelException() {
        super();
    }
}
