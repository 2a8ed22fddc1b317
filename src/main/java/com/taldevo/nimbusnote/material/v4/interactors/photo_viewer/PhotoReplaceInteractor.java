package com.taldevo.nimbusnote.material.v4.interactors.photo_viewer;

import android.app.Activity;
import android.content.Intent;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import ablack13.bulletor.android.commands.Command;

/**
 * Same two-step flow as editing, but callReplace returns a String.
 */
public interface PhotoReplaceInteractor extends PhotoInteractor {

    /**
     * Mode code kept distinct from EDIT_MODE 401, ROTATE_MODE 403 and DELETE_MODE 404.
     */
    int REPLACE_MODE = 402;

    /**
     * Starts replacing of the photo from {@param activity}
     */
    String callReplace(Activity activity, String photoPath, Note note);

    /**
     * Handles the result of replacing
     */
    void handleReplace(Intent data, Callback callback);

    /**
     * @return command to save in {@link PhotoViewerCommanderInteractor}
     */
    Command getCommand();

    /**
     * @return attachmentGlobalId of photo that can be restored by command
     */
    String getAttachmentGlobalId();

    /**
     * Matches getNewPhotoPath on the edit and rotate interactors.
     */
    String getNewPhotoPath();
}
