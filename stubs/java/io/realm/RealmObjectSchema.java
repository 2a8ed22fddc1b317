/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * One class of a realm file as a migration sees it: field names with their kinds and the primary
 * key. The rows are laid out on these fields once the migration returns.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    private final String className;
    private final Map<String, Byte> fields = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className, List<String> fieldNames, byte[] kinds, String primaryKey) {
        this.className = className;
        for (int i = 0; i < fieldNames.size(); i++) {
            fields.put(fieldNames.get(i), kinds[i]);
        }
        this.primaryKey = primaryKey;
    }

    public String getClassName() {
        return className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, ModelInfo.kindOf(fieldType));
        if (attributes != null) {
            for (FieldAttribute attribute : attributes) {
                if (attribute == FieldAttribute.PRIMARY_KEY) {
                    addPrimaryKey(fieldName);
                }
            }
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        fields.remove(fieldName);
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        return this;
    }

    /** A copy: removing fields afterwards doesn't change it. */
    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(fields.keySet());
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        if (primaryKey != null) {
            throw new IllegalStateException("A primary key is already defined");
        }
        primaryKey = fieldName;
        return this;
    }

    byte[] kinds() {
        byte[] out = new byte[fields.size()];
        int i = 0;
        for (byte kind : fields.values()) {
            out[i++] = kind;
        }
        return out;
    }

    String primaryKey() {
        return primaryKey;
    }
}
