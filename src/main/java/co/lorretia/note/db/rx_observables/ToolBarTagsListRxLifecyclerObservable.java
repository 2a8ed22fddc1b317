/*
 * Supplies the sorted titles of all tags through a lifecycle-bound DataProvider. A listener on the
 * tag DAO calls update() through its Filter whenever the watched request reports changes. update()
 * cancels the running load, fetches the tags through the DAO callback on a new thread, sorts them
 * with TagComparator, and maps them to titles. The title list goes to setValue on the main thread,
 * and an error sends an empty list. load() asks the listener for a fresh result, and onDestroy
 * cancels and unsubscribes.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.nimbusnote.db.dao.TagObjDaoImpl;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.nimbusnote.utils.TagComparator;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolBarTagsListRxLifecyclerObservable extends DataProvider<List<String>> {
    private Disposable disposable;
    /**
     * The same unfiltered request is used both to subscribe to changes and to fetch the tags, so
     * both cover every tag.
     */
    private DaoGetRequest daoGetRequest;

    private BlockingResultChangeListener<TagObj> listener;

    private TagObjDaoImpl tagObjDao = DaoProvider.getTagObjDao();

    public ToolBarTagsListRxLifecyclerObservable(LifecycleOwner owner) {
        super(owner);

        BlockingResultChangeListener.Filter updateFilter = new BlockingResultChangeListener.Filter() {
            @Override
            public void fire() {
                update();
            }
        };
        listener = new BlockingResultChangeListener<>(updateFilter, "TAG_SOURCE");

        daoGetRequest =  new DaoGetRequest();
        tagObjDao.subscribeOnChanges(daoGetRequest, listener);
    }

    private void update() {
        cancelRequest();
        disposable = Single.create((SingleOnSubscribe<List<String>>) e -> {

            // The Single emits only from inside this callback. If the DAO never calls it back, the
            // subscriber receives nothing.
            tagObjDao.getUserModels(daoGetRequest,false, tagObjs -> {
                Collections.sort(tagObjs, new TagComparator());

                List<String> tagTitles = Observable.fromIterable(tagObjs)
                        .map(TagObj::getTitle)
                        .toList()
                        .blockingGet();

                // The isDisposed check drops titles from a load cancelled by a newer update() or
                // by onDestroy.
                if(!e.isDisposed()) {
                    e.onSuccess(tagTitles);
                }

                // The callback's result is unused; the titles leave only through onSuccess.
                return null;
            });

        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setValue,
                        (e) -> setValue(new ArrayList<>())
                );
    }

    @Override
    public void load() {
        listener.request(true);
    }

    private void cancelRequest() {
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        cancelRequest();

        tagObjDao.unSubscribeOnChanges(listener);
        super.onDestroy();
    }
}
