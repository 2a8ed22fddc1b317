/*
 * Receives the sound settings rows once the presenter has built them.
 */
package co.lorretia.note.fragment.settings.sounds;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.common.CommonListItem;

import java.util.List;

public interface SoundsSettingsView extends BaseView {

    void onListDataLoaded(List<CommonListItem> data);
}
