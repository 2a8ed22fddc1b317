package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.nimbusnote.utils.comparators.TodoComparator;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.note.utils.AppConf;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TodoListRxLifecycleObservable extends DataProvider<List<TodoObj>> {
    private BlockingResultChangeListener<TodoObj> listener;
    private Disposable disposable;
    private TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();

    public TodoListRxLifecycleObservable(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);

        BlockingResultChangeListener.Filter lFilter = new BlockingResultChangeListener.Filter(true, 100_000_000L) {
            @Override
            public void fire() {
                update();
            }
        };

        listener = new BlockingResultChangeListener<>(lFilter, "TODO_SOURCE");

        // getNoteID() is called here during the base constructor, so it must work before the
        // subclass's fields are set. The subscription keeps this id even if later calls return
        // another.
        todoObjDao.subscribeOnChanges(new DaoGetRequest().equalTo("parentId", getNoteID()), listener);

        listener.request(false);
    }

    private void update() {
        cancelRequest();
        disposable =
                Single.<List<TodoObj>>create(emitter -> {
                    // The request is rebuilt on each update, so a change to the completed-items
                    // setting applies on the next reload.
                    List<TodoObj> todoObjs = todoObjDao.getUserModels(getRequest(getNoteID()));
                    Collections.sort(todoObjs, new TodoComparator());

                    if (!emitter.isDisposed())
                        emitter.onSuccess(new ArrayList<>(todoObjs));

                }
                ).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setValue, throwable -> setValue(new ArrayList<>()));
    }

    @Override
    public void load() {
        listener.request(true);
    }

    private DaoGetRequest getRequest(String id) {
        DaoGetRequest daoGetRequest = new DaoGetRequest().equalTo("parentId", id);
        // With completed items hidden, only unchecked ones are returned: note "n1" gives parentId
        // = "n1" and checked = false. Otherwise parentId alone is used.
        if (!AppConf.get().isShowCompletedTodo())
            daoGetRequest.equalTo("checked", false);
        return daoGetRequest;
    }


    public abstract String getNoteID();

    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    public void onDestroy() {
        cancelRequest();
        todoObjDao.unSubscribeOnChanges(listener);
        super.onDestroy();
    }
}
