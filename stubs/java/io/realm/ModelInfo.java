/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * The persisted fields of one model class, read and written by reflection.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ModelInfo {

    static final byte STRING = 'S';
    static final byte BOOLEAN = 'Z';
    static final byte INTEGER = 'J';
    static final byte FLOAT = 'F';
    static final byte DOUBLE = 'D';
    static final byte DATE = 'T';
    static final byte BINARY = 'B';

    private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    /** Realm names a table after the model's simple class name; migrations look it up so. */
    final String tableName;
    final Map<String, FieldInfo> fields = new LinkedHashMap<>();
    final FieldInfo primaryKey;
    private final FieldInfo[] fieldArray;
    private final Constructor<?> constructor;

    static ModelInfo of(Class<?> type) {
        ModelInfo info = CACHE.get(type);
        if (info == null) {
            info = new ModelInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    private ModelInfo(Class<?> type) {
        if (!RealmModel.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " is not a Realm model (RealmObject or RealmModel).");
        }
        this.type = type;
        this.tableName = type.getSimpleName();
        FieldInfo key = null;
        for (Class<?> k = type; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Ignore.class) || fields.containsKey(f.getName())) {
                    continue;
                }
                FieldInfo info = new FieldInfo(f);
                fields.put(f.getName(), info);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = info;
                }
            }
        }
        this.primaryKey = key;
        this.fieldArray = fields.values().toArray(new FieldInfo[0]);
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a constructor without arguments.", e);
        }
    }

    /** The storage kind of a Java field type, as RealmObjectSchema.addField takes it too. */
    static byte kindOf(Class<?> t) {
        if (t == String.class) return STRING;
        if (t == boolean.class || t == Boolean.class) return BOOLEAN;
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class) return INTEGER;
        if (t == float.class || t == Float.class) return FLOAT;
        if (t == double.class || t == Double.class) return DOUBLE;
        if (t == Date.class) return DATE;
        if (t == byte[].class) return BINARY;
        // Any other field type is rejected here, including a RealmObject link or a RealmList,
        // which Realm stores as links.
        throw new IllegalArgumentException("Field type not supported: " + t.getName());
    }

    Object newInstance() {
        try {
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + type.getName(), e);
        }
    }

    /** The persisted values of an object, in field order; Date and byte[] are copied. */
    Object[] read(Object obj) {
        Object[] values = new Object[fieldArray.length];
        for (int i = 0; i < fieldArray.length; i++) {
            values[i] = copyValue(fieldArray[i].get(obj));
        }
        return values;
    }

    void write(Object obj, Object[] values) {
        for (int i = 0; i < fieldArray.length; i++) {
            fieldArray[i].set(obj, copyValue(values[i]));
        }
    }

    FieldInfo[] fieldArray() {
        return fieldArray;
    }

    /** A new unmanaged instance holding copies of the persisted values. */
    Object copy(Object obj) {
        Object copy = newInstance();
        write(copy, read(obj));
        return copy;
    }

    static boolean sameValues(Object[] a, Object[] b) {
        return Arrays.deepEquals(a, b);
    }

    private static Object copyValue(Object v) {
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof byte[]) return ((byte[]) v).clone();
        return v;
    }

    /** Converts a stored value of one kind to a field of another kind; null where it can't. */
    static Object convert(Object v, byte from, byte to) {
        if (v == null || from == to) return v;
        boolean numFrom = from == INTEGER || from == FLOAT || from == DOUBLE;
        boolean numTo = to == INTEGER || to == FLOAT || to == DOUBLE;
        return numFrom && numTo ? v : null;
    }

    static final class FieldInfo {
        final Field field;
        final String name;
        final byte kind;
        final boolean nullable;

        FieldInfo(Field field) {
            this.field = field;
            this.name = field.getName();
            this.kind = kindOf(field.getType());
            this.nullable = !field.getType().isPrimitive();
            field.setAccessible(true);
        }

        Object get(Object obj) {
            try {
                return field.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object obj, Object value) {
            // A null meant for a primitive field is dropped, and the field keeps its value. A
            // number is converted to the field's exact type, so a stored long can fill an int
            // field.
            if (value == null && !nullable) {
                return;
            }
            if (value instanceof Number) {
                Number n = (Number) value;
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) value = n.intValue();
                else if (t == long.class || t == Long.class) value = n.longValue();
                else if (t == short.class || t == Short.class) value = n.shortValue();
                else if (t == byte.class || t == Byte.class) value = n.byteValue();
                else if (t == float.class || t == Float.class) value = n.floatValue();
                else if (t == double.class || t == Double.class) value = n.doubleValue();
            }
            try {
                field.set(obj, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
