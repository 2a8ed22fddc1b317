/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * A stored object seen through its field names: a write goes to the very instance the store holds.
 */
package io.realm;

public class DynamicRealmObject {

    private final RealmModel object;

    public DynamicRealmObject(RealmModel object) {
        this.object = object;
    }

    public void setString(String fieldName, String value) {
        ModelInfo.FieldInfo f = ModelInfo.of(object.getClass()).fields.get(fieldName);
        if (f == null || f.kind != ModelInfo.STRING) {
            throw new IllegalArgumentException("Not a string field: " + fieldName);
        }
        f.set(object, value);
    }
}
