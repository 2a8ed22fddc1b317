/*
 * Maps a temporary note's type string to a localized default title read through the global
 * application context.
 */
package co.lorretia.note.utils;

import android.content.Context;

import co.lorretia.note.app.App;

import com.selvotro.cropper.R;

public class TempNoteTitleHelper {

    public static String getTitle(String tempNoteType) {
        Context context = App.getGlobalAppContext();

        // A switch on a null String throws NullPointerException, so null becomes "", which falls
        // to the unnamed-note title like any unknown type.
        if (tempNoteType == null) {
            tempNoteType = "";
        }

        switch (tempNoteType) {
            case "picture":
                return getString(context, R.string.text_photo_note);
            case "audio":
                return getString(context, R.string.text_audio_note);
            case "video":
                return getString(context, R.string.text_video_note);
            case "todo":
                return getString(context, R.string.text_todo_list);
            default:
                return getString(context, R.string.text_unnamed_note);
        }
    }

    private static String getString(Context context, int resId) {
        return context.getString(resId);
    }

}
