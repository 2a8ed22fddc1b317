/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * What a migration gets: the file's schema, which it may change.
 */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
