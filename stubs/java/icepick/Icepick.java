/*
 * Stand-in for Icepick (frankiesardo:icepick) written for this build: Maven Central does not serve
 * it. Where Icepick generates code, this saves and restores the @Icicle fields of the target and
 * its superclasses by reflection. Each field is kept under "<declaring class>.<field>"; a null
 * value is not saved, and restoring leaves a field whose key is absent as it is.
 */
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Walks the target's class chain up to but not including Object and reads or writes each
 * annotated, non-static, non-final field by reflection. The Bundle call is chosen from the value's
 * runtime type, whereas Icepick's generated code chooses it from the field's declared type.
 */
public final class Icepick {

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!isIcicle(field)) {
                    continue;
                }
                String key = key(field);
                Object value = read(field, target);
                state.remove(key);
                if (value != null) {
                    put(state, key, value, field);
                }
            }
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!isIcicle(field)) {
                    continue;
                }
                String key = key(field);
                if (state.containsKey(key)) {
                    write(field, target, state.get(key));
                }
            }
        }
    }

    private static boolean isIcicle(Field field) {
        int modifiers = field.getModifiers();
        return field.isAnnotationPresent(Icicle.class)
                && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers);
    }

    private static String key(Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }

    @SuppressWarnings("unchecked")
    private static void put(Bundle state, String key, Object value, Field field) {
        if (value instanceof Parcelable) {
            state.putParcelable(key, (Parcelable) value);
        } else if (value instanceof ArrayList && allParcelable((ArrayList<?>) value)) {
            state.putParcelableArrayList(key, (ArrayList<Parcelable>) value);
        } else if (value instanceof Serializable) {
            // Strings, boxed primitives, enums and ArrayLists go here.
            state.putSerializable(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Icepick can't save field " + key + " of type "
                    + field.getType().getName() + ": it is neither Parcelable nor Serializable");
        }
    }

    private static boolean allParcelable(ArrayList<?> list) {
        // An empty list is not treated as a Parcelable list, so it is saved as Serializable. The
        // list's current contents decide, not its declared element type.
        if (list.isEmpty()) {
            return false;
        }
        for (Object item : list) {
            if (!(item instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }

    private static Object read(Field field, Object target) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Icepick can't read field " + key(field), e);
        }
    }

    private static void write(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Icepick can't restore field " + key(field), e);
        }
    }
}
