/*
 * Defines the row ids shared by the presenter's list items and the fragment's click switch, plus
 * the callbacks the presenter makes on the view.
 */
package co.lorretia.note.fragment.settings.editor;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.common.CommonListItem;

import java.util.List;

public interface EditorSettingsView extends BaseView {

    int IMAGE_QUALITY = 101;
    int SCALE_IMAGES = 102;
    int DEFAULT_TAGS = 103;
    int MARKDOWN = 111;
    int NEW_EDITOR_CURSOR_POSITION = 108;
    int NEW_EDITOR_PREVIEW_PANEL = 109;
    int NEW_EDITOR_DEF_STYLE = 107;
    int AUDIO_QUALITY = 110;

    void onListDataLoaded(List<CommonListItem> list);

    boolean isTablet();
}
