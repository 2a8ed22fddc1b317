/*
 * Builds one new instance of a given class for each row of an Android Cursor by reflection,
 * copying each column into the declared field of the same name. The field type is chosen by a
 * substring of its type name, and SQL NULL becomes 0, false or null. The cursor is closed before
 * the list is returned.
 */
package com.taldevo.nimbusnote.material.v4.db.utils;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TypedListCursorMapper {

    public static <T> List<T> fromCursor(Class<T> clazzesType, Cursor cursor) {
        T entity;
        Field[] fields;
        List<T> models = new ArrayList<T>();

        // An empty cursor skips the loop and yields an empty list.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                entity = null;
                try {
                    // Requires a no-argument constructor reachable by reflection.
                    entity = clazzesType.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only fields declared on the class itself are matched; inherited fields are not.
                fields = entity.getClass().getDeclaredFields();
                for (String columnName : cursor.getColumnNames()) {
                    for (Field field : fields) {
                        // Names must match exactly, case included; columns with no matching field
                        // are skipped.
                        if (columnName.equals(field.getName())) {
                            int index = cursor.getColumnIndex(columnName);
                            try {
                                // Example: a long or Long field has a type name containing "ong"
                                // and is read with getLong. Integer matches "teg", but a plain int
                                // does not, hence the int.class check.
                                if (field.getType().getName().contains("ong")) {
                                    field.set(entity, cursor.isNull(index) ? 0L : cursor.getLong(index));
                                } else if (field.getType().getName().contains("rin")) {
                                    field.set(entity, cursor.isNull(index) ? null : cursor.getString(index));
                                } else if (field.getType().getName().contains("teg") || field.getType() == int.class) {
                                    field.set(entity, cursor.isNull(index) ? 0 : cursor.getInt(index));
                                } else if (field.getType().getName().contains("ool")) {
                                    // Booleans are stored as numbers: 1 gives true, 0 gives false.
                                    field.set(entity, cursor.isNull(index) ? false : cursor.getLong(index) != 0);
                                } else if (field.getType().getName().contains("ubl")) {
                                    field.set(entity, cursor.isNull(index) ? 0.00 : cursor.getDouble(index));
                                } else if (field.getType().getName().contains("oat")) {
                                    field.set(entity, cursor.isNull(index) ? 0.00f : cursor.getFloat(index));
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }

                // Each entity is added even when some of its fields were not set.
                models.add(entity);
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed())
            cursor.close();

        return models;
    }
}
