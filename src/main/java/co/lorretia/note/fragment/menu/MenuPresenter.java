/*
 * Declares the abstract presenter contract for the menu panel, typed to MenuView through
 * BasePanelPresenter; concrete subclasses implement every listed operation, including workspace
 * switching, sync and folder lookup by id.
 */
package co.lorretia.note.fragment.menu;

import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class MenuPresenter extends BasePanelPresenter<MenuView> {

    abstract void loadMenuList();

    abstract void loadWorkSpacesList();

    abstract void changeWorkSpace(boolean fromSettings, String id);

    abstract void invertBasis();

    abstract void startSync();

    abstract void leaveCurrentWorkSpace();

    abstract FolderObj getFolderObj(String id);

    abstract void invalidatePremiumState();
}
