/*
 * View contract through which a presenter hands back the loaded list of CommonListItem entries.
 */
package co.lorretia.note.fragment.settings.about;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.common.CommonListItem;

import java.util.List;

interface AboutUsView extends BaseView {

    void onListDataLoaded(List<CommonListItem> data);
}
