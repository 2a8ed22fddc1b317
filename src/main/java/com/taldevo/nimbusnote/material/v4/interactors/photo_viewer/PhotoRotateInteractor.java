package com.taldevo.nimbusnote.material.v4.interactors.photo_viewer;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import ablack13.bulletor.android.commands.Command;

/**
 * Rotation takes one call with no Activity and reports completion through the Callback.
 */
public interface PhotoRotateInteractor extends PhotoInteractor{

    /**
     * Mode code kept distinct from EDIT_MODE 401, REPLACE_MODE 402 and DELETE_MODE 404.
     */
    int ROTATE_MODE = 403;

    /**
     * Rotates the photo and calls {@code callback} when finished
     */
    void callRotate(String path, Note note, Callback callback);

    /**
     * @return command to save in {@link PhotoViewerCommanderInteractor}
     */
    Command getCommand();

    /**
     * @return attachmentGlobalId of photo that can be restored by command
     */
    String getAttachmentGlobalId();

    /**
     * @return new edited photo path
     */
    String getNewPhotoPath();



}
