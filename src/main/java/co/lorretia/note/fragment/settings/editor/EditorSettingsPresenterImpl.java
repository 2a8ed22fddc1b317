/*
 * Builds the editor settings rows and reads and writes the settings behind them, mostly through
 * AppConf and, for image quality, ImageUtil. loadList disposes any earlier build, produces the
 * list on the calling thread and hands it to the view through ifViewAttachedWithLockCheck;
 * detachView disposes the last subscription. Toggle methods flip the stored flag, and the image
 * quality and cursor position setters also rebuild the list. Index getters and setters translate
 * between stored enums and the dialog positions the fragment shows.
 */
package co.lorretia.note.fragment.settings.editor;

import co.lorretia.core.R;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.Preset;
import co.lorretia.note.adapter.base.interfaces.SelectionItem;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.app.App;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.ImageUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class EditorSettingsPresenterImpl extends EditorSettingsPresenter {

    /**
     * Subscription from the most recent loadList call, kept so that a later call or detachView can
     * dispose it.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Disposing the earlier subscription means only the newest list gets delivered.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        // Observable.just has no scheduler here, so the map and subscribe steps run on the
        // caller's thread before loadList returns.
        loadListDisposable = Observable.just(true)
                .map(aBoolean -> {
                    final List<CommonListItem> list = new ArrayList<>();

                    // Rows appear in the order they are added; the header uses id 0, which matches
                    // no case in the fragment's click switch.
                    list.add(new CommonListItem(0, R.string.text_general_settings, CommonListItem.HEADER)
                    );

                    AppConf.get().getEditorCursorPosition();
                    String editorCursorPositionTitle = App.getGlobalAppContext().getString(R.string.new_editor_cursor_position_menu_item_title);

                    list.add(new CommonListItem(EditorSettingsView.NEW_EDITOR_CURSOR_POSITION, editorCursorPositionTitle, CommonListItem.TWO_LINE)
                            .setSubTextResId(R.string.new_editor_cursor_position_menu_item_desc)
                    );

                    list.add(new CommonListItem(EditorSettingsView.NEW_EDITOR_DEF_STYLE, R.string.new_editor_def_style_menu_item_title, CommonListItem.TWO_LINE)
                            .setSubTextResId(R.string.new_editor_def_style_menu_item_desc)
                    );

                    list.add(new CommonListItem(EditorSettingsView.IMAGE_QUALITY, R.string.text_image_quality, CommonListItem.TWO_LINE)
                                    .setSubTextResId(R.string.image_quality_subtext)
                    );

                    list.add(new CommonListItem(EditorSettingsView.AUDIO_QUALITY, R.string.audio_quality_title, CommonListItem.TWO_LINE)
                                    .setSubTextResId(R.string.audio_quality_desc)
                    );

                    // Switch rows take their starting state from the stored settings each time the
                    // list is built.
                    list.add(new CommonListItem(EditorSettingsView.MARKDOWN, R.string.new_editor_markdown_title, CommonListItem.SWITCH)
                            .setSubTextResId(R.string.new_editor_markdown_desc)
                            .setState(isMarkDownActive())
                    );

                    list.add(new CommonListItem(EditorSettingsView.DEFAULT_TAGS, R.string.default_tags, CommonListItem.SWITCH)
                                    .setSubTextResId(R.string.default_tags_subtext)
                                    .setState(isDefaultTagsEnabled())
                    );

                    // The scale-images row is added only when AppConf reports a tablet.
                    if (isScaleImagesOptionsAvailable()) {
                        list.add(new CommonListItem(EditorSettingsView.SCALE_IMAGES, R.string.scale_image, CommonListItem.SWITCH)
                                        .setSubTextResId(R.string.scale_image_subtext)
                                        .setState(isScaleImagesInEditor())
                        );
                    }

                    return list;
                })
                .subscribe(list -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(list)));
    }

    @Override
    public int getImageQualityIndex() {
        int index;

        ImageUtil.Quality quality = getImageQualityValueFromPreferences();
        // Maps the stored quality to its dialog position, LOW = 0 up to MAXIMUM = 4; for example,
        // a stored HIGH preselects position 2, and LOW or any unmatched value gives 0.
        switch (quality) {
            case MEDIUM:
                index = 1;
                break;
            case HIGH:
                index = 2;
                break;
            case VERY_HIGH:
                index = 3;
                break;
            case MAXIMUM:
                index = 4;
                break;
            case LOW:
            default:
                index = 0;
                break;
        }

        return index;
    }

    @Override
    int getAudioQualityIndex() {
        int id;
        Preset preset = AppConf.get().getAudioQualityPreset();
        // AMR and any other preset give 0, and MP3 gives 1, matching the fragment's label order.
        switch (preset) {
            case AMR:
            default:
                id = 0;
                break;
            case MP3:
                id = 1;
                break;
        }
        return id;
    }

    @Override
    void changeScaleImagesState(boolean newState) {
        AppConf.get().setEditorScaleImagesEnabled(newState);
    }

    @Override
    void changeDefaultTagsState() {
        // Reads the stored value and writes its opposite, so each call flips it.
        boolean defaultTagsEnabled = AppConf.get().isNeedToAddDefaultTagsForNewNote();
        AppConf.get().setAddDefaultTagsForNewNote(!defaultTagsEnabled);
    }

    @Override
    void invertMarkDown() {
        boolean needInvertState = isMarkDownActive();
        AppConf.get().setMarkDownActive(!needInvertState);
    }

    @Override
    void setCursorPosition(int index) {
        // Stores the raw dialog index, then rebuilds the list if a view is attached.
        AppConf.get().setEditorCursorPosition(index);

        ifViewAttachedWithLockCheck(view -> {
            loadList();
        });
    }

    @Override
    void changePreviewPanelVisibleState() {
        boolean previewPanelVisible = AppConf.get().isFoldersTagsHeaderEnabled();
        AppConf.get().setFoldersTagsHeaderEnabled(!previewPanelVisible);
    }

    private ImageUtil.Quality getImageQualityValueFromPreferences() {
        return ImageUtil.INSTANCE.getCompressedLevel();
    }

    private boolean isScaleImagesOptionsAvailable() {
        return AppConf.get().isTablet();
    }

    private boolean isScaleImagesInEditor() {
        return AppConf.get().isEditorScaleImagesEnabled();
    }

    private boolean isDefaultTagsEnabled() {
        return AppConf.get().isNeedToAddDefaultTagsForNewNote();
    }

    private static boolean isMarkDownActive() {
        return AppConf.get().isMarkDownActive();
    }

    @Override
    void onPostResumeTrigger() {
        // Posts to the bus a SelectionItem whose lambda returns the string "3".
        Bus.post((SelectionItem) () -> String.valueOf(3));
    }

    @Override
    void setImageQuality(ImageUtil.Quality quality) {
        // ImageUtil keeps the compression level that getImageQualityIndex reads back.
        ImageUtil.INSTANCE.setCompressedLevel(quality);

        ifViewAttachedWithLockCheck(view -> {
            loadList();
        });
    }

    @Override
    void setAudioQuality(int index) {
        // Index 0 and any unexpected index store AMR; index 1 stores MP3.
        switch (index) {
            case 0:
            default:
                AppConf.get().setAudioQualityPreset(Preset.AMR);
                break;
            case 1:
                AppConf.get().setAudioQualityPreset(Preset.MP3);
                break;
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);

        // Disposes the last list build so that no list is delivered after the view detaches.
        Disposable d = loadListDisposable;
        if (d != null && !d.isDisposed()) d.dispose();
    }
}
