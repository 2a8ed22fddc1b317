package com.taldevo.nimbusnote.material.v4.interactors.photo_viewer;

import com.taldevo.nimbusnote.material.v4.common.Interactor;
import ablack13.bulletor.android.commands.Command;

/**
 * Deletes a photo by path and exposes a command for the commander.
 */
public interface PhotoDeleteInteractor extends Interactor {

    /**
     * Mode code kept distinct from EDIT_MODE 401, REPLACE_MODE 402 and ROTATE_MODE 403.
     */
    int DELETE_MODE = 404;

    /**
     * Deletes the photo
     *
     * @param path of photo
     * @return result of the deletion
     */
    String delete(String path);

    /**
     * @return command to save in {@link PhotoViewerCommanderInteractor}
     */
    Command getCommand();

    /**
     * @return attachmentGlobalId of photo that can be restored by command
     */
    String getAttachmentGlobalId();

    /**
     * @return photo path
     */
    String getPhotoPath();
}
