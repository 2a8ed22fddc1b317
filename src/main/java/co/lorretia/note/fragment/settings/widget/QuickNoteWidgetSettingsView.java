/*
 * Contract between the quick note widget settings screen and its presenter: the view supplies the
 * widget id and receives either the rows or the selection-limit error.
 */
package co.lorretia.note.fragment.settings.widget;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.settings.SettingListItem;

import java.util.List;

interface QuickNoteWidgetSettingsView extends BaseView {

    /**
     * Row ids for the eight actions, used both for the presenter's list and in its storeItemState
     * switch.
     */
    int TEXT_ITEM = 101;
    int TODO_ITEM = 102;
    int PHOTO_ITEM = 103;
    int AUDIO_ITEM = 104;
    int VIDEO_ITEM = 105;
    int PAINTER_ITEM = 106;
    int TIME_REMINDER_ITEM = 107;
    int PLACE_REMINDER_ITEM = 108;

    int getAppWidgetId();
    void onListDataLoaded(List<SettingListItem> itemList);
    void onMaxSelectedItemsError();
}
