/*
 * Builds the settings rows inside an Rx chain and hands them to the attached view on the main
 * thread. It reads and writes settings through AppConf, DefaultScreenManager and the folder DAO. A
 * new loadList disposes any unfinished earlier load, and detachView disposes the last one.
 * Selection changes arriving from the event bus are passed to the view as a row id.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings;

import android.content.res.Resources;

import co.lorretia.nimbusnote.utils.DefaultScreenManager;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.AppProtectionUtilsCompat;
import com.taldevo.nimbusnote.utils.SettingListItem;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralSettingsPresenterImpl extends GeneralSettingsPresenter{

    /**
     * Holds the latest list load so it can be cancelled by the next load or on detach.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Disposing the unfinished earlier load stops an older result from replacing a newer list.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable = ObservableCompat.getAsync()
                .map(o -> {
                    // Rows are built each time the chain emits, so every reload reads the current
                    // passcode, default-screen, favorites and theme state.
                    ArrayList<SettingListItem> list = new ArrayList<SettingListItem>();
                    // Row 5's title depends on whether a passcode is set, which is why the
                    // fragment reloads after protection events.
                    list.add(new SettingListItem(5,
                            isAppProtectedByPassword() ? R.string.text_manage_your_passcode : R.string.text_protect_app_by_password,
                            2)
                            .setSubTextResId(R.string.text_open_app_with_pass)
                    );

                    // Id 0 has no case in the fragment's click switch, so tapping this row does
                    // nothing.
                    list.add(new SettingListItem(0, R.string.text_general_settings, 0));

                    // setSelectInList(true) is set on rows the fragment opens as screens. The
                    // dialog rows 22, 13 and 7 leave it unset.
                    list.add(new SettingListItem(3, R.string.text_editor_settings, 1).setSelectInList(true));
                    list.add(new SettingListItem(15, R.string.text_interface, 1).setSelectInList(true));
                    list.add(new SettingListItem(22, R.string.default_screen, 2)
                            .setSubText(getCurrentDefaultScreenItem()));
                    list.add(new SettingListItem(21, R.string.text_search, 1).setSelectInList(true));
                    list.add(new SettingListItem(4, R.string.text_synchronization, 1).setSelectInList(true));
                    list.add(new SettingListItem(14, R.string.text_backup, 2).setSubTextResId(R.string.backup_subtext).setSelectInList(true));
                    list.add(new SettingListItem(13, R.string.text_default_folder, 2).setSubTextResId(R.string.default_folder_subtext));
                    list.add(new SettingListItem(7, R.string.text_theme, 2).setSubTextResId(ThemeUtils.isDarkTheme() ? R.string.text_theme_name_dark : R.string.text_theme_name_light));
                    list.add(new SettingListItem(16, R.string.text_quick_guide, 1));
                    list.add(new SettingListItem(8, R.string.text_list_item_rate_us_settings_activity, 1));
                    list.add(new SettingListItem(9,
                            R.string.text_list_item_about_us_settings_activity, 1)
                            .setSelectInList(true)
                    );

                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(list)));
    }

    /**
     * Turns the stored index into a subtitle. For example, a stored pair (2, id) whose folder is
     * titled "Work" gives text_default_screen_folder formatted with "Work". Index 2 with no
     * matching folder, index 4 while favorites is off, and any unknown index all fall back to all
     * notes.
     */
    private String getCurrentDefaultScreenItem() {
        String title;

        DefaultScreenManager manager = new DefaultScreenManager();
        Pair<Integer, String> info = manager.getDefaultScreenInfo();
        Resources resources = App.resources();
        switch (info.component1()) {
            case 0: title = resources.getString(R.string.text_all_notes); break;
            case 1: title = resources.getString(R.string.text_all_folders); break;
            case 3: title = resources.getString(R.string.text_all_tags); break;
            case 4: {
                if (isFavoritesActive()) {
                    title = resources.getString(R.string.favorites_tab);
                } else {
                    title = resources.getString(R.string.text_all_notes);
                }
                break;
            }
            case 2: {
                FolderObj folderObj = getFolder(info.component2());
                if (folderObj != null) {
                    title = resources.getString(R.string.text_default_screen_folder, folderObj.getTitle());
                } else {
                    // No such folder, fall back to default.
                    title = resources.getString(R.string.text_all_notes);
                }
                break;
            }
            default:
                title = resources.getString(R.string.text_all_notes);
        }

        return title;
    }

    /**
     * Returns true if the user has protected the app with a passcode.
     */
    private boolean isAppProtectedByPassword() {
        return AppProtectionUtilsCompat.isAppProtectedByPasscode();
    }

    @Override
    boolean isOnlineAccount() {
        return NimbusSDK.getAccountManager().isAuthorized();
    }

    @Override
    String getDefaultFolder() {
        return AppConf.get().getDefaultFolder();
    }

    @Override
    void setDefaultFolder(String id) {
        AppConf.get().setDefaultFolder(id);
        // The reload runs only if a view is attached.
        ifViewAttachedWithLockCheck(view -> loadList());
    }

    @Override
    FolderObj getFolder(String globalId) {
        // Callers treat a null result as meaning no such folder.
        return folderObjDao.get(globalId);
    }

    @Override
    boolean isFavoritesActive() {
        return AppConf.get().isNeedToShowNotesFavoritesBar();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Stops a pending load so it can't deliver rows after the view leaves.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent event) {
        // Passes only the selection id on. The fragment applies it to the adapter's highlight.
        ifViewAttachedWithLockCheck(view -> view.onItemSelectionChanged(event.getSelection().getSelectionId()));
    }
}
