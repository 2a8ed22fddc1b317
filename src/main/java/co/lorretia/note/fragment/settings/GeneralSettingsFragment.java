/*
 * Shows the general settings list and turns each tap on a row into an action: opening a child
 * settings screen, showing a choice dialog, starting the passcode activity or logging out. The
 * presenter builds the rows and hands them back through onListDataLoaded. The anonymous listener
 * dispatches on each row's integer id, so the ids here must match those the presenter assigns.
 * Child screens go through tryOpenFragment, which picks the primary or secondary panel from the
 * current panel mode. Results from started activities come back in onActivityResult, which reloads
 * the list and then acts on the request code.
 */
package co.lorretia.note.fragment.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.R;
import co.lorretia.core.interaction.OnBackStackInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.IToolbar;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.fragment.folders.ChoiceFolderOptions;
import co.lorretia.nimbusnote.notification.ReminderNotificationManager;
import co.lorretia.nimbusnote.utils.DefaultScreenManager;
import co.lorretia.nimbusnote.activities.PasswordActivity;
import co.lorretia.note.adapter.base.interfaces.OnSingleSwitchListener;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.fragment.protection.ProtectionFragment;
import co.lorretia.note.fragment.protection.passcode.check.CheckPasscodeView;
import co.lorretia.note.fragment.settings.about.AboutUsFragment;
import co.lorretia.note.fragment.settings.account_info.AccountInfoFragment;
import co.lorretia.note.fragment.settings.backup.BackupSettingsFragment;
import co.lorretia.note.fragment.settings.dev.DevSettingsFragment;
import co.lorretia.note.fragment.settings.editor.EditorSettingsFragment;
import co.lorretia.note.fragment.settings.gps_location.LocationSettingFragment;
import co.lorretia.note.fragment.settings.interface_.InterfaceSettingsFragment;
import co.lorretia.note.fragment.settings.search.SearchSettingsFragment;
import co.lorretia.note.fragment.settings.sounds.SoundsSettingsFragment;
import co.lorretia.note.fragment.settings.synchronization.SyncSettingsFragment;
import co.lorretia.note.utils.LogoutManager;
import co.lorretia.note.view.FixedLinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class GeneralSettingsFragment extends BasePanelFragment<GeneralSettingsView, GeneralSettingsPresenter> implements GeneralSettingsView, OnBackStackInteraction {

    /**
     * The request codes are distinct so that onActivityResult can send each returning flow to its
     * own branch.
     */
    private final int CHANGE_DEFAULT_SCREEN_FOLDER_REQ_CODE = 12121;
    private final int CHANGE_DEFAULT_FOLDER_REQ_CODE = 12122;
    private final int SET_PASSCODE_REQ_CODE = 12123;
    private final int DELETE_PASSCODE_REQ_CODE = 12124;
    /**
     * Extra key read in the default-screen result branch for the chosen list position; -1 is used
     * there when the extra is absent.
     */
    private final String CHANGE_DEFAULT_FOLDER_WHICH_KEY = "CHANGE_DEFAULT_FOLDER_WHICH";

    private CommonListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Id of the row to highlight while the secondary panel is open. It is set from selection
     * events through onItemSelectionChanged and read by the adapter's getActiveItem.
     */
    private String selectedItem;

    @Override
    public GeneralSettingsPresenter createPresenter() {
        return new GeneralSettingsPresenterImpl();
    }

    public static GeneralSettingsFragment newInstance() {
        return new GeneralSettingsFragment();
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_general_settings;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate, so one instance is kept for the fragment, and initUI
        // attaches it to the RecyclerView.
        adapter = new CommonListAdapter(new OnSingleSwitchListener<CommonListItem>() {
            // Called when a row's switch is toggled. Id 5 is the switch the presenter shows when
            // no passcode is set, so toggling it starts setting one. Id 30 is shown when a
            // passcode exists, so toggling it first asks for the current code, and the removal
            // happens in onActivityResult.
            @Override
            public void onItemSwitchListener(CommonListItem item) {
                switch (item.getId()) {

                    case 5:
                        Intent intent = PasswordActivity.Companion.getSetCodeStartIntent(getContext());
                        startActivityForResult(intent, SET_PASSCODE_REQ_CODE);
                        break;

                    case 30:
                        Intent checkIntent = PasswordActivity.Companion.getCheckCodeStartIntent(getContext(), CheckPasscodeView.MODE.CHECK);
                        startActivityForResult(checkIntent, DELETE_PASSCODE_REQ_CODE);
                        break;

                }
            }

            // Called on a plain tap. The ids match those that the presenter's loadList assigns,
            // and an id with no case, such as a header's 0, does nothing.
            @Override
            public void onShortTapListener(CommonListItem item) {
                switch (item.getId()) {
                    case 5:
                        Intent setCodeIntent = PasswordActivity.Companion.getSetCodeStartIntent(getContext());
                        startActivityForResult(setCodeIntent, SET_PASSCODE_REQ_CODE);
                        break;

                    case 3:
                        tryOpenFragment(EditorSettingsFragment.newInstance());
                        break;

                    case 15:
                        tryOpenFragment(InterfaceSettingsFragment.newInstance());
                        break;

                    case 22:
                        showChangeDefaultScreenDialog();
                        break;

                    case 13:
                        showChangeDefaultFolderDialog();
                        break;

                    case 7:
                        showChangeThemeDialog();
                        break;

                    case 14:
                        tryOpenFragment(BackupSettingsFragment.newInstance());
                        break;

                    case 4:
                        tryOpenFragment(SyncSettingsFragment.newInstance());
                        break;

                    case 21:
                        tryOpenFragment(SearchSettingsFragment.newInstance());
                        break;

                    case 16:
                        openQuickGuide();
                        break;

                    case 8:
                        openRateUs();
                        break;

                    case 9:
                        tryOpenFragment(AboutUsFragment.newInstance());
                        break;

                    case 2:
                    case 25:
                        makeLogout();
                        break;

                    case 24:
                        tryOpenFragment(AccountInfoFragment.newInstance());
                        break;

                    // When DeviceUtils.isOreo() holds, sound is set in the system's per-channel
                    // notification settings, so this opens that screen for the reminder channel.
                    // Otherwise the in-app sounds screen opens.
                    case 23:
                        if (DeviceUtils.isOreo()) {
                            try {
                                Intent notification = new Intent();
                                notification.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                // The value returned by createNotificationChannel is used as the
                                // channel id. Together with the package extra, it tells the system
                                // screen which app and channel to show.
                                notification.putExtra(Settings.EXTRA_CHANNEL_ID, ReminderNotificationManager.createNotificationChannel());
                                notification.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                                getActivity().startActivity(notification);
                            } catch (Exception e) {
                                // A failure to open the system screen is only logged, and the tap
                                // has no other effect.
                                Log.d("TAG", e.toString());
                            }
                        } else {
                            tryOpenFragment(SoundsSettingsFragment.newInstance());
                        }
                        break;

                    case 26:
                        tryOpenFragment(new DevSettingsFragment());
                        break;

                    case 12:
                        OpenFragmentManager.openManageSubscription(GeneralSettingsFragment.this);
                        break;

                    case 27:
                        tryOpenFragment(LocationSettingFragment.Companion.newInstance());
                        break;

                    // With a passcode set, a plain tap on row 30 opens the protection screen,
                    // while toggling its switch starts removal in onItemSwitchListener.
                    case 30:
                        tryOpenFragment(ProtectionFragment.newInstance());
                        break;
                }
            }
        }) {
            // Decides which row is drawn as active. While the secondary panel is visible, the id
            // from the last selection event is used; otherwise the adapter's own choice is used.
            @Override
            public String getActiveItem() {
                if (getPanelInteraction() != null && getPanelInteraction().isPanel2Shown()) {
                    return selectedItem;
                }
                return super.getActiveItem();
            }
        };
    }

    /**
     * Rebinds all rows so that the highlight from getActiveItem is worked out again once the
     * secondary panel has gone.
     */
    public void onRemoveSecondaryPanel() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResumeFromBackStack() {
        // Rebuilds the rows when this screen comes back from the back stack, since they show state
        // such as the theme, the session and the passcode that child screens can change.
        loadContentData();
    }

    @Override
    public void initUI(View view) {
        recyclerView = view.findViewById(com.bvblogic.nimbusnote.R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void inflateToolbar() {
        IToolbar toolbar = getCurrentToolbar();
        toolbar.setNavigation(R.drawable.ic_back_arrow_styled, () -> getActivity().onBackPressed());
        toolbar.setTitle(R.string.text_general_settings);
    }

    @Override
    public void loadContentData() {
        // The call is asynchronous: the rows arrive later through onListDataLoaded.
        getPresenter().loadList();
    }

    @Override
    public void onListDataLoaded(List<CommonListItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void onItemSelectionChanged(@Nullable String activatedId) {
        // The id is stored before notifying, so getActiveItem returns the new id during the
        // rebind.
        this.selectedItem = activatedId;
        adapter.notifyDataSetChanged();
    }


    // region Helpers methods

    private void makeLogout() {
        new LogoutManager(getActivity()).logout(false);
    }

    /**
     * Offers notes, folders and tags, plus favorites only when the favorites bar is enabled. The
     * list position is the value DefaultScreenManager stores, so favorites is position 3. For
     * example, with favorites enabled and a stored value of 3, the fourth entry is pre-checked.
     */
    private void showChangeDefaultScreenDialog() {

        DefaultScreenManager screenManager = new DefaultScreenManager();
        Pair<Integer, String> information = screenManager.getDefaultScreenInfo();

        List<String> items = new ArrayList<>();
        items.add(getString(R.string.text_all_notes));
        items.add(getString(R.string.text_all_folders));
        items.add(getString(R.string.text_all_tags));
        if (getPresenter().isFavoritesActive()) {
            items.add(getString(R.string.favorites_tab));
        }

        int checkedValue = information.component1();
        MaterialDialog dialog = BaseDialogCompat.getInstance(getContext())
                .title(R.string.default_screen)
                .items(items)
                .itemsCallbackSingleChoice(checkedValue, (dialog1, view, which, text) -> {
                    // Stores the picked position with no folder id, then rebuilds the list so the
                    // row's subtitle names the new screen. Returning true accepts the choice.
                    screenManager.setDefaultScreeninfo(which, null);
                    getPresenter().loadList();
                    return true;
                })
                .build();
        dialog.show();
    }

    private void showChangeDefaultFolderDialog() {
        // Nothing opens when there is no current workspace, because the folder picker options are
        // built from the workspace's global id.
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        if(workSpace != null) {
            String workSpaceId = workSpace.getGlobalId();
            // The chosen folder comes back through the CHANGE_DEFAULT_FOLDER_REQ_CODE branch of
            // onActivityResult.
            OpenFragmentManager.openChoiceFolder(this, new ChoiceFolderOptions.Builder(workSpaceId, getPresenter().getDefaultFolder()).build(), CHANGE_DEFAULT_FOLDER_REQ_CODE);
        }
    }

    private void showChangeThemeDialog() {
        // Index 0 is light and 1 is dark, which matches the pre-checked index computed from
        // ThemeUtils.isDarkTheme.
        String[] themes = new String[]{getString(R.string.text_theme_name_light), getString(R.string.text_theme_name_dark)};
        int checkedItem = ThemeUtils.isDarkTheme() ? 1 : 0;
        MaterialDialog dialog = BaseDialogCompat.getInstance(getContext())
                .title(getString(R.string.text_theme))
                .items(themes)
                .itemsCallbackSingleChoice(checkedItem, (dialog1, view, which, text) -> {
                    // Saves the dark flag from the chosen index, then soft-restarts the app so
                    // that its screens are rebuilt in the new theme.
                    ThemeUtils.setTheme(which == 1);
                    App.softRestartApp(getActivity());
                    return true;
                })
                .positiveText(getString(R.string.text_choose))
                .build();

        dialog.show();
    }

    /**
     * Any failure to launch the quick guide link, such as no app being able to open it, is
     * swallowed, and the tap has no effect.
     */
    private void openQuickGuide() {
        try {
            String url = getString(R.string.url_quick_guide);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Tries the store app through the market scheme first and falls back to the web store page
     * when no activity handles it. Any other exception, including a failed fallback, is ignored.
     */
    private void openRateUs() {
        String packageName = "com.bvblogic.nimbusnote";
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.selvotro.nimbus")));
            }
        } catch (Exception ex) {
            //Do nothing
        }
    }

    /**
     * Outside HORIZONTAL_TABLET_PANEL_1 mode the screen is set as panel 1. In that mode it goes to
     * panel 2, unless isFragmentInPanel2 reports that it is already there.
     */
    private void tryOpenFragment(Fragment fragment) {
        if (getPanelMode() != RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
            getPanelInteraction().setPanel1(fragment, true);
        } else {
            if (!getPanelInteraction().isFragmentInPanel2(fragment)) {
                getPanelInteraction().setPanel2(fragment);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is rebuilt for every result, cancelled ones included, so rows such as the
        // passcode switch go back to the stored state when a flow is abandoned.
        getPresenter().loadList();
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHANGE_DEFAULT_SCREEN_FOLDER_REQ_CODE:
                    // Stores the position read under CHANGE_DEFAULT_FOLDER_WHICH_KEY (-1 when
                    // absent) together with the returned folder id, then rebuilds the rows.
                    new DefaultScreenManager().setDefaultScreeninfo(data.getIntExtra(CHANGE_DEFAULT_FOLDER_WHICH_KEY, -1), data.getStringExtra("CHOICE_FOLDER_ID"));
                    getPresenter().loadList();
                    break;

                case CHANGE_DEFAULT_FOLDER_REQ_CODE:
                    // Saves the picked folder id; the presenter's setDefaultFolder reloads the
                    // list itself.
                    String folder = data.getStringExtra("CHOICE_FOLDER_ID");
                    getPresenter().setDefaultFolder(folder);
                    break;

                case DELETE_PASSCODE_REQ_CODE:
                    // Passes the result Intent to the presenter, which removes the passcode using
                    // its encrypted password extra. The secondary panel is then closed.
                    getPresenter().deletePasscode(data);
                    getPanelInteraction().hidePanel2();
                    break;

                default:
                    break;
            }
        }
    }

}
