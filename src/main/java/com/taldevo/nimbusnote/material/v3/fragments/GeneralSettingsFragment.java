/*
 * Builds the main settings screen as a vertical list of rows. Each row is made by
 * SettingsListItemFactory and appended to a LinearLayout, and a click on a row is dispatched by
 * the row's numeric id to a handler. onCreateView only looks up the toolbar and container.
 * onActivityCreated must follow, because it creates the factory with the click listener before any
 * row is added. Handlers open PhoneStubActivity with a "current_fragment" extra, launch view or
 * mail intents, show dialogs, or write Account static fields and App preferences. The password
 * switch and its cancel callback share the isCancelPasswordEvent flag, so the switch reset made
 * after a cancelled dialog is not taken as a user choice.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.CreatePassDialogMaterial;
import com.taldevo.nimbusnote.interfaces.OnCancelCreatePassCallback;
import com.taldevo.nimbusnote.material.v3.activities.PhoneStubActivity;
import com.taldevo.nimbusnote.material.v3.interfaces.IFragmentIndex;
import com.taldevo.nimbusnote.material.v3.interfaces.IToolbarSupport;
import com.taldevo.nimbusnote.material.v3.utils.SettingsListItemFactory;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.activity.SplashActivity;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import com.taldevo.nimbusnote.material.v3.views.FolderManager;
import com.taldevo.nimbusnote.net.URClientRequestExecutorService;
import co.lorretia.note.utils.LogoutManager;
import com.taldevo.nimbusnote.utils.SettingListItem;
import com.taldevo.nimbusnote.material.v3.utils.Fragments;
import com.norneno.urclient.OnStartListener;

public class GeneralSettingsFragment extends Fragment implements IFragmentIndex {

    private SettingsListItemFactory itemFactory;
    private Toolbar toolbar;
    private LinearLayout llContainer;
    /**
     * Row views are kept after the list is built so later code can change their subtext or switch:
     * the theme row, the password switch row and the default folder row.
     */
    private View themeListItemView;
    private View passwordListItemView;
    private View defaultFolderListItemView;
    /**
     * Set by the cancel callback just before it unchecks the password switch, and cleared after
     * the next click event on row 5, so only that one following event skips the create and remove
     * handlers.
     */
    private boolean isCancelPasswordEvent;

    public static GeneralSettingsFragment newInstance() {
        GeneralSettingsFragment fragment = new GeneralSettingsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the view is not attached here; the framework attaches the
        // returned view to the container.
        View rootView = inflater.inflate(R.layout.fragment_general_settings_material, null, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory must exist before updateListView runs, since addItem calls
        // itemFactory.createItemView. It is built here because it needs the activity and the
        // onItemListClick field.
        itemFactory = new SettingsListItemFactory(getActivity(), onItemListClick);
        initToolbar();
        updateListView();
    }

    private void initToolbar() {
        ((IToolbarSupport) getActivity()).setDefaultDrawerToggle(toolbar);
        toolbar.setTitle(getString(R.string.action_settings));
        // Views and menu items already on the toolbar are cleared, so the settings screen shows
        // only its title and drawer toggle.
        ToolbarHelper.removeAllViews(toolbar);
        toolbar.getMenu().clear();  //remove previously added items from menu
    }

    private void initUI(View rootView) {
        llContainer = rootView.findViewById(R.id.ll_container);
        toolbar = rootView.findViewById(R.id.toolbar);
    }

    /**
     * Appends rows in display order. The first argument of each row is the id that onItemListClick
     * switches on. SEPARATOR rows all use id 0, which has no case, so clicking them does nothing.
     * The container is only ever appended to, so running this twice on the same container would
     * add every row twice.
     */
    private void updateListView() {

        addItem(new SettingListItem(0, getString(R.string.text_account), null, SettingListItem.TYPE.SEPARATOR));
        // Offline accounts get only the account information row. Online accounts also get the
        // logout row, with the manage subscription row (id 12) between the two when
        // hasAccountSubscription is true.
        if (isOfflineAccount()) {
            addItem(new SettingListItem(1, getString(R.string.text_account_information), null, SettingListItem.TYPE.ONE_LINE));
        } else {
            /* user online */
            addItem(new SettingListItem(1, getString(R.string.text_account_information), null, SettingListItem.TYPE.ONE_LINE));

            if (hasAccountSubscription()) {
                addItem(new SettingListItem(12, getString(R.string.text_manage_subscription), null, SettingListItem.TYPE.ONE_LINE));
            }

            addItem(new SettingListItem(2, getString(R.string.text_list_item_logout_settings_activity), null, SettingListItem.TYPE.ONE_LINE));
        }

        addItem(new SettingListItem(0, getString(R.string.text_general_settings), null, SettingListItem.TYPE.SEPARATOR));
        addItem(new SettingListItem(3, getString(R.string.text_editor_settings), null, SettingListItem.TYPE.ONE_LINE));
        addItem(new SettingListItem(15, getString(R.string.text_interface), null, SettingListItem.TYPE.ONE_LINE));
        addItem(new SettingListItem(4, getString(R.string.text_synchronization), null, SettingListItem.TYPE.ONE_LINE));
        addItem(new SettingListItem(14, getString(R.string.text_backup), null, SettingListItem.TYPE.ONE_LINE));

        // The switch starts checked when a lock password is stored (the preference is not -1). The
        // returned view is kept so the cancel callback can uncheck it.
        passwordListItemView = addItem(new SettingListItem(5, getString(R.string.text_power_off), getString(R.string.text_open_app_with_pass), SettingListItem.TYPE.SWITCH_ITEM, isAppPasswordActive()));

        addItem(new SettingListItem(6, getString(R.string.text_quick_note_widget), getString(R.string.text_quick_note_widget_subtext), SettingListItem.TYPE.TWO_LINE));
        // Subtext is the folder name looked up for the id in Account.DEFAULT_WIDGET_FOLDER;
        // chooseDefaultFolder later rewrites this subtext in place.
        defaultFolderListItemView = addItem(new SettingListItem(13,
                getActivity().getString(R.string.text_default_folder),
                App.getDBOperation().getFolderNameWithFolderGLobalId(Account.DEFAULT_WIDGET_FOLDER),
                SettingListItem.TYPE.TWO_LINE));
        // Subtext names the current theme, dark or light, as reported by ThemeUtils.isDarkTheme.
        themeListItemView = addItem(new SettingListItem(7, getString(R.string.text_theme), ThemeUtils.isDarkTheme() ? getString(R.string.text_theme_name_dark) : getString(R.string.text_theme_name_light), SettingListItem.TYPE.TWO_LINE));
        addItem(new SettingListItem(16, getString(R.string.text_quick_guide), null, SettingListItem.TYPE.ONE_LINE));
        addItem(new SettingListItem(8, getString(R.string.text_list_item_rate_us_settings_activity), null, SettingListItem.TYPE.ONE_LINE));
        addItem(new SettingListItem(9, getString(R.string.text_list_item_about_us_settings_activity), null, SettingListItem.TYPE.ONE_LINE));
        addItem(new SettingListItem(10, getString(R.string.text_list_item_contact_us_settings_activity), null, SettingListItem.TYPE.ONE_LINE));
        addItem(new SettingListItem(11, getString(R.string.text_list_item_nimbus_clipper_settings_activity), null, SettingListItem.TYPE.ONE_LINE));
    }

    /**
     * Builds the row view through the factory, which also receives the click listener, appends it
     * to the container in call order, and returns it for callers that update it later.
     */
    private View addItem(SettingListItem settingListItem) {
        View createdView = itemFactory.createItemView(settingListItem);
        llContainer.addView(createdView);
        return createdView;
    }

    /**
     * @return true - if account offline
     */
    private boolean isOfflineAccount() {
        // Either static credential being null is enough to treat the account as offline.
        boolean isOfflineAccount = false;
        if (Account.USER_EMAIL == null || Account.USER_PASSWORD == null) {
            isOfflineAccount = true;
        }
        return isOfflineAccount;
    }

    /**
     * @return - true if premium is active and was not activated through the Play Store
     */
    private boolean hasAccountSubscription() {
        // Both conditions must hold. The premium flag must be true (default false), and the
        // activation source, compared case-insensitively and defaulting to "web" when unset, must
        // differ from "playstore". For example, premium_active true with no stored source yields
        // "web", so the subscription row is shown.
        boolean isActivate = false;
        if (App.getAppPreferences().getBoolean("premium_active", false) &&
                !App.getAppPreferences().getString("premium_activation_source", "web").equalsIgnoreCase("playstore")) {

            isActivate = true;
        }
        return isActivate;
    }

    private boolean isAppPasswordActive() {
        // A stored -1, or no stored value (default -1), means no lock. Any other int, including 0,
        // counts as an active password.
        boolean isPassActive = false;
        if (App.getAppPreferences().getInt("app_lock_password", -1) != -1)
            isPassActive = true;

        return isPassActive;
    }

    private void openQuickGuide() {
        String guiderUrl = getString(R.string.url_quick_guide);
        // The guide address comes from string resources and opens in whichever app handles
        // ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(guiderUrl)));
    }

    private void openInterfaceSettings() {
        // PhoneStubActivity chooses the screen to show from the "current_fragment" extra. The
        // other sub-settings openers below follow the same pattern with a different Fragments
        // constant.
        Intent intent = new Intent(getActivity(), PhoneStubActivity.class);
        intent.putExtra("current_fragment", Fragments.INTERFACE);
        getActivity().startActivity(intent);
    }

    private void backup() {
        Intent intent = new Intent(getActivity(), PhoneStubActivity.class);
        intent.putExtra("current_fragment", Fragments.BACKUP);
        getActivity().startActivity(intent);
    }

    private void chooseDefaultFolder() {
        // The callback receives the chosen folder id. It first updates the default folder row's
        // subtext with the name from the database, then persists the id.
        new FolderManager(getActivity(), new FolderManager.Callback() {
            @Override
            public void callback(String folderGlobalId) {
                ((TextView) defaultFolderListItemView.findViewById(R.id.tv_subtext))
                        .setText(App.getDBOperation().getFolderNameWithFolderGLobalId(folderGlobalId));
                saveDefaultWidgetFolder(folderGlobalId);

            }
        }).show();
    }

    private void saveDefaultWidgetFolder(String folderGlobalId) {
        // Keeps the static Account field and the "default_widget_folder" preference set to the
        // same id.
        Account.DEFAULT_WIDGET_FOLDER = folderGlobalId;
        App.getAppPreferences().putString("default_widget_folder", Account.DEFAULT_WIDGET_FOLDER);
    }

    private void manageSubscription() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store app's market: URI is tried first. If no activity handles it,
        // ActivityNotFoundException triggers a second attempt with the web page for the same
        // package id.
        try {
            intent.setData(Uri.parse("market://details?id=com.bvblogic.nimbusnote"));
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.bvblogic.nimbusnote")));
        }
    }

    private void getNimbusClipper() {
        Uri uri = Uri.parse("market://details?id=com.selvotro.nimbus");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Same store-first, web-fallback pattern as manageSubscription, but for a different
        // package id.
        try {
            getActivity().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.selvotro.nimbus")));
        }
    }

    private void contactUs() {
        // If no app can handle the mailto: SENDTO intent, the user gets a long toast instead of a
        // crash, and the stack trace is printed.
        try {
            Uri uri = Uri.parse("mailto:support@mail.example");
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report/Suggestion for Nimbus Android");
            getActivity().startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.text_not_found_application_for_send_email_settings_activity), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void aboutUs() {
        Intent intent = new Intent(getActivity(), PhoneStubActivity.class);
        intent.putExtra("current_fragment", Fragments.ABOUT_US);
        getActivity().startActivity(intent);
    }

    private void rateUs() {
        Uri uri = Uri.parse("market://details?id=com.bvblogic.nimbusnote");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getActivity().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.bvblogic.nimbusnote")));
        }
    }

    private void openEditorSettings() {
        Intent intent = new Intent(getActivity(), PhoneStubActivity.class);
        intent.putExtra("current_fragment", Fragments.EDITOR_SETTINGS);
        getActivity().startActivity(intent);
    }

    private void openAccountInformation() {
        Intent intent = new Intent(getActivity(), PhoneStubActivity.class);
        intent.putExtra("current_fragment", Fragments.ACCOUNT_SETTINGS);
        getActivity().startActivity(intent);
    }

    private void logout() {
        // The local logout runs in the request's OnStartListener callback. It clears the
        // first-start flag, then runs LogoutManager with the current activity.
        URClientRequestExecutorService.makeLogoutRequest(new OnStartListener() {
            @Override
            public void onRequestStart() {
                App.setFirstAppStartedAfterClose(false);
                new LogoutManager(getActivity()).logout();

            }
        });
    }

    private void openSynchronizationSettings() {
        Intent intent = new Intent(getActivity(), PhoneStubActivity.class);
        intent.putExtra("current_fragment", Fragments.SYNC_SETTINGS);
        getActivity().startActivity(intent);
    }

    private void openQuickNoteWidgetSettings() {
        Intent intent = new Intent(getActivity(), PhoneStubActivity.class);
        intent.putExtra("current_fragment", Fragments.QUICK_NOTES_WIDGET_SETTINGS);
        getActivity().startActivity(intent);
    }

    private void showThemeChooseDialog() {
        final String[] items = {getString(R.string.text_theme_name_light), getString(R.string.text_theme_name_dark)};
        // The preselected index follows the order of the items array: 0 is light and 1 is dark.
        // The dialog itself is drawn in the current theme.
        int choosedTheme = ThemeUtils.isDarkTheme() ? 1 : 0;
        Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;

        MaterialDialog mediaChooseDialog = new MaterialDialog
                .Builder(getActivity())
                .theme(theme)
                .title(getString(R.string.text_theme))
                .items(items)
                .itemsCallbackSingleChoice(choosedTheme, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int pos, CharSequence charSequence) {
                        // Position 1 is the dark entry in items. SplashActivity is passed to
                        // ThemeUtils.setTheme, and returning true accepts the selection.
                        boolean useDarkTheme = pos == 1;
                        ThemeUtils.setTheme(getActivity(), useDarkTheme, SplashActivity.class);
                        return true;
                    }
                })
                .positiveText(getString(R.string.text_choose))
                .show();
    }

    private void changeThemeViewSubtext(String theme) {
        TextView tvSubText = themeListItemView.findViewById(R.id.tv_subtext);
        tvSubText.setText(theme);
    }

    private SettingsListItemFactory.OnItemListClick onItemListClick = new SettingsListItemFactory.OnItemListClick() {
        @Override
        public void onListItemClicked(SettingListItem item) {
            // Dispatches on the id given to each row in updateListView. Ids with no case, such as
            // 0 for separators, match nothing and do nothing.
            switch (item.getId()) {
                case 13:
                    chooseDefaultFolder();
                    break;
                case 3:
                    openEditorSettings();
                    break;
                case 14:
                    backup();
                    break;
                case 15:
                    openInterfaceSettings();
                    break;
                case 4:
                    openSynchronizationSettings();
                    break;
                case 7:
                    showThemeChooseDialog();
                    break;
                case 1:
                    openAccountInformation();
                    break;
                case 2:
                    logout();
                    break;
                case 9:
                    aboutUs();
                    break;
                case 10:
                    contactUs();
                    break;
                case 11:
                    getNimbusClipper();
                    break;
                case 8:
                    rateUs();
                    break;
                case 12:
                    manageSubscription();
                    break;
                case 6:
                    openQuickNoteWidgetSettings();
                    break;
                case 16:
                    openQuickGuide();
                    break;
                case 5:
                    // a switch reset caused by cancelling the password dialog is ignored once
                    if (!isCancelPasswordEvent) {
                        // item.isState() holds the switch's new value. Checked opens the
                        // create-password dialog; unchecked clears the stored password at once.
                        if (item.isState()) {
                            createAccessByPass();
                        } else {
                            removeAccessByPass();
                        }
                    }
                    // Cleared on every row-5 event, so the skip applies only to the single event
                    // that follows a cancel.
                    isCancelPasswordEvent = false;
                    break;
            }
        }
    };

    private OnCancelCreatePassCallback onCancelCreatePassCallback = new OnCancelCreatePassCallback() {
        @Override
        public void onCancelCreatePassDialog() {
            // The flag must be set before setChecked(false). That change comes back through case 5
            // and would otherwise be read as the user turning the lock off.
            isCancelPasswordEvent = true;
            ((SwitchCompat) passwordListItemView.findViewById(R.id.switch_view)).setChecked(false);
        }
    };

    private void createAccessByPass() {
        // The dialog receives the cancel callback so that dismissing it can reset the password
        // switch.
        CreatePassDialogMaterial passDialog = new CreatePassDialogMaterial(getActivity(), onCancelCreatePassCallback);
        passDialog.show();
    }

    private void removeAccessByPass() {
        // -1 is the value isAppPasswordActive treats as no password, so the switch starts
        // unchecked the next time the list is built.
        Account.APP_LOCK_PASSWORD = -1;
        App.getAppPreferences().putInt("app_lock_password", Account.APP_LOCK_PASSWORD);
    }

    @Override
    public int getFragmentIndex() {
        // Index reported to IFragmentIndex callers for this screen.
        return 7;
    }
}
