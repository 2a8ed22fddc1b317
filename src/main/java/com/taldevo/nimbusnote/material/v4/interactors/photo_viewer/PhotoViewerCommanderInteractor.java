package com.taldevo.nimbusnote.material.v4.interactors.photo_viewer;

import com.taldevo.nimbusnote.material.v4.common.Interactor;
import ablack13.bulletor.android.commands.Command;

import java.util.ArrayList;
import java.util.Map;

/**
 * Gathers commands from photo actions plus a map from attachmentGlobalId to path.
 */
public interface PhotoViewerCommanderInteractor extends Interactor {

    /**
     * Adds {@param command} to commands array
     * @param command to add
     */
    void addCommand(Command command);

    /**
     * Adds {@param path} to photosInfo map with key that equals attachmentGlobalId of photo
     * @param attachmentGlobalId if you already know attachmentGlobalId
     * @param path path to photo as value in photosInfo map
     */
    void addPhotoInfo(String attachmentGlobalId, String path);

    /**
     * Clears all commands if commands is not null
     */
    void clearCommands();

    /**
     * @return all commands
     */
    ArrayList<Command> getCommands();

    /**
     * Keys are attachmentGlobalIds, values are photo paths added through addPhotoInfo.
     */
    Map<String, String> getPhotosInfoPaths();
}
