package co.lorretia.note.db.dao.base;

import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Reads and writes of one model type through DaoGetRequest criteria. "User" reads see only the
 * rows of the signed-in account; models handed out are detached copies, and changes reach the
 * database through upSert. Callbacks run once the work is done.
 */
public interface DaoBase<T extends RealmModel> {

    String getTag();

    /** The criteria that find one model by its id. */
    DaoGetRequest getBaseByIDDaoRequest(String globalId);

    RealmQuery<T> getAllQuery(Realm realm);

    RealmQuery<T> getUserQuery(Realm realm);

    /** Null when the account has no model with this id. */
    T getUserModel(String globalId);

    /** The callback is not called when the account has no model with this id. */
    void getUserModel(String globalId, Function1<T, Unit> onModel);

    /** A null request matches every model of the account. */
    List<T> getUserModels(DaoGetRequest request);

    /** As getUserModels; with async the query runs on a new thread, which then calls back. */
    void getUserModels(DaoGetRequest request, boolean async, Function1<List<T>, Unit> onModels);

    /** Models of every account. */
    List<T> getAllModels(DaoGetRequest request);

    long getUserModelsCount(DaoGetRequest request);

    void upSert(T model);

    void upSert(T model, Function0<Unit> onFinish);

    void upSert(List<? extends T> models);

    void upSert(List<? extends T> models, Function0<Unit> onFinish);

    void upSertWithResult(T model, Function1<T, Unit> onResult);

    void deleteFromDB(DaoGetRequest request);

    void deleteFromDB(DaoGetRequest request, Function0<Unit> onFinish);

    /** The listener hears of every change to the account's models that match the request. */
    /** Tells the listeners of that source ("NOTES_SOURCE" …) that the data changed. */
    void notify(boolean async, String source);

    void subscribeOnChanges(DaoGetRequest request, BlockingResultChangeListener<T> listener);

    void unSubscribeOnChanges(BlockingResultChangeListener<T> listener);
}
