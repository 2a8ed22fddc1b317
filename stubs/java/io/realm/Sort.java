/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
