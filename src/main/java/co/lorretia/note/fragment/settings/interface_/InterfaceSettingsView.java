/*
 * Screen contract that the interface settings presenter is typed on, through which it delivers the
 * loaded list of settings rows.
 */
package co.lorretia.note.fragment.settings.interface_;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.common.CommonListItem;

import java.util.List;

public interface InterfaceSettingsView extends BaseView {

    void onListDataLoaded(List<CommonListItem> data);
}
