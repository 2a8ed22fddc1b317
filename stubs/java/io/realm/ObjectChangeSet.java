/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * What a commit did to one observed object.
 */
package io.realm;

public interface ObjectChangeSet {
    boolean isDeleted();
}
