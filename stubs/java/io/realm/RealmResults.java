/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * A live query result: it is re-run when its Realm sees a newer version of the data (at once for
 * this thread's own writes, on the next loop of a Looper thread for other threads' commits), and
 * its listeners hear of each commit that changed it. Iterators walk a snapshot.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Gives a query's matches as a list that re-runs the query through the shared store whenever the
 * Realm's version differs from the one last seen and the Realm is open. It also keeps the contents
 * last told to listeners, so deliverChanges can build a change set between them and the new run.
 * Listeners register with the Realm through observe and are dropped from it once none are left.
 * Realm throws IllegalStateException when a listener is added on a thread without a Looper, but
 * this stub has no such check.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Predicate<Object> predicate;
    private final Comparator<Object> order;
    private volatile List<E> items;
    private long seenVersion;
    /** The contents the listeners last heard of. */
    private List<E> notifiedItems;
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    RealmResults(Realm realm, Class<E> clazz, Predicate<Object> predicate, Comparator<Object> order) {
        this.realm = realm;
        this.clazz = clazz;
        this.predicate = predicate;
        this.order = order;
        this.seenVersion = realm.currentVersion();
        this.items = run();
    }

    @SuppressWarnings("unchecked")
    private List<E> run() {
        return (List<E>) realm.store.select(clazz, predicate, order);
    }

    private List<E> fresh() {
        synchronized (this) {
            long v = realm.currentVersion();
            if (v != seenVersion && !realm.isClosed()) {
                seenVersion = v;
                items = run();
            }
            return items;
        }
    }

    @Override
    public E get(int location) {
        return fresh().get(location);
    }

    @Override
    public int size() {
        return fresh().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(fresh())).iterator();
    }

    /** False once the Realm these results came from is closed. */
    public boolean isValid() {
        return !realm.isClosed();
    }

    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.requireTransaction();
        List<E> current = fresh();
        if (current.isEmpty()) {
            return false;
        }
        realm.store.deleteAll(new ArrayList<>(current));
        return true;
    }

    public E first() {
        List<E> current = fresh();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    public E first(E defaultValue) {
        List<E> current = fresh();
        return current.isEmpty() ? defaultValue : current.get(0);
    }

    public E last() {
        List<E> current = fresh();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(current.size() - 1);
    }

    public E last(E defaultValue) {
        List<E> current = fresh();
        return current.isEmpty() ? defaultValue : current.get(current.size() - 1);
    }

    // ---------------------------------------------------------------- listeners

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    private void addListener(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        synchronized (this) {
            if (notifiedItems == null) {
                notifiedItems = fresh();
            }
        }
        listeners.add(listener);
        realm.observe(this, true);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        removeListener(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        removeListener(listener);
    }

    private void removeListener(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.observe(this, false);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.observe(this, false);
    }

    /** Re-runs the query and tells the listeners, when the contents or an object in them changed. */
    @SuppressWarnings("unchecked")
    void deliverChanges(IdentityHashMap<Object, Boolean> changed) {
        CollectionChanges changes;
        synchronized (this) {
            List<E> now = run();
            items = now;
            seenVersion = realm.currentVersion();
            changes = CollectionChanges.between(notifiedItems == null ? now : notifiedItems, now, changed);
            notifiedItems = now;
        }
        if (changes.isEmpty()) {
            return;
        }
        for (Object listener : listeners) {
            if (!listeners.contains(listener) || realm.isClosed()) {
                continue;
            }
            if (listener instanceof RealmChangeListener) {
                ((RealmChangeListener<RealmResults<E>>) listener).onChange(this);
            } else {
                ((OrderedRealmCollectionChangeListener<RealmResults<E>>) listener).onChange(this, changes);
            }
        }
    }
}
