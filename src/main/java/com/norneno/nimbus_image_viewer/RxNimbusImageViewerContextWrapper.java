/*
 * Holds one process-wide Context in a static field, and get returns null until setContext has run.
 */
package com.norneno.nimbus_image_viewer;

import android.content.Context;

public class RxNimbusImageViewerContextWrapper {

    private static Context CONTEXT;

    public static void setContext(Context context) {
        CONTEXT = context;
    }

    public static Context get() {
        return CONTEXT;
    }

}
