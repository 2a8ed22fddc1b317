/*
 * Presenter contract for the drawer menu: build the list, collapse the fab menu, start a sync,
 * look up a folder and refresh premium state.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.menu;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;

public abstract class MenuPresenter extends BasePanelPresenter<MenuView> {
    abstract void loadList();

    abstract void invertBasis();

    abstract void startSync();

    abstract FolderObj getFolderObj(String folderGlobalId);

    abstract void invalidatePremiumState();
}
