/*
 * Builds a display name for a new attachment. Photo, audio and video get a localized label, the
 * current date and time, and a fixed extension. Any other type falls back to the metadata's
 * display name.
 */
package co.lorretia.note.utils.attachment;

import co.lorretia.note.app.App;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.OneUtils;

import com.selvotro.cropper.R;

import java.text.DateFormat;

public class AttachmentDisplayNameHelper {
    public static String getName(String type, OneUtils.Files.MetaData metadata) {
        String attachDisplayName;

        DateFormat dateFormat = DateTime.getDateFormatInstance(App.getGlobalAppContext());
        // Slashes become dashes so the date can sit inside a file name, turning a d/M/y style
        // format into d-M-y.
        String dateTimeNameSufix = dateFormat.format(System.currentTimeMillis()).replace("/", "-");

        switch (type) {
            case "image":
                attachDisplayName = getString(R.string.text_fab_photo) + " " + dateTimeNameSufix + ".jpg";
                break;
            case "audio":
                attachDisplayName = getString(R.string.text_fab_audio) + " " + dateTimeNameSufix + ".amr";
                break;
            case "video":
                attachDisplayName = getString(R.string.text_fab_video) + " " + dateTimeNameSufix + ".mp4";
                break;
            default:
                // Only this branch reads metadata, so the media types never touch it.
                attachDisplayName = metadata.displayName;
                break;
        }

        return attachDisplayName;
    }


    private static String getString(int stringResId) {
        return App.resources().getString(stringResId);
    }
}
