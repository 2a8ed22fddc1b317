/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * The classes of a realm file as a migration sees them, by table name (the simple class name).
 */
package io.realm;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    void add(RealmObjectSchema schema) {
        classes.put(schema.getClassName(), schema);
    }

    Collection<RealmObjectSchema> all() {
        return classes.values();
    }

    /** Null when the file has no such class. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /** Declared non-null, so Kotlin migrations can use the result without a check. */
    @NonNull
    public RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className, Collections.<String>emptyList(), new byte[0], null);
        classes.put(className, schema);
        return schema;
    }
}
