/*
 * Builds the sync settings rows from stored app configuration and changes those settings on
 * request. Each loadList call cancels any earlier build, creates three rows from AppConf and
 * delivers them to the attached view. The other methods write AppConf directly and leave reloading
 * to the caller.
 */
package co.lorretia.note.fragment.settings.synchronization;

import co.lorretia.core.bus.Bus;
import co.lorretia.note.adapter.base.SelectionViewHolder;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.utils.AppConf;

import com.selvotro.cropper.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SyncSettingsPresenterImpl extends SyncSettingsPresenter {

    /**
     * Kept so that a later loadList or detachView can cancel the previous subscription.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        if(loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        // Observable.just emits at once on the calling thread, so the list is built and delivered
        // inside the loadList call itself.
        loadListDisposable = Observable.just(true)
                .map(trigger -> {
                    List<SettingListItem> list = new ArrayList<>();

                    // The row ids are the ones SyncSettingsFragment switches on; the order is auto
                    // sync, wifi only, then sync type.
                    list.add(new SettingListItem(103, R.string.auto_sync, 4)
                            .setState(isAutoSyncEnabled())
                            .setSelectInList(false));
                    list.add(new SettingListItem(101, R.string.text_use_wifi_only, 4)
                            .setSubTextResId(R.string.use_wifi_only_subtext)
                            .setState(isOnlyWifiSyncEnabled())
                            .setSelectInList(false));
                    list.add(new SettingListItem(102, R.string.text_synchronization_type, 2)
                            .setSubTextResId(R.string.sync_type_subtext));

                    return list;
                })
                .subscribe(list -> ifViewAttachedWithLockCheck(view ->  view.onListDataLoaded(list)));
    }

    @Override
    void onPostResumeTrigger() {
        // Posts a selection event on the shared Bus with selection id "4", marked as selected in
        // the list.
        Bus.post(new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(new SelectionViewHolder.SelectionInfo() {
            @Override
            public String getSelectionId() {
                return String.valueOf(4);
            }

            @Override
            public boolean isSelectInList() {
                return true;
            }
        }));
    }

    @Override
    void invertWifiOnlyStateOption() {
        AppConf.get().setUseWifiOnlyForSync(!isOnlyWifiSyncEnabled());
    }

    @Override
    void invertAutoSyncStateOption() {
        // Inverts auto sync by storing its current value as the manual-only flag: with auto sync
        // on, manual-only becomes true, so auto sync reads as off afterwards.
        AppConf.get().setOnlyManualSyncEnabled(isAutoSyncEnabled());
    }

    @Override
    void setHeaderSyncTypeStateOption(boolean haederType) {
        AppConf appСonf = AppConf.get();
        appСonf.setSyncTypeIsHeader(haederType);
    }

    private boolean isOnlyWifiSyncEnabled() {
        return AppConf.get().isUseWifiOnlyForSync();
    }

    private boolean isAutoSyncEnabled() {
        // Auto sync is stored inversely, as a manual-only flag.
        return !AppConf.get().isOnlyManualSyncEnabled();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Cancels a build still subscribed so its rows are not delivered after detaching.
        if(loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
