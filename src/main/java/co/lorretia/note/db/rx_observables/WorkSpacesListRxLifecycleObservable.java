/*
 * Supplies the workspaces to list, sorted by their natural order, and reloads them when the
 * workspace DAO reports changes. The constructor subscribes with an empty request and asks for a
 * first load, and fire() runs update(). For an offline account update() sets an empty list at
 * once. Otherwise it reads the current workspace on a new thread and lists either every stored
 * workspace or the workspaces of its organization, then hands the result to setValue on the main
 * thread. onDestroy() cancels any running load and unsubscribes.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.nimbusnote.db.table.IOrganization;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.db.table.WorkSpaceObj;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.WorkSpaceDao;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;

import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkSpacesListRxLifecycleObservable extends DataProvider<List<IWorkSpace>> {
    private BlockingResultChangeListener<WorkSpaceObj> listener;
    private Disposable disposable;
    private WorkSpaceDao dao = DaoProvider.getWorkSpaceDao();
    /**
     * An empty request, used both for the change subscription and, when there is no organization,
     * to read the stored workspaces.
     */
    private DaoGetRequest daoGetRequest;


    public WorkSpacesListRxLifecycleObservable(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);


        BlockingResultChangeListener.Filter lFilter = new BlockingResultChangeListener.Filter(false, 1_000_000_000L) {
            @Override
            public void fire() {
                update();
            }
        };

        daoGetRequest = new DaoGetRequest();
        listener = new BlockingResultChangeListener<>(lFilter, "WORKSPACES_SOURCE");

        dao.subscribeOnChanges(daoGetRequest, listener);
        listener.request(false);
    }

    private void update() {
        cancelRequest();

        // An offline account gets an empty list straight away. Any earlier load has already been
        // cancelled above, so it cannot overwrite this value.
        if (NimbusSDK.getAccountManager().isOfflineAccount()) {
            setValue(new ArrayList<>());
        } else {
            disposable =
                    Single.<List<IWorkSpace>>create(emitter -> {
                        IWorkSpace current = DaoProvider.getWorkSpaceDao().getCurrent();
                        List<IWorkSpace> list;
                        // With no current workspace, or one outside an organization, every stored
                        // workspace is listed, copied into a new list. Otherwise only the
                        // workspaces of the current workspace's organization are listed.
                        if (current == null || current.getOrganization() == null) {
                            list = new ArrayList<>(dao.getUserModels(daoGetRequest));
                        } else {
                            IOrganization organization = current.getOrganization();
                            list = DaoProvider.getOrganizationDao().getOrganizationWorkSpaces(organization.getGlobalId());
                        }

                        if (!emitter.isDisposed())
                            emitter.onSuccess(list);
                    }
                    ).subscribeOn(Schedulers.newThread()).map(iWorkSpaces -> {
                        // map sits after subscribeOn and before observeOn, so sorting runs on the
                        // worker thread, and lists of zero or one element skip it. The
                        // organization's list is sorted in place by IWorkSpace's natural ordering,
                        // so it must be modifiable.
                        if(iWorkSpaces.size() > 1)
                            Collections.sort(iWorkSpaces);

                        return iWorkSpaces;
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::setValue, throwable -> setValue(new ArrayList<>()));
        }
    }

    @Override
    public void load() {
        // Errors from either query or from the sort result in an empty list, as in the other
        // providers.
        listener.request(true);
    }

    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    public void onDestroy() {
        cancelRequest();
        dao.unSubscribeOnChanges(listener);
        super.onDestroy();
    }
}
