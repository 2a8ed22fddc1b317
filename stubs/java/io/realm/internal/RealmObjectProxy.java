/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * The models' constructors test for it; this build makes no proxy classes, so none implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
