/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 */
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
