/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * Marker of a model class that does not extend RealmObject.
 */
package io.realm;

public interface RealmModel {
}
