/*
 * Holds, in memory, a list of commands and a map from attachment global id to photo path; both
 * getters return the live collections, not copies.
 */
package com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer;

import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoViewerCommanderInteractor;
import co.lorretia.note.db.dao.DaoProvider;
import ablack13.bulletor.android.commands.Command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoViewerCommanderInteractorImpl implements PhotoViewerCommanderInteractor {

    private ArrayList<Command> commands = new ArrayList<>();
    /**
     * A repeated global id overwrites the earlier path, and a null id from the lookup becomes a
     * null key.
     */
    private Map<String, String> photosInfo = new HashMap<>();

    @Override
    public void addCommand(Command command) {
        // Null commands are dropped, so the list holds only non-null entries.
        if (command != null)
            commands.add(command);
    }

    @Override
    public void addPhotoInfo(String attachmentGlobalId, String path) {
        if (path != null) {
            String globalId = attachmentGlobalId;
            // The attachment DAO is queried only when no id was passed in.
            if (globalId == null)
                globalId = DaoProvider.getAttachmentObjDao().getAttachmentGlobalIdByLocalPath(path);
            photosInfo.put(globalId, path);
        }
    }

    /**
     * Clears all commands if commands is not null
     */
    @Override
    public void clearCommands() {
        if(commands != null)
            commands.clear();
    }

    /**
     * @return all commands
     */
    @Override
    public ArrayList<Command> getCommands() {
        return commands;
    }

    @Override
    public Map<String, String> getPhotosInfoPaths() {
        return photosInfo;
    }
}
