/*
 * Callbacks a menu screen's view implements: it receives loaded menu items and workspace lists,
 * sync state changes and the id of a workspace being left.
 */
package co.lorretia.note.fragment.menu;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.utils.menu.MenuFragmentItem;

import java.util.List;

public interface MenuView extends BaseView {

    void onListDataLoaded(List<MenuFragmentItem> items);
    void onWorkSpaceListDataLoaded(List<IWorkSpace> items);
    void changeBasisVisibility(boolean visible);

    void onSync(boolean isSyncing);
    void onLeaveWorkSpace(String workspaceId);
}
