/*
 * Builds the two rows of the sync settings screen and writes the user's choices to the shared
 * AppConf settings. loadList cancels any earlier build, then creates the rows synchronously on the
 * calling thread, because Observable.just is used with no scheduler. It delivers them to the view
 * only if the view is still attached. Option setters write straight to AppConf, and the list is
 * rebuilt only when the view asks for it.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.synchronization;

import ablack13.blackhole_core.bus.Bus;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.SettingListItem;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SyncSettingsPresenterImpl extends SyncSettingsPresenter {

    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // A pending earlier build is cancelled so only the newest list reaches the view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable = Observable.just(true)
                .map(o -> {
                    List<SettingListItem> items = new ArrayList<>();

                    // The Wi‑Fi row carries its current on/off state read from AppConf; the
                    // sync-type row below carries no state.
                    items.add(new SettingListItem(SyncSettingsView.USE_WIFI_ONLY, R.string.text_use_wifi_only, 4).setSubTextResId(R.string.use_wifi_only_subtext)
                            .setState(isOnlyWifiSyncEnabled())
                            .setSelectInList(false));

                    items.add(new SettingListItem(SyncSettingsView.SYNCHRONIZATION_TYPE, R.string.text_synchronization_type, 2).setSubTextResId(R.string.sync_type_subtext));

                    return items;
                })
                .subscribe(list -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(list)));
    }

    @Override
    void onPostResumeTrigger() {
        // Posts, on every resume, a bus event reporting selection id "4" as selected in the list.
        Bus.post(new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(new SelectionViewHolder.SelectionInfo() {
            @Override
            public boolean isSelectInList() {
                return true;
            }

            @Override
            public String getSelectionId() {
                return String.valueOf(4);
            }
        }));
    }

    @Override
    void invertWifiOnlyStateOption() {
        // Reads the current value and stores its opposite, so two calls restore the original
        // setting.
        AppConf.get().setUseWifiOnlyForSync(!isOnlyWifiSyncEnabled());
    }

    @Override
    void setHeaderSyncTypeStateOption(boolean isHeaderSyncTypeEnable) {
        AppConf.get().setSyncTypeIsHeader(isHeaderSyncTypeEnable);
    }

    private boolean isOnlyWifiSyncEnabled() {
        return AppConf.get().isUseWifiOnlyForSync();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Disposing the unfinished list build stops it from emitting to a detached view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
