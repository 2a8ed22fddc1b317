/*
 * Shows the general settings list in a panel and turns each row tap into a screen, a dialog or a
 * stored setting. loadContentData asks the presenter to build the rows, and the result comes back
 * in onListDataLoaded, which fills the adapter and keeps its current selection. The default-screen
 * and default-folder dialogs store their choice through DefaultScreenManager or the presenter and
 * then reload the list so row subtitles match. The theme dialog hands its choice to ThemeUtils.
 * Selection events from the presenter move the highlight, and a ProtectionFragment event reloads
 * the list so the passcode row's title follows the new state.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings;

import ablack13.blackhole_core.utils.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.lorretia.nimbusnote.utils.DefaultScreenManager;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.FolderChooseDialog;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.fragments.protection.ProtectionFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.search.SearchHighlightedParserUtil;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class GeneralSettingsFragment extends BasePanelFragment<GeneralSettingsView, GeneralSettingsPresenter> implements GeneralSettingsView {

    private RecyclerView recyclerView;
    /**
     * Created once in onCreate rather than in initUI. Because the instance is retained, the
     * adapter outlives each view and keeps its items and selection when the view is rebuilt.
     */
    private SettingsListAdapter adapter;

    /**
     * First toolbar for the current panel mode. It is set in loadToolbarsData and cleared in
     * onDestroyView so this retained fragment drops the old view's toolbar.
     */
    private ToolbarLayoutView toolbar1;
    /**
     * Maps each row's numeric id to its action. The ids must match those the presenter gives each
     * SettingListItem: for example, a tap on row 22 opens the default-screen dialog. An id with no
     * case here, such as the header row 0, does nothing on tap.
     */
    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> onItemListClick = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            switch (item.getId()){
                case 5: {
                    GeneralSettingsFragment.this.openPasscodeSettings();
                    break;
                }
                case 4: {
                    GeneralSettingsFragment.this.openSynchronizationSettings();
                    break;
                }
                case 3:{
                    GeneralSettingsFragment.this.openEditorSettings();
                    break;
                }
                case 15:
                    GeneralSettingsFragment.this.openInterfaceSettings();
                    break;
                case 22:
                    GeneralSettingsFragment.this.showChangeDefaultScreenDialog();
                    break;
                case 21:
                    GeneralSettingsFragment.this.openSearchSettings();
                    break;
                case 14: {
                    GeneralSettingsFragment.this.openBackupSettings();
                    break;
                }
                case 13: {
                    GeneralSettingsFragment.this.showChangeDefaultFolderDialog();
                    break;
                }
                case 7: {
                    GeneralSettingsFragment.this.showChangeThemeDialog();
                    break;
                }
                case 16: {
                    GeneralSettingsFragment.this.openQuickGuide();
                    break;
                }
                case 9:{
                    GeneralSettingsFragment.this.openAboutUs();
                    break;
                }
                case 8: {
                    GeneralSettingsFragment.this.openRateUs();
                    break;
                }
                case 12: {
                    GeneralSettingsFragment.this.manageSubscriprion();
                    break;
                }
                case 2: {
                    GeneralSettingsFragment.this.makeLogout();
                    break;
                }
            }
        }

        // Long presses are ignored for every row.
        @Override
        public void onItemLongClickListener(SettingListItem item) {

        }
    };

    //************************************************ STANDARD METHODS ************************************************

    @Override
    public GeneralSettingsPresenter createPresenter() {
        return new GeneralSettingsPresenterImpl();
    }

    public static GeneralSettingsFragment newInstance(){
        return new GeneralSettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    protected boolean isNeedRetainInstance() {
        // Keeps this instance, and so the adapter, across configuration changes.
        return true;
    }

    //************************************************      METHODS      ************************************************

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_general_settings;
    }

    @Override
    public void initUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The listener is set on each new view, but the adapter it goes to is the same retained
        // one.
        adapter.setOnClickListener(onItemListClick);
    }

    @Override
    public void loadToolbarsData() {
        RxPanelHelper.MODE mode = getPanelMode();
        // The cast requires the host context to implement ActualToolbarsInteraction; otherwise it
        // throws ClassCastException.
        ActualToolbarsInteraction act = (ActualToolbarsInteraction) getContext();
        toolbar1 = act.getActualToolbarsByPanelMode(mode)[0];

        // Only these modes get a back arrow and the title. Any other mode leaves toolbar1 as the
        // host set it.
        switch (mode) {
            case STANDALONE:
            case PORTRAIT_TABLET_PANEL_1:
            case PORTRAIT_TABLET_PANEL_2:
            case HORIZONTAL_TABLET_PANEL_1: {
                toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> {
                    GeneralSettingsFragment.this.getActivity().onBackPressed();
                });

                toolbar1.setTitle(R.string.text_general_settings);
                break;
            }
            default:{}
        }
    }

    @Override
    public void loadContentData() {
        // loadList works asynchronously, so rows arrive later through onListDataLoaded, not on
        // return.
        getPresenter().loadList();
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> list) {
        Logger.d("GeneralSettingsFragment", "items::" + list.size());
        adapter.setItems(list);
        // Passes the adapter's existing selection id back in, so the highlight stays on the same
        // row after the items are replaced by a reload.
        adapter.setSelection(getContext(), adapter.getSelection());

        // In the first panel of a landscape tablet, when the second panel isn't shown yet,
        // protection settings are opened there after each load.
        if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1 && !getPanelInteraction().isPanel2Shown()) {
            openPasscodeSettings();
        }
    }

    @Override
    public void onItemSelectionChanged(String id) {
        // Called from the presenter's selection event. It sets the adapter's highlight to the row
        // with this id.
        adapter.setSelection(getContext(), id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the reference so the retained fragment doesn't keep the destroyed view's toolbar.
        toolbar1 = null;
    }

//************************************************    Clicks Listener   ************************************************

    private void makeLogout() {
        // The logout row only opens the sign-in screen through OpenFragmentManager. Nothing else
        // is cleared here.
        OpenFragmentManager.openSignIn(this);
    }

    private void manageSubscriprion() {
        OpenFragmentManager.openManageSubscription(this);
    }

    /**
     * Editor, interface, search, synchronization, backup, protection and about screens use the
     * InPanel2 openers. Quick guide, rate us, sign-in and subscription use openers without that
     * suffix.
     */
    private void openEditorSettings() {
        OpenFragmentManager.openEditorSettingsInPanel2(this);
    }

    private void openInterfaceSettings() {
        OpenFragmentManager.openInterfaceSettingsInPanel2(this);
    }

    private void openSearchSettings() {
        OpenFragmentManager.openSearchSettingsInPanel2(this);
    }

    private void openSynchronizationSettings() {
        OpenFragmentManager.openSynchronizationSettingsInPanel2(this);
    }

    private void openBackupSettings() {
        OpenFragmentManager.openBackupSettingsInPanel2(this);
    }

    private void openPasscodeSettings() {
        OpenFragmentManager.openProtectionSettingsInPanel2(this);
    }

    /**
     * Option positions are 0 all notes, 1 all folders, 2 folder, 3 all tags, and 4 favorites,
     * which appears only while favorites is active. These are the same indexes stored in
     * DefaultScreenManager and read by the presenter's getCurrentDefaultScreenItem.
     */
    private void showChangeDefaultScreenDialog() {
        DefaultScreenManager manager = new DefaultScreenManager();

        Pair<Integer, String> currentDefaultScreen = manager.getDefaultScreenInfo();

        List<String> list = new ArrayList<>();
        list.add(getString(R.string.text_all_notes));
        list.add(getString(R.string.text_all_folders));
        // The folder is looked up only when the stored id is non-blank. A blank id, or one with no
        // matching folder, shows the select-folder prompt at position 2 instead of a folder title.
        FolderObj currentFolder = StringUtils.isNotEmptyWithTrim(currentDefaultScreen.component2())
                ? getPresenter().getFolder(currentDefaultScreen.component2()) : null;
        if (currentFolder != null) {
            list.add(getString(R.string.text_default_screen_folder, currentFolder.getTitle()));
        } else {
            list.add(getString(R.string.text_default_screen_select_folder));
        }
        list.add(getString(R.string.text_all_tags));
        if (getPresenter().isFavoritesActive()) {
            list.add(getString(R.string.favorites_tab));
        }

        // The stored index picks which option is preselected.
        BaseDialogCompat
                .getIntance(getContext())
                .title(R.string.default_screen)
                .items(list)
                .itemsCallbackSingleChoice(currentDefaultScreen.component1(), (dialog, itemView, which, text) -> {
                    // position 2 is the folder entry
                    if(which == 2) {
                        // Picking the folder entry stores nothing yet. The index and folder id are
                        // saved only when a folder is chosen in the next dialog.
                        showChangeDefaultScreenFolderDialog(which, manager);
                    } else {
                        // Any other entry is stored with a null folder id, then the list reloads
                        // so the default-screen row's subtitle shows the new choice.
                        manager.setDefaultScreeninfo(which, null);
                        getPresenter().loadList();
                    }
                    return true; // allow selection
                })
                .show();
    }

    private void showChangeDefaultScreenFolderDialog(int which, DefaultScreenManager manager) {
        // The stored folder id preselects the chooser. When it is blank, the literal "default" is
        // passed instead.
        String folderId = manager.getDefaultScreenInfo().component2();
        FolderChooseDialog.show(
                getContext(),
                StringUtils.isNotEmptyWithTrim(folderId) ? folderId : "default",
                folderId1 -> {
                    // Stores index 2 together with the chosen folder id, then reloads the list.
                    manager.setDefaultScreeninfo(which, folderId1);
                    getPresenter().loadList();
                });
    }

    private void showChangeDefaultFolderDialog() {
        // The chooser starts at the current default folder. The presenter's setDefaultFolder saves
        // the pick and reloads the list itself.
        FolderChooseDialog.show(getContext(), getPresenter().getDefaultFolder(), folderId -> getPresenter().setDefaultFolder(folderId));
    }

    private void showChangeThemeDialog() {
        // Index 0 is light and 1 is dark, matching both the preselected value and the isDark test
        // in the callback.
        String items[] = new String[] {
                getString(R.string.text_theme_name_light),
                getString(R.string.text_theme_name_dark)
        };
        int theme = ThemeUtils.isDarkTheme() ? 1 : 0;

        BaseDialogCompat
                .getIntance(getContext())
                .title(getString(R.string.text_theme))
                .items(items)
                .itemsCallbackSingleChoice(theme, (dialog, itemView, which, text) -> {
                    boolean isDark = which == 1;
                    SearchHighlightedParserUtil.clearCache();
                    ThemeUtils.setTheme(GeneralSettingsFragment.this.getActivity(), isDark);
                    return true; // allow selection
                })
                .positiveText(getString(R.string.text_choose))
                .show();
    }

    private void openQuickGuide() {
        OpenFragmentManager.openQuickGuide(this);
    }

    private void openRateUs() {
        OpenFragmentManager.openRateUs(this);
    }

    private void openAboutUs() {
        OpenFragmentManager.openAboutUsInPanel2(this);
    }

//************************************************        Events        ************************************************

    @Override
    public void onSpecialEventCatch(Class mClass) {
        super.onSpecialEventCatch(mClass);
        // The protection screen can add or remove the passcode, so the list is rebuilt to switch
        // row 5 between its manage and protect titles.
        if(mClass == ProtectionFragment.class){
            getPresenter().loadList();
        }
    }

    //*********************************************     Activity Results    ********************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
