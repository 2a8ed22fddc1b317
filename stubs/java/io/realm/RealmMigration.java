/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * Called when a file's schema version is older than the configuration's.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
