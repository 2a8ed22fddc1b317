/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * Base of the model classes. A stored object is the very instance the store holds, so it shows
 * every committed change; an unmanaged one (new, or from copyFromRealm) is a plain object.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store holding this object once it is stored; transient so Gson and the store skip it. */
    transient RealmStore realm$store;

    /** True for an unmanaged object; for a stored one, until it is deleted or its Realm closed. */
    public final boolean isValid() {
        RealmStore store = realm$store;
        return store == null || store.isManagedValid(this);
    }

    public final void deleteFromRealm() {
        RealmStore store = realm$store;
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.delete(this);
    }

    /** Called after each commit that changes or deletes this object, on the Looper of the calling thread. */
    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        RealmStore store = realm$store;
        if (store == null) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        store.addObjectListener(this, listener);
    }

    public final void removeChangeListener(RealmObjectChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        RealmStore store = realm$store;
        if (store != null) {
            store.removeObjectListener(this, listener);
        }
    }
}
