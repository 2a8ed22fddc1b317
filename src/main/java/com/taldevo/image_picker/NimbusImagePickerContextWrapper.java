/*
 * Static holder for one Context; get() returns null until setContext has been called.
 */
package com.taldevo.image_picker;

import android.content.Context;

public class NimbusImagePickerContextWrapper {

    private static Context CONTEXT;

    public static void setContext(Context context) {
        CONTEXT = context;
    }

    public static Context get() {
        return CONTEXT;
    }
}
