/*
 * Builds the drawer menu items and relays app-wide events to the menu view. loadList builds the
 * list from the account session and the premium status and hands it to the view on the main
 * thread. It runs again whenever a PremiumStateEvent arrives while a view is attached. EventBus
 * handlers turn fab basis changes and sync status changes into view calls, and the other methods
 * post bus events or start a sync.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.menu;

import ablack13.blackhole_core.bus.Bus;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.bvblogic.nimbusnote.R;
import com.getbase.floatingactionbutton.BasisChangedEvent;
import com.getbase.floatingactionbutton.CollapseFabMenuEvent;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import co.lorretia.note.utils.event_bus.PremiumStateEvent;
import com.taldevo.nimbusnote.material.v4.sync.SyncManager;
import co.lorretia.note.utils.event_bus.SyncStatusChangedEvent;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.menu.MenuFragmentItem;
import com.taldevo.nimbusnote.utils.AppConf;
import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuPresenterImpl extends MenuPresenter {
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Cancels a build still in flight so an older list cannot arrive after a newer one.
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
        loadListDisposable = ObservableCompat.getAsync()
                .map(i -> {
                    List<MenuFragmentItem> items = new ArrayList<>();

                    Resources resources = App.resources();

                    AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
                    // A session counts as signed in only when it has both a token and a session
                    // id; otherwise the first entry is the sign-in item, id 2.
                    if (session == null || session.getToken() == null || session.getSessionId() == null) {
                        String userName = resources.getString(R.string.text_sync_in_to_sync);
                        items.add(new MenuFragmentItem(2, R.drawable.ic_account_light_24px, userName));
                    } else {
                        // When signed in, the first entry shows the user email under id 1, which
                        // MenuFragment opens as account info.
                        String userEmail = NimbusSDK.getAccountManager().getUserEmail();
                        items.add(new MenuFragmentItem(1, R.drawable.ic_account_light_24px, userEmail));
                    }

                    items.add(new MenuFragmentItem(3, R.drawable.ic_text_ligth_24px,
                            resources.getString(R.string.text_all_notes_explorer_activity)));
                    items.add(new MenuFragmentItem(4, R.drawable.ic_folder_light_24px,
                            resources.getString(R.string.text_folders_explorer_activity)));
                    items.add(new MenuFragmentItem(5, R.drawable.ic_tags_light_24px,
                            resources.getString(R.string.text_tags_explorer_activity)));
                    items.add(new MenuFragmentItem(6, R.drawable.ic_place_light_24px,
                            resources.getString(R.string.text_places_explorer_activity)));
                    items.add(new MenuFragmentItem(7, R.drawable.ic_settings_light_24px,
                            resources.getString(R.string.text_settings_explorer_activity)));

                    // Example: an authorized user without active premium sees the upgrade entry as
                    // id 8, but a user who is not authorized never does, whatever the premium
                    // state.
                    if (isOnlineAccount() && !isPremiumAccountActive()) {
                        items.add(new MenuFragmentItem(8, R.drawable.ic_pro_light_24px,
                                resources.getString(R.string.text_upgrade_to_pro)));
                    }
                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<MenuFragmentItem> items) ->
                        ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items))
                );
    }

    private boolean isOnlineAccount() {
        AccountManager accountManager = NimbusSDK.getAccountManager();
        return accountManager.isAuthorized();
    }

    private boolean isPremiumAccountActive() {
        AccountManager accountManager = NimbusSDK.getAccountManager();
        // An offline account never counts as premium, even when isPremiumActive is true.
        return !accountManager.isOfflineAccount() && accountManager.isPremiumActive();
    }

    @Override
    void invertBasis() {
        // Posts a collapse event; the view changes the basis button's visibility only in
        // onEvent(BasisChangedEvent).
        Bus.post(new CollapseFabMenuEvent());
    }

    @Override
    void startSync() {
        // Every manual sync also turns autosync on.
        AppConf.get().setAutosyncEnabled(true);
        SyncManager.sync();
    }

    @Override
    public FolderObj getFolderObj(String folderGlobalId) {
        return folderObjDao.get(folderGlobalId);
    }

    @Override
    void invalidatePremiumState() {
        // When this presenter is registered on the bus, onEvent(PremiumStateEvent) below receives
        // this event and reloads the list.
        Bus.post(new PremiumStateEvent());
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Cancels a pending list build so its result is not delivered after detach.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent event) {
        ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(event.isVisible()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncStatusChangedEvent event) {
        ifViewAttachedWithLockCheck(new MvpBasePresenter.ViewAction<MenuView>() {
            @Override
            public void run(@NonNull MenuView view) {
                // Header and full sync share one start path and one finish path; any other status
                // leaves the icon as it is.
                switch (event.getStatus()) {
                    case HEADER_START:
                    case FULL_START: {
                        view.onSyncStarted();
                    }
                    break;

                    case HEADER_FINISH:
                    case FULL_FINISH: {
                        view.onSyncFinished();
                    }
                    break;

                    case FAILED: {
                        view.onSyncFailed();
                    }
                    break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PremiumStateEvent event) {
        // The view argument is unused; the check only prevents a reload while no view is attached.
        ifViewAttachedWithLockCheck(view -> loadList());
    }
}
