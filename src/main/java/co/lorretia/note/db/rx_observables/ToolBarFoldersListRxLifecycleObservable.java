/*
 * Supplies the toolbar's expanded folder items through a lifecycle-bound DataProvider. A listener
 * on the folder DAO, registered with an unfiltered request, calls update() through its Filter.
 * update() cancels the running load, reads the expanded items on a new thread, and passes them to
 * setValue on the main thread, or an empty list on error. load() asks the listener for a fresh
 * result, and onDestroy cancels the load and unsubscribes.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ToolBarFoldersListRxLifecycleObservable extends DataProvider<List<FolderToolbarObj>> {
    private FolderObjDao dao = DaoProvider.getFolderObjDao();

    private Disposable disposable;
    private BlockingResultChangeListener listener;

    public ToolBarFoldersListRxLifecycleObservable(LifecycleOwner owner) {
        super(owner);

        BlockingResultChangeListener.Filter updateFilter = new BlockingResultChangeListener.Filter() {
            @Override
            public void fire() {
                update();
            }
        };
        listener = new BlockingResultChangeListener(updateFilter, "FOLDERS_SOURCE");
        dao.subscribeOnChanges(new DaoGetRequest(), listener);
    }

    private void update() {
        // Cancelling first keeps a slower earlier read from overwriting a newer result.
        cancelRequest();
        disposable = Single.<List<FolderToolbarObj>>create(e -> {

            List<FolderToolbarObj> expandedFolderToolbarObjItems = DaoProvider.getFolderObjDao().getExpandedFolderToolbarObjItems();

            // A load that was cancelled while reading drops its result instead of emitting.
            if(!e.isDisposed()) {
                e.onSuccess(expandedFolderToolbarObjItems);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setValue,
                        throwable -> setValue(new ArrayList<>())
                );
    }

    private void cancelRequest() {
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    public void load() {
        listener.request(true);
    }

    @Override
    public void onDestroy() {
        // Cancels before unsubscribing, so no update can start or deliver after destruction
        // begins.
        cancelRequest();
        dao.unSubscribeOnChanges(listener);
        super.onDestroy();
    }
}
