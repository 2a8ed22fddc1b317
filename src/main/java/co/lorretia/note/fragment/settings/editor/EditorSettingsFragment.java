/*
 * Shows the editor settings as one list and turns taps on its rows into presenter calls or
 * single-choice dialogs. The presenter builds the rows when loadContentData runs and returns them
 * through onListDataLoaded. That method feeds the adapter created in onCreate and attached to the
 * RecyclerView in initUI. Dialog choices are converted into the values the presenter stores, and
 * some of them make the presenter rebuild the list. The toolbar is rebuilt with its own title and
 * a back arrow only in the standalone and second-tablet-panel modes.
 */
package co.lorretia.note.fragment.settings.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import co.lorretia.core.R;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.IToolbar;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Preset;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration;
import co.lorretia.note.fragment.settings.editor.config_style.EditorStyleFragment;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.ImageUtil;
import co.lorretia.note.view.FixedLinearLayoutManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;

public class EditorSettingsFragment
        extends BasePanelFragment<EditorSettingsView, EditorSettingsPresenter>
        implements EditorSettingsView {

    /**
     * Created in onCreate, which the fragment lifecycle runs before initUI attaches it, so it
     * already exists when the RecyclerView is set up; onListDataLoaded replaces its items as a
     * whole.
     */
    private CommonListAdapter adapter;

    @NotNull
    @Override
    public EditorSettingsPresenter createPresenter() {
        return new EditorSettingsPresenterImpl();
    }

    public static EditorSettingsFragment newInstance() {
        return new EditorSettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dispatches on the row id, which is one of the EditorSettingsView constants the presenter
        // set on the row; rows with any other id, such as the header with id 0, fall through and
        // do nothing.
        adapter = new CommonListAdapter(item -> {
            switch (item.getId()) {
                case IMAGE_QUALITY:
                    String[] qualities = getResources().getStringArray(R.array.qualities_arr_editor_settings);
                    // Preselects the stored quality from getImageQualityIndex, whose 0 to 4
                    // positions follow the same LOW to MAXIMUM order as the switch below.
                    BaseDialogCompat.getInstance(getContext())
                            .title(R.string.text_image_quality)
                            .items(qualities)
                            .itemsCallbackSingleChoice(
                                    getPresenter().getImageQualityIndex(),
                                    (dialog, itemView, which, text) -> {
                                        ImageUtil.Quality quality;
                                        // Converts the dialog position back to a quality, the
                                        // reverse of getImageQualityIndex; for example, picking
                                        // the fourth entry (which = 3) stores VERY_HIGH, and any
                                        // position above 4 falls back to MAXIMUM.
                                        switch (which) {
                                            case 0:
                                                quality = ImageUtil.Quality.LOW;
                                                break;
                                            case 1:
                                                quality = ImageUtil.Quality.MEDIUM;
                                                break;
                                            case 2:
                                                quality = ImageUtil.Quality.HIGH;
                                                break;
                                            case 3:
                                                quality = ImageUtil.Quality.VERY_HIGH;
                                                break;
                                            case 4:
                                                quality = ImageUtil.Quality.MAXIMUM;
                                                break;
                                            default:
                                                quality = ImageUtil.Quality.MAXIMUM;
                                                break;
                                        }

                                        // The presenter also rebuilds the list here while the view
                                        // is attached.
                                        getPresenter().setImageQuality(quality);
                                        return true;
                                    })
                            .positiveText(R.string.text_ok_change_tags_activity)
                            .negativeText(R.string.text_cancel)
                            .show();
                    break;
                case SCALE_IMAGES:
                    // Passes the switch state carried by the clicked item, whereas the other
                    // switch rows make the presenter flip the stored value itself.
                    getPresenter().changeScaleImagesState(item.isState());
                    break;
                case DEFAULT_TAGS:
                    getPresenter().changeDefaultTagsState();
                    break;
                case MARKDOWN:
                    getPresenter().invertMarkDown();
                    break;
                case NEW_EDITOR_CURSOR_POSITION:
                    // The stored position is used directly as the preselected index, so 0 selects
                    // the title entry and 1 the body entry.
                    int cursorPosition = AppConf.get().getEditorCursorPosition();

                    BaseDialogCompat.getInstance(getContext())
                            .title(R.string.new_editor_cursor_position_dialog_title)
                            .items(getString(R.string.note_title), getString(R.string.note_body))
                            .itemsCallbackSingleChoice(cursorPosition, (dialog, view, which, text) -> {
                                // The chosen index is stored unchanged, and the list is then
                                // rebuilt.
                                getPresenter().setCursorPosition(which);
                                return true;
                            })
                            .negativeText(R.string.text_cancel)
                            .show();
                    break;
                case NEW_EDITOR_PREVIEW_PANEL:
                    getPresenter().changePreviewPanelVisibleState();
                    break;
                case NEW_EDITOR_DEF_STYLE:
                    // Opens the default style screen as a separate OnePanelActivity hosting
                    // EditorStyleFragment.
                    startActivity(
                            OnePanelActivity.getStartIntent(getActivity(), EditorStyleFragment.class)
                    );
                    break;
                case EditorSettingsView.AUDIO_QUALITY:
                    // Labels are the enum names in AMR, MP3 order, which matches the 0 and 1
                    // positions used by getAudioQualityIndex and setAudioQuality.
                    String[] qualitiesAudio = {Preset.AMR.name().toUpperCase(), Preset.MP3.name().toUpperCase()};
                    BaseDialogCompat.getInstance(getContext())
                            .title(R.string.audio_quality_title)
                            .items(qualitiesAudio)
                            .itemsCallbackSingleChoice(getPresenter().getAudioQualityIndex(),
                                    (dialog, itemView, which, text) -> {
                                        getPresenter().setAudioQuality(which);
                                        return true;
                                    })
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .show();
                    break;
            }
        });
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        RxPanelHelper.MODE mode = getPanelMode();
        IToolbar toolbar = getCurrentToolbar();
        // In any other panel mode the toolbar stays as the base class left it.
        switch (mode) {
            case PORTRAIT_TABLET_PANEL_2:
            case STANDALONE:
                // Removes views left by a previous screen before this screen's title, back arrow
                // and empty menu are set.
                toolbar.removeAllViews();
                toolbar.setTitle(getString(R.string.text_editor_settings));

                toolbar.setNavigation(R.drawable.ic_back_arrow_styled,
                        new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                // Back navigation is handed to the activity; null is returned in
                                // place of the Kotlin Unit value.
                                getActivity().onBackPressed();
                                return null;
                            }
                        });

                toolbar.clearMenu();
                break;
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();

        // Starts the row build; the finished rows arrive through onListDataLoaded.
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the presenter post its bus event each time this screen resumes.
        getPresenter().onPostResumeTrigger();
    }

    @Override
    public void initUI(View v) {
        // The layout and the view id come from a different R class than the strings used elsewhere
        // in this fragment.
        RecyclerView recyclerView = v.findViewById(com.bvblogic.nimbusnote.R.id.recyclerView);

        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), LinearLayout.VERTICAL));
    }

    @Override
    public void onListDataLoaded(List<CommonListItem> items) {
        adapter.setItems(items);
    }

    @Override
    public boolean isTablet() {
        // Reports a tablet whenever DeviceUtils does not classify the device as a smart screen.
        return !DeviceUtils.isSmartScreen(getContext());
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_general_settings;
    }
}
