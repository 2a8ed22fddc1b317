/*
 * Declares what the settings fragment asks of its presenter: building the rows, reading and
 * writing the default folder, looking up a folder, the favorites flag and an account check.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;

public abstract class GeneralSettingsPresenter extends BasePanelPresenter<GeneralSettingsView> {

    abstract void loadList();

    abstract boolean isOnlineAccount();

    abstract String getDefaultFolder();
    abstract void setDefaultFolder(String id);
    abstract FolderObj getFolder(String globalId);

    abstract boolean isFavoritesActive();

}
