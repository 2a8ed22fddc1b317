/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * Attributes a migration gives RealmObjectSchema.addField.
 */
package io.realm;

public enum FieldAttribute {
    REQUIRED,
    PRIMARY_KEY
}
