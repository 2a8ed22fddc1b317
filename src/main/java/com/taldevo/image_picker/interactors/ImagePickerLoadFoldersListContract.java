/*
 * Activity-backed viewer that receives the grouped folder list built by LoadFoldersListInteractor,
 * with the all-images entry first.
 */
package com.taldevo.image_picker.interactors;

import ablack13.blackhole_core.BH_ActivityViewer;

import com.taldevo.image_picker.beans.FolderItem;

import java.util.List;

public interface ImagePickerLoadFoldersListContract extends BH_ActivityViewer {

    void onFoldersListDataChanged(List<FolderItem> foldersList);

}
