/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * The shared data of one realm file: every open Realm of one path uses the same store, which holds
 * the model instances themselves (so objects handed out stay live), one write transaction at a
 * time, saves the whole file on each commit and tells listeners what changed.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

/**
 * Keeps one store per file path in a static map and hands each thread its own reference-counted
 * Realm over the same tables of model instances; the store closes with its last Realm. It reads
 * the file when built, running a migration on a schema taken from the file and keeping tables of
 * unknown classes to write back. A write lock admits one transaction at a time. A commit compares
 * each row with the last committed values to find inserts, changes and deletes, saves the whole
 * file, then posts the changes to each Realm's Looper or runs them at once. Every thread shares
 * the same object instances here, whereas Realm's managed objects may only be used on the thread
 * of their own Realm.
 */
final class RealmStore {

    private static final Map<String, RealmStore> OPEN = new HashMap<>();

    final RealmConfiguration configuration;
    private final File file;
    private final Map<Class<?>, Table> tables = new LinkedHashMap<>();
    /** Tables of the file whose class this configuration doesn't know; kept and written back. */
    private final Map<String, RealmFile.TableData> otherTables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Thread, Realm> realms = new HashMap<>();
    private final List<ObjectListener> objectListeners = new ArrayList<>();
    private Realm transactionRealm;
    private volatile long version;
    private volatile boolean closed;

    private static final class Table {
        final ModelInfo info;
        final ArrayList<Object> rows = new ArrayList<>();
        final IdentityHashMap<Object, Boolean> members = new IdentityHashMap<>();
        final HashMap<Object, Object> byKey = new HashMap<>();
        /** The state of the last commit, which a cancelled transaction goes back to. */
        List<Object> committedRows = new ArrayList<>();
        IdentityHashMap<Object, Object[]> committedValues = new IdentityHashMap<>();

        Table(ModelInfo info) {
            this.info = info;
        }

        void add(Object obj) {
            rows.add(obj);
            members.put(obj, Boolean.TRUE);
            if (info.primaryKey != null) byKey.put(info.primaryKey.get(obj), obj);
        }

        void reindex() {
            members.clear();
            byKey.clear();
            for (Object obj : rows) {
                members.put(obj, Boolean.TRUE);
                if (info.primaryKey != null) byKey.put(info.primaryKey.get(obj), obj);
            }
        }
    }

    private static final class ObjectListener {
        final Object object;
        final RealmObjectChangeListener<RealmModel> listener;
        final Looper looper;

        ObjectListener(Object object, RealmObjectChangeListener<RealmModel> listener, Looper looper) {
            this.object = object;
            this.listener = listener;
            this.looper = looper;
        }
    }

    /** What one commit changed: objects added, objects whose values changed, objects deleted. */
    static final class Changes {
        final IdentityHashMap<Object, Boolean> inserted = new IdentityHashMap<>();
        final IdentityHashMap<Object, Boolean> changed = new IdentityHashMap<>();
        final IdentityHashMap<Object, Boolean> deleted = new IdentityHashMap<>();

        boolean isEmpty() {
            return inserted.isEmpty() && changed.isEmpty() && deleted.isEmpty();
        }
    }

    // ---------------------------------------------------------------- opening and closing

    static Realm open(RealmConfiguration configuration) {
        synchronized (OPEN) {
            RealmStore store = OPEN.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration);
                OPEN.put(configuration.getPath(), store);
            } else if (!store.configuration.equals(configuration)) {
                throw new IllegalArgumentException("Configurations cannot be different if used to open the same file. "
                        + "The most likely cause is that equals() and hashCode() are not overridden in the migration class: "
                        + configuration.getPath());
            }
            return store.acquire();
        }
    }

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.file = new File(configuration.getPath());
        RealmFile data = null;
        if (file.exists()) {
            try {
                data = RealmFile.read(file);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read the Realm file " + file, e);
            }
            if (data.schemaVersion > configuration.getSchemaVersion()) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                        + " is less than last set version " + data.schemaVersion + ".");
            }
            if (data.schemaVersion < configuration.getSchemaVersion() && configuration.getMigration() != null) {
                migrate(data);
            }
        }
        for (Class<?> c : configuration.getModelClasses()) {
            tables.put(c, new Table(ModelInfo.of(c)));
        }
        if (data != null) {
            for (RealmFile.TableData td : data.tables.values()) {
                Class<?> c = modelClassOf(td);
                if (c == null) {
                    otherTables.put(td.table, td);
                } else {
                    fill(tableOf(c), td);
                }
            }
        }
        for (Table t : tables.values()) {
            t.committedRows = new ArrayList<>(t.rows);
            for (Object obj : t.rows) t.committedValues.put(obj, t.info.read(obj));
        }
        if (data == null || data.schemaVersion != configuration.getSchemaVersion()) {
            try {
                save(null);
            } catch (IOException e) {
                throw new IllegalStateException("Could not write the Realm file " + file, e);
            }
        }
    }

    /** Runs the migration on the file's schema, then lays the rows out on the schema it leaves. */
    private void migrate(RealmFile data) {
        RealmSchema schema = new RealmSchema();
        for (RealmFile.TableData td : data.tables.values()) {
            schema.add(new RealmObjectSchema(td.table, td.fieldNames, td.kinds, td.primaryKey));
        }
        configuration.getMigration().migrate(new DynamicRealm(schema), data.schemaVersion, configuration.getSchemaVersion());
        Map<String, RealmFile.TableData> migrated = new LinkedHashMap<>();
        for (RealmObjectSchema os : schema.all()) {
            RealmFile.TableData td = data.tables.get(os.getClassName());
            if (td == null) {
                td = new RealmFile.TableData(os.getClassName(), "", null, new ArrayList<>(), new byte[0], new ArrayList<>());
            }
            migrated.put(os.getClassName(), td.project(new ArrayList<>(os.getFieldNames()), os.kinds(), os.primaryKey()));
        }
        data.tables.clear();
        data.tables.putAll(migrated);
    }

    private Class<?> modelClassOf(RealmFile.TableData td) {
        if (configuration.hasModules()) {
            for (Class<?> c : configuration.getModelClasses()) {
                if (c.getSimpleName().equals(td.table)) return c;
            }
            return null;
        }
        try {
            Class<?> c = Class.forName(td.className, false, RealmStore.class.getClassLoader());
            return RealmModel.class.isAssignableFrom(c) ? c : null;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private void fill(Table table, RealmFile.TableData td) {
        ModelInfo.FieldInfo[] targets = new ModelInfo.FieldInfo[td.fieldNames.size()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = table.info.fields.get(td.fieldNames.get(i));
        }
        for (Object[] row : td.rows) {
            Object obj = table.info.newInstance();
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    targets[i].set(obj, ModelInfo.convert(row[i], td.kinds[i], targets[i].kind));
                }
            }
            manage(obj);
            table.add(obj);
        }
    }

    private Realm acquire() {
        synchronized (this) {
            Realm realm = realms.get(Thread.currentThread());
            if (realm == null || realm.isClosed()) {
                realm = new Realm(this, Looper.myLooper());
                realms.put(Thread.currentThread(), realm);
            }
            realm.referenceCount++;
            return realm;
        }
    }

    /** Called when a Realm's last reference is closed; the store closes with its last Realm. */
    void release(Realm realm) {
        if (writeLock.isHeldByCurrentThread()) {
            cancelTransaction();
        }
        synchronized (OPEN) {
            synchronized (this) {
                realms.values().remove(realm);
                if (realms.isEmpty()) {
                    closed = true;
                    objectListeners.clear();
                    OPEN.remove(configuration.getPath());
                }
            }
        }
    }

    long version() {
        return version;
    }

    // ---------------------------------------------------------------- transactions

    void beginTransaction(Realm realm) {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        writeLock.lock();
        synchronized (this) {
            transactionRealm = realm;
            localChange();
        }
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void requireTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void commitTransaction() {
        requireTransaction();
        Changes changes = new Changes();
        try {
            synchronized (this) {
                Map<Table, IdentityHashMap<Object, Object[]>> values = new HashMap<>();
                for (Table t : tables.values()) {
                    IdentityHashMap<Object, Object[]> now = new IdentityHashMap<>();
                    for (Object obj : t.rows) {
                        Object[] v = t.info.read(obj);
                        now.put(obj, v);
                        Object[] before = t.committedValues.get(obj);
                        if (before == null) {
                            changes.inserted.put(obj, Boolean.TRUE);
                        } else if (!ModelInfo.sameValues(before, v)) {
                            changes.changed.put(obj, Boolean.TRUE);
                        }
                    }
                    for (Object obj : t.committedRows) {
                        if (!t.members.containsKey(obj)) changes.deleted.put(obj, Boolean.TRUE);
                    }
                    values.put(t, now);
                }
                try {
                    // A transaction that only read (e.g. a DAO's read-and-change block that
                    // changed nothing) leaves the file as it is.
                    if (!changes.isEmpty()) save(values);
                } catch (IOException e) {
                    rollBack();
                    transactionRealm = null;
                    throw new IllegalStateException("Could not write the Realm file " + file, e);
                }
                for (Table t : tables.values()) {
                    t.committedRows = new ArrayList<>(t.rows);
                    t.committedValues = values.get(t);
                    t.reindex();
                }
                localChange();
                transactionRealm = null;
            }
        } finally {
            if (writeLock.isHeldByCurrentThread()) writeLock.unlock();
        }
        if (!changes.isEmpty()) {
            notifyListeners(changes);
        }
    }

    void cancelTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changes cannot be discarded outside a write transaction.");
        }
        try {
            synchronized (this) {
                rollBack();
                transactionRealm = null;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /** Puts back the rows and the values of the last commit; objects added since are dropped. */
    private void rollBack() {
        for (Table t : tables.values()) {
            t.rows.clear();
            t.rows.addAll(t.committedRows);
            for (Object obj : t.rows) t.info.write(obj, t.committedValues.get(obj));
            t.reindex();
        }
        localChange();
    }

    /** A change the writing thread's Realm (and the one the transaction runs on) sees at once. */
    private void localChange() {
        version++;
        Realm own = realms.get(Thread.currentThread());
        if (own != null) own.version = version;
        if (transactionRealm != null) transactionRealm.version = version;
    }

    private void save(Map<Table, IdentityHashMap<Object, Object[]>> values) throws IOException {
        RealmFile data = new RealmFile();
        data.schemaVersion = configuration.getSchemaVersion();
        for (Table t : tables.values()) {
            ModelInfo.FieldInfo[] fields = t.info.fieldArray();
            List<String> names = new ArrayList<>();
            byte[] kinds = new byte[fields.length];
            for (int i = 0; i < fields.length; i++) {
                names.add(fields[i].name);
                kinds[i] = fields[i].kind;
            }
            List<Object[]> rows = new ArrayList<>(t.rows.size());
            for (Object obj : t.rows) {
                rows.add(values != null ? values.get(t).get(obj) : t.info.read(obj));
            }
            String key = t.info.primaryKey == null ? null : t.info.primaryKey.name;
            data.tables.put(t.info.tableName, new RealmFile.TableData(t.info.tableName, t.info.type.getName(), key, names, kinds, rows));
        }
        for (RealmFile.TableData td : otherTables.values()) {
            data.tables.putIfAbsent(td.table, td);
        }
        data.write(file);
    }

    // ---------------------------------------------------------------- objects

    private Table tableOf(Class<?> type) {
        Table t = tables.get(type);
        if (t == null) {
            if (configuration.hasModules()) {
                throw new IllegalArgumentException(type.getSimpleName() + " is not part of the schema for this Realm.");
            }
            t = new Table(ModelInfo.of(type));
            tables.put(type, t);
        }
        return t;
    }

    synchronized void checkClass(Class<?> type) {
        tableOf(type);
    }

    private void manage(Object obj) {
        if (obj instanceof RealmObject) ((RealmObject) obj).realm$store = this;
    }

    synchronized boolean isManagedValid(Object obj) {
        if (closed || obj == null) return false;
        Table t = tables.get(obj.getClass());
        return t != null && t.members.containsKey(obj);
    }

    /** Stores a copy of an unmanaged object, or copies its values into the stored one of its key. */
    synchronized Object copyOrUpdate(Object obj) {
        Table t = tableOf(obj.getClass());
        if (t.members.containsKey(obj)) {
            return obj;
        }
        if (t.info.primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + obj.getClass());
        }
        Object stored = t.byKey.get(t.info.primaryKey.get(obj));
        if (stored == null) {
            stored = t.info.copy(obj);
            manage(stored);
            t.add(stored);
        } else {
            t.info.write(stored, t.info.read(obj));
        }
        localChange();
        return stored;
    }

    synchronized Object copyOut(Object obj) {
        return tableOf(obj.getClass()).info.copy(obj);
    }

    void delete(Object obj) {
        requireTransaction();
        synchronized (this) {
            Table t = tables.get(obj.getClass());
            if (closed || t == null || !t.members.containsKey(obj)) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            removeRows(t, Collections.singletonList(obj));
            localChange();
        }
    }

    void deleteAll(Collection<?> objects) {
        requireTransaction();
        synchronized (this) {
            Map<Class<?>, List<Object>> byClass = new HashMap<>();
            for (Object obj : objects) {
                byClass.computeIfAbsent(obj.getClass(), k -> new ArrayList<>()).add(obj);
            }
            for (Map.Entry<Class<?>, List<Object>> e : byClass.entrySet()) {
                Table t = tables.get(e.getKey());
                if (t != null) removeRows(t, e.getValue());
            }
            localChange();
        }
    }

    private static void removeRows(Table t, List<Object> objects) {
        IdentityHashMap<Object, Boolean> gone = new IdentityHashMap<>();
        for (Object obj : objects) gone.put(obj, Boolean.TRUE);
        t.rows.removeIf(gone::containsKey);
        for (Object obj : objects) {
            t.members.remove(obj);
            if (t.info.primaryKey != null) {
                Object key = t.info.primaryKey.get(obj);
                if (t.byKey.get(key) == obj) t.byKey.remove(key);
            }
        }
    }

    // ---------------------------------------------------------------- queries

    synchronized List<Object> select(Class<?> type, Predicate<Object> predicate, Comparator<Object> order) {
        List<Object> out = new ArrayList<>();
        for (Object obj : tableOf(type).rows) {
            if (predicate.test(obj)) out.add(obj);
        }
        if (order != null) out.sort(order);
        return out;
    }

    synchronized Object first(Class<?> type, Predicate<Object> predicate) {
        for (Object obj : tableOf(type).rows) {
            if (predicate.test(obj)) return obj;
        }
        return null;
    }

    synchronized long count(Class<?> type, Predicate<Object> predicate) {
        long n = 0;
        for (Object obj : tableOf(type).rows) {
            if (predicate.test(obj)) n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- listeners

    @SuppressWarnings("unchecked")
    void addObjectListener(Object obj, RealmObjectChangeListener<?> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        synchronized (this) {
            if (!isManagedValid(obj)) {
                throw new IllegalStateException("Cannot add a listener to an object that is deleted or not in an open Realm.");
            }
            // Realm throws IllegalStateException when an object listener is added on a thread
            // without a Looper. This stub keeps the listener with a null Looper instead, and post
            // then calls it on the committing thread.
            objectListeners.add(new ObjectListener(obj, (RealmObjectChangeListener<RealmModel>) listener, Looper.myLooper()));
        }
    }

    synchronized void removeObjectListener(Object obj, RealmObjectChangeListener<?> listener) {
        for (Iterator<ObjectListener> it = objectListeners.iterator(); it.hasNext(); ) {
            ObjectListener l = it.next();
            if (l.object == obj && l.listener == listener) it.remove();
        }
    }

    private synchronized boolean hasObjectListener(ObjectListener l) {
        return objectListeners.contains(l);
    }

    /**
     * After a commit: each Realm on a Looper thread catches up on that thread (its live results are
     * re-run and their listeners told, as Realm does on the next loop); Realms of threads without a
     * Looper are told at once. Object listeners are told the same way.
     */
    private void notifyListeners(Changes changes) {
        List<Realm> open;
        List<ObjectListener> objects = new ArrayList<>();
        synchronized (this) {
            open = new ArrayList<>(realms.values());
            for (ObjectListener l : objectListeners) {
                if (changes.changed.containsKey(l.object) || changes.deleted.containsKey(l.object)) objects.add(l);
            }
        }
        for (Realm realm : open) {
            if (realm.changesCommitted(changes.changed)) {
                post(realm.looper, realm::deliverChanges);
            }
        }
        for (ObjectListener l : objects) {
            boolean deleted = changes.deleted.containsKey(l.object);
            post(l.looper, () -> {
                if (hasObjectListener(l)) l.listener.onChange((RealmModel) l.object, () -> deleted);
            });
        }
    }

    private static void post(Looper looper, Runnable task) {
        if (looper == null) {
            // With a null Looper the task runs on the committing thread before commitTransaction
            // returns. Realm does not deliver notifications on a thread without a Looper, but this
            // stub delivers them to such threads at once.
            task.run();
        } else {
            new Handler(looper).post(task);
        }
    }

    @Override
    public String toString() {
        return "RealmStore[" + configuration.getPath() + "]";
    }
}
