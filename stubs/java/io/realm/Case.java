/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * Case.INSENSITIVE folds letter case in string conditions.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
