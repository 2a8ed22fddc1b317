/*
 * Screen contract that the search settings presenter is typed on, through which it delivers the
 * loaded list of search settings rows.
 */
package co.lorretia.note.fragment.settings.search;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.common.CommonListItem;

import java.util.List;

public interface SearchSettingsView extends BaseView {

    void onListDataLoaded(List<CommonListItem> data);
}
