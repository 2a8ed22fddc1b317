package com.taldevo.nimbusnote.material.v4.interactors.photo_viewer;

import android.app.Activity;
import android.content.Intent;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import ablack13.bulletor.android.commands.Command;

/**
 * Two steps: callEdit starts editing from an Activity, then handleEdit takes the result Intent and
 * fires the Callback.
 */
public interface PhotoEditInteractor extends PhotoInteractor {

    /**
     * Mode code kept distinct from REPLACE_MODE 402, ROTATE_MODE 403 and DELETE_MODE 404.
     */
    int EDIT_MODE = 401;

    /**
     * Starts editing of the photo from {@param activity}
     * @param activity in which source will be photo
     * @param photoPath original photo
     * @param note where photo exists
     */
    void callEdit(Activity activity, String photoPath, Note note);

    /**
     * Handles the result of editing
     * @param data - {@link Intent} fetched from {@link Activity#onActivityResult(int, int, Intent)}
     * @param callback calls when handling finishes
     */
    void handleEdit(Intent data, Callback callback);

    /**
     * @return command to save in {@link PhotoViewerCommanderInteractor}
     */
    Command getCommand();

    /**
     * @return attachmentGlobalId of photo that can be restored by command
     */
    String getAttachmentGlobalId();

    /**
     * @return edited photo path
     */
    String getNewPhotoPath();


}
