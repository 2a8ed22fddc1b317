/*
 * Builds a display name for a new attachment. For the image, audio and video types, the name is a
 * localized label, a space, the current date and time, and a fixed extension. Any other type keeps
 * the metadata's display name.
 */
package com.taldevo.nimbusnote.material.v4.utils;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.utils.DateTime;

import java.text.DateFormat;

/**
 * NOTE: All images, audio records, video records will be marked with current date and time
 */
public class AttachmentDisplayNameHelper {

    public static String getName(String type, OneUtils.Files.MetaData metaData) {
        String attachDisplayName;
        DateFormat dateFormat = DateTime.getDateFormatInstance(App.getGlobalAppContext());
        // Slashes from the locale's date format become dashes so the suffix cannot split the name
        // into path segments. Spaces and colons from the format stay as they are.
        String dateTimeNameSufix = dateFormat.format(System.currentTimeMillis()).replace("/", "-");
        switch (type) {
            case "image":
                attachDisplayName = getString(R.string.text_fab_photo) + " " + dateTimeNameSufix + ".jpg";
                break;

            case "audio":
                // FIXME Optimize amr file extension with mime detection
                attachDisplayName = getString(R.string.text_fab_audio) + " " + dateTimeNameSufix + ".amr";
                break;

            case "video":
                attachDisplayName = getString(R.string.text_fab_video) + " " + dateTimeNameSufix + ".mp4";
                break;

            // metaData is read only in this branch, so the three media types still work when it is
            // null.
            default:
                attachDisplayName = metaData.displayName;
                break;
        }

        return attachDisplayName;
    }

    private static String getString(int resId) {
        return App.resources().getString(resId);
    }
}
