/*
 * Shared intent keys and the get-content action for configuring the picker. The gallery fragment
 * reads the count, multiple, default-list, camera and output keys from its arguments, and uses the
 * clip-data key when returning results.
 */
package com.taldevo.image_picker.ui.activities;

import android.content.Intent;

public interface NimbusGalleryAPI {
    String EXTRA_ICECREAM_CLIPDATA_COMPATIBLE = "extra_icecream_clipdata_compatible";
    String EXTRA_DEFAULT_SELECTED_LIST = "android.intent.action.EXTRA_DEFAULT_SELECTED_LIST";
    String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    String EXTRA_SELECT_COUNT = "max_select_count";
    String EXTRA_SHOW_CAMERA = "select_camera";
    String EXTRA_OUTPUT = "output";

    String ACTION_GET_CONTENT = Intent.ACTION_GET_CONTENT;
}
