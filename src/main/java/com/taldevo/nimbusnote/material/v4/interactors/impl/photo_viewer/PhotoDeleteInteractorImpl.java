/*
 * Holds the path of a photo marked for deletion and turns it into a DeleteImageCommand and,
 * through the attachment DAO, into the attachment's global id. delete only records the path and
 * returns it unchanged, so it must run before getCommand or getAttachmentGlobalId, which otherwise
 * see null.
 */
package com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer;

import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoDeleteInteractor;
import co.lorretia.note.db.dao.DaoProvider;
import ablack13.bulletor.android.commands.Command;
import ablack13.bulletor.android.commands.DeleteImageCommand;

public class PhotoDeleteInteractorImpl implements PhotoDeleteInteractor {

    private String delPhotoPath;

    @Override
    public String delete(String deleteMe) {
        delPhotoPath = deleteMe;
        return delPhotoPath;
    }

    @Override
    public Command getCommand() {
        return new DeleteImageCommand(delPhotoPath);
    }

    @Override
    public String getPhotoPath() {
        return delPhotoPath;
    }

    @Override
    public String getAttachmentGlobalId() {
        // The id is looked up by the stored local path on every call; nothing is cached.
        return DaoProvider.getAttachmentObjDao().getAttachmentGlobalIdByLocalPath(getPhotoPath());
    }

}
