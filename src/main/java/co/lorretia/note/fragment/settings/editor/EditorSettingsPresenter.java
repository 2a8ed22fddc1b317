/*
 * Declares what the editor settings fragment calls on its presenter: building the row list,
 * reading and storing settings from dialog and switch choices, and a resume hook. The methods are
 * package-private, so only code in this package calls them.
 */
package co.lorretia.note.fragment.settings.editor;

import co.lorretia.note.fragment.BasePanelPresenter;
import co.lorretia.note.utils.ImageUtil;

public abstract class EditorSettingsPresenter extends BasePanelPresenter<EditorSettingsView> {

    abstract void loadList();

    abstract int getImageQualityIndex();

    abstract void changeScaleImagesState(boolean newState);

    abstract void changeDefaultTagsState();

    abstract void invertMarkDown();

    abstract void setCursorPosition(int position);

    abstract void changePreviewPanelVisibleState();

    abstract void onPostResumeTrigger();

    abstract void setImageQuality(ImageUtil.Quality quality);

    abstract int getAudioQualityIndex();

    abstract void setAudioQuality(int index);
}
