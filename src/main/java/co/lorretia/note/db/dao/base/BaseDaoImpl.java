/*
 * Every database access goes through openRealm. It either lets the BaseRealmProvider run the block
 * and return its closer, or takes the workspace Realm and returns a closer that calls
 * closeRealmInstance. withRealm invokes that closer at once, while subscribeOnChanges keeps it
 * until unSubscribeOnChanges. Reads return copyFromRealm copies that stay usable after the Realm
 * closes, and writes go through DBInjector.exec. The model class and its primary-key field are
 * found by reflection. The subscriptions map is read and changed only inside blocks synchronized
 * on itself.
 */
package co.lorretia.note.db.dao.base;

import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.DBInjector;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.rx_observables.BlockingTransactions;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;

import com.norneno.nimbussdk.net.NimbusSDK;

import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The base of every DAO. It opens the notes database of its workspace (or, given a
 * BaseRealmProvider, the provider's database) and, for a DAO declared with its model type T, does
 * the DaoBase reads and writes: queries built from DaoGetRequest criteria, detached copies out,
 * upserts and deletes in a transaction, and change subscriptions.
 */
public abstract class BaseDaoImpl<T extends RealmModel> implements IObjDao {

    /**
     * Null, as under the provider constructor, means the current workspace; the sibling DAO
     * getters pass it on unchanged.
     */
    private String workSpaceId;
    /**
     * When set, it supplies and closes every Realm this DAO opens, and workSpaceId is then not
     * consulted.
     */
    private BaseRealmProvider realmProvider;
    /**
     * Filled lazily by getModelClass on first use.
     */
    private Class<T> modelClass;
    /** Live results each subscribed listener watches, with what closes their Realm. */
    private final Map<BlockingResultChangeListener<T>, Subscription<T>> subscriptions = new IdentityHashMap<>();

    public BaseDaoImpl(String workSpaceId) {
        this.workSpaceId = workSpaceId;
    }

    public BaseDaoImpl(BaseRealmProvider realmProvider) {
        this.realmProvider = realmProvider;
    }

    public String getWorkSpaceId() {
        return workSpaceId;
    }

    protected Realm getRealmInstance() {
        if (workSpaceId == null) {
            return WorkSpaceManager.getCurrentRealm();
        } else {
            return WorkSpaceManager.getRealm(workSpaceId);
        }
    }

    /**
     * A null id falls back to this DAO's own choice of Realm rather than to the current one
     * directly.
     */
    protected Realm getRealmInstance(String workSpaceId){
        if(workSpaceId == null){
            return getRealmInstance();
        }else{
            return WorkSpaceManager.getRealm(workSpaceId);
        }
    }

    /**
     * Empty hook that subclasses may override; openRealm's closer calls it for Realms taken from
     * WorkSpaceManager, never for provider Realms.
     */
    protected void closeRealmInstance(Realm realm) {
    }

    // ---------------------------------------------------------------- DaoBase

    public String getTag() {
        return getClass().getSimpleName();
    }

    /** Finds a model by its primary key. */
    public DaoGetRequest getBaseByIDDaoRequest(String globalId) {
        return new DaoGetRequest().equalTo(getPrimaryKeyName(), globalId);
    }

    public RealmQuery<T> getAllQuery(Realm realm) {
        return realm.where(getModelClass());
    }

    public RealmQuery<T> getUserQuery(Realm realm) {
        // Restricts rows to the signed-in account, so every "User" read, count and delete sees
        // only that account's uniqueUserName.
        return getAllQuery(realm).equalTo("uniqueUserName", NimbusSDK.getAccountManager().getUniqueUserName());
    }

    public T getUserModel(String globalId) {
        // Returns null without opening a Realm.
        if (globalId == null) {
            return null;
        }
        return withRealm(realm -> {
            T model = getBaseByIDDaoRequest(globalId).injectQuery(getTag(), getUserQuery(realm)).findFirst();
            // The copy is detached, so the caller can read and change it after withRealm has
            // closed the Realm.
            return model == null ? null : realm.copyFromRealm(model);
        });
    }

    /**
     * Reads the model and runs the block on it in one write transaction, so the block's upSert
     * stores its change before any other write can read the model.
     */
    public void getUserModel(String globalId, Function1<T, Unit> onModel) {
        withRealm(realm -> {
            DBInjector.exec(realm, () -> {
                // This nested read opens its own Realm through withRealm; onModel is skipped when
                // no row of the current account matches.
                T model = getUserModel(globalId);
                if (model != null) {
                    onModel.invoke(model);
                }
            });
            return null;
        });
    }

    public List<T> getUserModels(DaoGetRequest request) {
        return withRealm(realm -> realm.copyFromRealm(query(request, getUserQuery(realm)).findAll()));
    }

    public void getUserModels(DaoGetRequest request, boolean async, Function1<List<T>, Unit> onModels) {
        if (async) {
            // The callback then runs on the new thread, not the caller's.
            new Thread(() -> onModels.invoke(getUserModels(request))).start();
        } else {
            onModels.invoke(getUserModels(request));
        }
    }

    public List<T> getAllModels(DaoGetRequest request) {
        return withRealm(realm -> realm.copyFromRealm(query(request, getAllQuery(realm)).findAll()));
    }

    public long getUserModelsCount(DaoGetRequest request) {
        // Counts in the database without copying any rows.
        return withRealm(realm -> query(request, getUserQuery(realm)).count());
    }

    public void upSert(T model) {
        upSert(model, null);
    }

    public void upSert(T model, Function0<Unit> onFinish) {
        // A null model skips the write, but onFinish still runs.
        if (model != null) {
            withRealm(realm -> {
                // copyToRealmOrUpdate inserts the row, or replaces the existing one with the same
                // primary key.
                DBInjector.exec(realm, () -> realm.copyToRealmOrUpdate(model));
                return null;
            });
        }
        finish(onFinish);
    }

    public void upSert(List<? extends T> models) {
        upSert(models, null);
    }

    public void upSert(List<? extends T> models, Function0<Unit> onFinish) {
        if (models != null && !models.isEmpty()) {
            withRealm(realm -> {
                // The list is copied into an ArrayList<T> so that a List<? extends T> can be
                // passed as the element type copyToRealmOrUpdate expects; a null or empty list
                // writes nothing.
                DBInjector.exec(realm, () -> realm.copyToRealmOrUpdate(new ArrayList<T>(models)));
                return null;
            });
        }
        finish(onFinish);
    }

    /** Saves the model, then hands the stored row (as read back) to the callback. */
    public void upSertWithResult(T model, Function1<T, Unit> onResult) {
        upSert(model);
        if (onResult != null) {
            // The read is filtered by the signed-in account, so a model saved under another
            // uniqueUserName, or a null model, gives the callback null.
            onResult.invoke(getUserModel(model == null ? null : getId(model)));
        }
    }

    public void deleteFromDB(DaoGetRequest request) {
        deleteFromDB(request, null);
    }

    public void deleteFromDB(DaoGetRequest request, Function0<Unit> onFinish) {
        withRealm(realm -> {
            // Matching rows are found first and then deleted inside the transaction; onFinish runs
            // only after that.
            RealmResults<T> results = query(request, getUserQuery(realm)).findAll();
            DBInjector.exec(realm, results::deleteAllFromRealm);
            return null;
        });
        finish(onFinish);
    }

    /** As deleteFromDB, over the rows of every account, as getAllModels reads them. */
    public void deleteAllFromDB(DaoGetRequest request) {
        withRealm(realm -> {
            RealmResults<T> results = query(request, getAllQuery(realm)).findAll();
            DBInjector.exec(realm, results::deleteAllFromRealm);
            return null;
        });
    }

    /**
     * Watches from the calling thread, which needs a Looper for the changes to arrive.
     */
    public void subscribeOnChanges(DaoGetRequest request, BlockingResultChangeListener<T> listener) {
        // The Realm is kept open, and the results stay live, until unSubscribeOnChanges invokes
        // the stored closer.
        Subscription<T> subscription = new Subscription<>();
        Function0<Unit> closer = openRealm(realm -> {
            subscription.results = query(request, getUserQuery(realm)).findAll();
            subscription.results.addChangeListener(listener);
        });
        subscription.closer = closer;
        synchronized (subscriptions) {
            // The map compares keys by identity, so two distinct listeners that are equal to each
            // other still get separate entries.
            subscriptions.put(listener, subscription);
        }
    }

    public void unSubscribeOnChanges(BlockingResultChangeListener<T> listener) {
        Subscription<T> subscription;
        synchronized (subscriptions) {
            subscription = subscriptions.remove(listener);
        }
        // An unknown listener is ignored. The listener is removed only while the results are still
        // valid, that is, while their Realm is open; the Realm is closed after that.
        if (subscription != null) {
            if (subscription.results.isValid()) {
                subscription.results.removeChangeListener(listener);
            }
            subscription.closer.invoke();
        }
    }

    /**
     * Hands the rows the offline account made to the signed-in account.
     */
    public void transitOfflineAccountDataToAuthAccountI() {
        String offlineUser = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String authUser = NimbusSDK.getAccountManager().getUniqueUserName();
        // Nothing is moved when there is no offline account, or when it is already the signed-in
        // one.
        if (offlineUser == null || offlineUser.equals(authUser)) {
            return;
        }
        withRealm(realm -> {
            // The rows are copied into a plain list, so the loop walks a fixed set while each
            // row's uniqueUserName changes under the filter.
            List<T> rows = new ArrayList<>(getAllQuery(realm).equalTo("uniqueUserName", offlineUser).findAll());
            if (!rows.isEmpty()) {
                DBInjector.exec(realm, () -> {
                    for (T row : rows) {
                        // DynamicRealmObject sets the field by name, so the loop needs no setter
                        // of T.
                        new DynamicRealmObject(row).setString("uniqueUserName", authUser);
                    }
                });
            }
            return null;
        });
    }

    /**
     * Tells this DAO's listeners of that source that the data changed: async, as a change through
     * their filters; else at once.
     */
    public void notify(boolean async, String source) {
        List<BlockingResultChangeListener<T>> listeners;
        synchronized (subscriptions) {
            // The keys are copied under the lock, so the listener callbacks run without holding
            // it.
            listeners = new ArrayList<>(subscriptions.keySet());
        }
        for (BlockingResultChangeListener<T> listener : listeners) {
            // A null source matches every listener.
            if (source == null || source.equals(listener.getSource())) {
                listener.request(!async);
            }
        }
    }

    /**
     * Holds back (true) or lets through (false) the change notices of this DAO's table.
     */
    public void lockChangesNotify(boolean lock) {
        lockChangesNotify(lock, false);
    }

    /**
     * With notifyNow, releasing the lock also asks this DAO's listeners for a new result at once.
     */
    public void lockChangesNotify(boolean lock, boolean notifyNow) {
        if (lock) {
            BlockingTransactions.blockChangesNotify(getModelClass());
            return;
        }
        // Release is not tied to this DAO's model class, unlike blockChangesNotify above.
        BlockingTransactions.unblockChangesNotify();
        if (notifyNow) {
            List<BlockingResultChangeListener<T>> listeners;
            synchronized (subscriptions) {
                listeners = new ArrayList<>(subscriptions.keySet());
            }
            // Every listener is asked, whatever its source.
            for (BlockingResultChangeListener<T> listener : listeners) {
                listener.request(true);
            }
        }
    }

    protected boolean isValid(RealmModel model) {
        // A model that implements RealmModel without extending RealmObject counts as valid
        // whenever it is non-null.
        return model != null && (!(model instanceof RealmObject) || ((RealmObject) model).isValid());
    }

    protected NoteObjDao getNoteObjDao() {
        return DaoProvider.getNoteObjDao(workSpaceId);
    }

    protected FolderObjDao getFolderObjDao() {
        return DaoProvider.getFolderObjDao(workSpaceId);
    }

    protected AttachmentObjDao getAttachmentObjDao() {
        return DaoProvider.getAttachmentObjDao(workSpaceId);
    }

    protected ReminderObjDao getReminderObjDao() {
        return DaoProvider.getReminderObjDao(workSpaceId);
    }

    private RealmQuery<T> query(DaoGetRequest request, RealmQuery<T> query) {
        // A null request leaves the query unfiltered.
        return request == null ? query : request.injectQuery(getTag(), query);
    }

    private static void finish(Function0<Unit> onFinish) {
        if (onFinish != null) {
            onFinish.invoke();
        }
    }

    private interface RealmWork<R> {
        R run(Realm realm);
    }

    /** Runs the work on this DAO's Realm; a provider's Realm is closed again afterwards. */
    private <R> R withRealm(RealmWork<R> work) {
        // A list carries the result out of the lambda and can hold a null result. It works only if
        // the block has run by the time openRealm returns; otherwise get(0) throws
        // IndexOutOfBoundsException.
        List<R> result = new ArrayList<>(1);
        openRealm(realm -> result.add(work.run(realm))).invoke();
        return result.get(0);
    }

    /** Runs the block on this DAO's Realm and returns what closes that Realm. */
    private Function0<Unit> openRealm(Consumer<Realm> block) {
        if (realmProvider != null) {
            return realmProvider.getRealmInstance(realm -> {
                block.accept(realm);
                return Unit.INSTANCE;
            });
        }
        Realm realm = getRealmInstance();
        block.accept(realm);
        return () -> {
            closeRealmInstance(realm);
            return Unit.INSTANCE;
        };
    }

    /** T as the subclass declares it, e.g. NoteObj for a DAO extending BaseDaoImpl&lt;NoteObj&gt;. */
    @SuppressWarnings("unchecked")
    protected Class<T> getModelClass() {
        if (modelClass == null) {
            // The walk goes from the runtime class up to the first class whose generic superclass
            // is BaseDaoImpl. For NoteDao extends BaseDaoImpl<NoteObj>, getGenericSuperclass gives
            // BaseDaoImpl<NoteObj>, and argument 0 is NoteObj.
            for (Class<?> c = getClass(); c != BaseDaoImpl.class; c = c.getSuperclass()) {
                Type type = c.getGenericSuperclass();
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == BaseDaoImpl.class) {
                    modelClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
                    break;
                }
            }
            if (modelClass == null) {
                // A subclass that extends BaseDaoImpl without a type argument reaches this point.
                throw new IllegalStateException(getClass().getName() + " does not name its model type.");
            }
        }
        return modelClass;
    }

    private String getId(T model) {
        Object id = getField(model, getPrimaryKeyName());
        // toString turns a non-string key into text, for example 42 into "42".
        return id == null ? null : id.toString();
    }

    private Field findField(String name) {
        // The search starts at the model class and goes up its superclasses, stopping before
        // RealmObject. setAccessible allows private fields to be read. The lookup is repeated on
        // every call.
        for (Class<?> c = getModelClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalStateException(getModelClass().getName() + " has no field " + name);
    }

    private Object getField(T model, String name) {
        try {
            return findField(name).get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setField(T model, String name, Object value) {
        try {
            findField(name).set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private String getPrimaryKeyName() {
        // The first @PrimaryKey field found, starting at the most derived class, wins.
        for (Class<?> c = getModelClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field.getName();
                }
            }
        }
        // Used when no field carries @PrimaryKey.
        return "globalId";
    }

    /**
     * One subscribeOnChanges call: the live results the listener is attached to, and what closes
     * their Realm.
     */
    private static final class Subscription<T> {
        RealmResults<T> results;
        Function0<Unit> closer;
    }
}
