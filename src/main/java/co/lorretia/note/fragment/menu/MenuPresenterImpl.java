/*
 * Builds the side menu and the workspace list for the menu view, and reacts to account, sync and
 * workspace changes. The menu items are assembled synchronously from the account session and
 * premium state. The workspace list goes through the tag-based pair of data provider and listener
 * keyed by "WORKSPACES". Leaving a workspace runs an RxJava chain that calls the server, removes
 * the workspace locally and switches away before notifying the view. Event-bus handlers run on the
 * main thread: they forward sync status and basis visibility to the view, and reload the menu or
 * the workspace list when premium or workspace state changes.
 */
package co.lorretia.note.fragment.menu;

import android.content.res.Resources;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.rx_observables.WorkSpacesListRxLifecycleObservable;
import co.lorretia.note.fragment.BasePanelPresenter;
import co.lorretia.note.utils.event_bus.PremiumStateEvent;
import co.lorretia.note.utils.event_bus.SyncStatusChangedEvent;
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent;
import co.lorretia.note.utils.event_bus.WorkSpaceRefreshEvent;
import co.lorretia.note.utils.menu.MenuFragmentItem;
import co.lorretia.note.utils.sync.SyncManager;
import co.lorretia.note.view.fab.BasisChangedEvent;
import co.lorretia.note.view.fab.CollapseFabMenuEvent;

import com.selvotro.cropper.R;
import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuPresenterImpl extends MenuPresenter {

    /**
     * The one tag that both provider factories below recognize; loadWorkSpacesList passes it to
     * loadData.
     */
    private final String WORKSPACES_TAG = "WORKSPACES";

    @Override
    public DataProvider<?> getLiveCycleObservable(String providerTag, MenuView view) {
        // Maps a provider tag to its data source. Any tag other than WORKSPACES_TAG throws, so a
        // new tag must be added here and in getProviderListener together.
        switch (providerTag){
            case WORKSPACES_TAG : return new WorkSpacesListRxLifecycleObservable(view);
            default: throw new RuntimeException("Can't find any tag");
        }
    }

    @Override
    public BasePanelPresenter.OnDataListener<?> getProviderListener(String tag) {
        switch (tag){
            // Receives the workspace list for the same tag and hands it to the view unchanged.
            case WORKSPACES_TAG : return new BasePanelPresenter.OnDataListener<List>() {
                @Override
                public void onLoadSuccess(List data) {
                    ifViewAttachedWithLockCheck(view -> {
                        view.onWorkSpaceListDataLoaded(data);
                    });
                }

                @Override
                public void onLoadFail(Throwable throwable) {
                    // On failure the view is still called, with an empty list, so
                    // onWorkSpaceListDataLoaded runs on both the success and the failure path.
                    throwable.printStackTrace();
                    ifViewAttachedWithLockCheck(view -> {
                        view.onWorkSpaceListDataLoaded(new ArrayList<>());
                    });
                }
            };
            default: throw new RuntimeException("Can't find any tag");
        }
    }

    @Override
    void loadMenuList() {
        // A fresh list is built on every call, so repeated calls, such as the one from the premium
        // event handler, never duplicate items.
        List<MenuFragmentItem> list = new ArrayList<>();
        Resources resources = App.resources();

        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        // The sign-in entry, id 2, is added only when there is no session or the session has no
        // id, so a signed-in user's menu starts at id 3.
        if (session == null || session.getSessionId() == null) {
            String text = resources.getString(R.string.text_sync_in_to_sync);
            list.add(new MenuFragmentItem(2, com.bvblogic.nimbusnote.R.drawable.ic_logo_light, text));
        }

        // Ids 3 to 7 are always present, in this order.
        list.add(new MenuFragmentItem(3, R.drawable.ic_text_ligth_24px, resources.getString(R.string.text_all_notes_explorer_activity)));
        list.add(new MenuFragmentItem(4, R.drawable.ic_folder_light_24px, resources.getString(R.string.text_folders_explorer_activity)));
        list.add(new MenuFragmentItem(5, R.drawable.ic_tags_light_24px, resources.getString(R.string.text_tags_explorer_activity)));
        list.add(new MenuFragmentItem(6, R.drawable.ic_place_light_24px, resources.getString(R.string.text_places_explorer_activity)));
        list.add(new MenuFragmentItem(7, R.drawable.ic_settings_light_24px, resources.getString(R.string.text_settings_explorer_activity)));

        // The upgrade entry, id 8, needs an authorized account that is not premium. An authorized
        // offline account counts as not premium, so it also gets the entry.
        if (isOnlineAccount() && !isPremiumAccountActive()) {
            list.add(new MenuFragmentItem(8, R.drawable.ic_pro_light_24px, resources.getString(co.lorretia.core.R.string.text_upgrade_to_pro)));
        }
        ifViewAttachedWithLockCheck(view -> {
            view.onListDataLoaded(list);
        });
    }

    @Override
    void loadWorkSpacesList() {
        loadData(WORKSPACES_TAG);
    }

    private boolean isOnlineAccount() {
        return NimbusSDK.getAccountManager().isAuthorized();
    }

    /**
     * Offline accounts always count as not premium, whatever isPremiumActive reports.
     */
    private boolean isPremiumAccountActive() {
        AccountManager accountManager = NimbusSDK.getAccountManager();
        return !accountManager.isOfflineAccount() && accountManager.isPremiumActive();
    }

    @Override
    void invertBasis() {
        // Only posts a CollapseFabMenuEvent; nothing on the view is changed directly here.
        Bus.post(new CollapseFabMenuEvent());
    }

    @Override
    void changeWorkSpace(boolean isAutoStart, String wsGlobalId) {
        WorkSpaceManager.changeWorkSpace(true, wsGlobalId);
    }

    @Override
    void leaveCurrentWorkSpace() {
        // Each step waits for the previous one. It reads the current workspace's global id, asks
        // the server to leave it, deletes the workspace the server returns from the local
        // database, then switches to the workspace with an empty id. Only the final callback moves
        // to the main thread. Any error in the chain is printed, and the view is not told.
        ObservableCompat.getAsync()
                .flatMap(o -> {
                    String wsId = DaoProvider.getWorkSpaceDao().getCurrent().getGlobalId();
                   return NimbusSDK.getApi().leaveWorkSpace(wsId);
                })
                .flatMap(workSpace -> {
                   // andThen re-emits the workspace once the delete completes, so the following
                   // steps and the view receive it.
                   return DaoProvider.getWorkSpaceDao().delete(workSpace).andThen(Observable.just(workSpace));
                })
                .flatMap(response -> {
                    // The switch only runs after both the server call and the local delete have
                    // succeeded.
                    WorkSpaceManager.changeWorkSpace(true, "");
                    return Observable.just(response);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                   ifViewAttachedWithLockCheck(view -> view.onLeaveWorkSpace(response));
                }, Throwable::printStackTrace);
    }

    @Override
    void startSync() {
        SyncManager.sync();
    }

    @Override
    void invalidatePremiumState() {
        Bus.post(new PremiumStateEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            view.changeBasisVisibility(event.isVisible());
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncStatusChangedEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            // FULL_START, FULL_IN_PROGRESS and HEADER_START report syncing as active; every other
            // status reports it as stopped.
            switch (event.getStatus()) {
                case FULL_START:
                case FULL_IN_PROGRESS:
                case HEADER_START:
                    view.onSync(true);
                    break;
                default:
                    view.onSync(false);
                    break;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PremiumStateEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            // Rebuilds the whole menu, so the upgrade entry is added or removed to match the new
            // premium state.
            loadMenuList();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkSpaceRefreshEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            // Reloads through the WORKSPACES provider pair above.
            loadWorkSpacesList();
        });
    }

    @Override
    FolderObj getFolderObj(String id) {
        return folderObjDao.get(id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkSpaceChangeEvent event) {
        // The workspace list reloads for the new workspace.
        ifViewAttachedWithLockCheck(view -> {
            loadWorkSpacesList();
        });
    }
}
