/*
 * View contract that receives the sync settings list of SettingListItem entries once loaded.
 */
package co.lorretia.note.fragment.settings.synchronization;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.settings.SettingListItem;

import java.util.List;

public interface SyncSettingsView extends BaseView {

    void onListDataLoaded(List<SettingListItem> itemList);
}
