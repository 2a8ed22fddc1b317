package co.lorretia.note.fragment.settings;

import androidx.annotation.Nullable;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.common.CommonListItem;

import java.util.List;

/**
 * View side of the general settings screen, fed by GeneralSettingsPresenterImpl.
 */
public interface GeneralSettingsView extends BaseView {

    /**
     * Called on the main thread with the full list, which replaces any earlier one.
     */
    void onListDataLoaded(List<CommonListItem> items);

    /**
     * The id of the row whose screen is open in the other panel.
     */
    void onItemSelectionChanged(@Nullable String activatedId);
}
