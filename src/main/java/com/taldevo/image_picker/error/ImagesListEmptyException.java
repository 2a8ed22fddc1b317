/*
 * Checked exception with no message or cause, identified by its type alone.
 */
package com.taldevo.image_picker.error;

public class ImagesListEmptyException extends Exception {

    public ImagesListEmptyException() {
        super();
    }

}
