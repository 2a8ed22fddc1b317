/*
 * Collects the image URIs returned by a picker activity result into one list. It gathers them from
 * the intent's main data URI, from an extra used on API levels up to ICE_CREAM_SANDWICH_MR1, and
 * from ClipData on JELLY_BEAN and later. A null intent gives an empty list.
 */
package co.lorretia.note.utils;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

public class ImagePickerResultGetter {
    private static String EXTRA_ICECREAM_CLIPDATA_COMPATIBLE = "extra_icecream_clipdata_compatible";

    public static ArrayList<Uri> handleResult (Intent data) {
        if (data == null) {
            return new ArrayList<>();
        }

        ArrayList<Uri> uris = new ArrayList<>();

        Uri openedUri = data.getData();
        if (openedUri != null) {
            uris.add(data.getData());

            // This extra's list repeats the main data URI as its first element, so copying starts
            // at index 1.
            if (data.getExtras() != null && data.getExtras().containsKey(EXTRA_ICECREAM_CLIPDATA_COMPATIBLE)
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                ArrayList<Uri> extraUris = data.getExtras().getParcelableArrayList(EXTRA_ICECREAM_CLIPDATA_COMPATIBLE);
                if (extraUris.size() > 1) {
                    for (int i = 1; i < extraUris.size(); i++) {
                        uris.add(extraUris.get(i));
                    }
                }
            }
        }

        // ClipData holds every picked item for multiple selection. When getData was also set, its
        // URI is the first clip item and is not added twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();

                // skip the first clip item when it was already taken from getData()
                int i = uris.size() == 0 ? 0 : 1;
                for (; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            }
        }

        return uris;
    }
}
