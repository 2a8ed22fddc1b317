/*
 * Declares a single callback for abandoning an image pick.
 */
package com.taldevo.image_picker.ui.activities;

public interface NimbusGalleryActivityAPI {
    void cancelPickImages();
}
