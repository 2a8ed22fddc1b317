/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * Only the members the app calls. As in Realm, getInstance gives one reference-counted instance
 * per thread and configuration, and an instance is usable until its last reference is closed.
 * Unlike Realm, instances are not confined to their thread.
 */
package io.realm;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    final Looper looper;
    int referenceCount;
    /** The store version a Realm of a Looper thread has caught up with. */
    volatile long version;
    private volatile boolean closed;
    private final Set<RealmResults<?>> observedResults = Collections.newSetFromMap(new IdentityHashMap<>());
    private IdentityHashMap<Object, Boolean> pendingChanged = new IdentityHashMap<>();
    private boolean deliveryPending;

    Realm(RealmStore store, Looper looper) {
        this.store = store;
        this.looper = looper;
        this.version = store.version();
    }

    /**
     * Sets the context whose files folder holds the realms, and the default configuration. Unlike
     * Realm, a later call (a new Application, as in each Robolectric test) replaces both.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized Context applicationContext() {
        return applicationContext;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return RealmStore.open(configuration);
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        store.checkClass(clazz);
        return new RealmQuery<>(this, clazz);
    }

    /** Runs the block in a write transaction: committed if it returns, cancelled if it throws. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        store.beginTransaction(this);
        try {
            transaction.execute(this);
            store.commitTransaction();
        } catch (RuntimeException | Error e) {
            if (store.isInTransaction()) {
                store.cancelTransaction();
            }
            throw e;
        }
    }

    public boolean isInTransaction() {
        checkOpen();
        return store.isInTransaction();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.requireTransaction();
        return (E) store.copyOrUpdate(object);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        List<E> managed = new ArrayList<>();
        if (objects == null) {
            return managed;
        }
        for (E object : objects) {
            managed.add(copyToRealmOrUpdate(object));
        }
        return managed;
    }

    /** An unmanaged deep copy of a stored object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (!store.isManagedValid(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return (E) store.copyOut(realmObject);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        if (realmObjects == null) {
            return copies;
        }
        for (E object : realmObjects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /** Drops one reference; the last one closes this instance (and the store with its last instance). */
    public void close() {
        synchronized (store) {
            if (closed || --referenceCount > 0) {
                return;
            }
            closed = true;
            observedResults.clear();
        }
        store.release(this);
    }

    public boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** The version this instance's live results show: the latest unless it waits for its Looper. */
    long currentVersion() {
        return looper == null ? store.version() : version;
    }

    void observe(RealmResults<?> results, boolean on) {
        synchronized (store) {
            if (on) {
                observedResults.add(results);
            } else {
                observedResults.remove(results);
            }
        }
    }

    /** Records a commit's changed objects; true when a delivery must be scheduled. */
    boolean changesCommitted(IdentityHashMap<Object, Boolean> changed) {
        synchronized (store) {
            if (closed) {
                return false;
            }
            pendingChanged.putAll(changed);
            if (deliveryPending) {
                return false;
            }
            deliveryPending = true;
            return true;
        }
    }

    /** Catches up with the store and tells the observed results' listeners what changed. */
    void deliverChanges() {
        IdentityHashMap<Object, Boolean> changed;
        List<RealmResults<?>> results;
        synchronized (store) {
            deliveryPending = false;
            if (closed) {
                return;
            }
            version = store.version();
            changed = pendingChanged;
            pendingChanged = new IdentityHashMap<>();
            results = new ArrayList<>(observedResults);
        }
        for (RealmResults<?> r : results) {
            r.deliverChanges(changed);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
