package co.lorretia.nimbusnote.extensions

import io.realm.Case
import io.realm.RealmQuery
import java.util.Date

/**
 * Adds a group of isNull conditions for [fields], joined with and().
 * Does nothing when [fields] is empty.
 * */
fun <E> RealmQuery<E>.isAnyNull(vararg fields: String) {
    // Returning early avoids opening a group with no condition inside.
    if(fields.isEmpty()) return
    beginGroup()
    fields.forEachIndexed { index, s ->
        isNull(s)
        // The joiner goes only between conditions. For example, three fields give (a null AND b
        // null AND c null).
        if (index != fields.size - 1) and()
    }
    endGroup()
}

/**
 * Adds a group of isNotNull conditions for [fields], joined with or().
 * Does nothing when [fields] is empty.
 * */
fun <E> RealmQuery<E>.isSomeNotNull(vararg fields: String) {
    if(fields.isEmpty()) return
    beginGroup()
    fields.forEachIndexed { index, s ->
        isNotNull(s)
        if (index != fields.size - 1) or()
    }
    endGroup()
}

/**
 * Adds a group of isNotNull conditions for [fields], joined with or().
 * Does nothing when [fields] is empty.
 * */
fun <E> RealmQuery<E>.isAnyPresent(fields: Array<String>) {
    // Builds the same query as isSomeNotNull.
    if(fields.isEmpty()) return
    beginGroup()
    fields.forEachIndexed { index, s ->
        isNotNull(s)
        if (index != fields.size - 1) or()
    }
    endGroup()
}

/**
 * Adds a group of case-insensitive contains conditions on [fieldName], one per entry of [value], joined with or().
 * Does nothing when [value] is null or empty.
 * */
fun <E> RealmQuery<E>.wherFieldContainAnyValue(fieldName: String, value: Array<String>?) {
    // Each entry is matched as a substring, ignoring case.
    if (value == null || value.isEmpty()) return
    beginGroup()
    value.forEachIndexed { index, string ->
        contains(fieldName, string, Case.INSENSITIVE)
        if (index != value.size - 1) or()
    }
    endGroup()
}

/**
 * Adds a group of case-insensitive contains conditions for [value], one per entry of [fields], joined with or().
 * Does nothing when [fields] or [value] is null, or [value] is empty.
 * */
fun <E> RealmQuery<E>.whereAnyFieldContainValue(value: String?, fields: Array<String>?) {
    // The same substring is tried in every field, ignoring case.
    if (fields == null || value == null || value.isEmpty()) return
    beginGroup()
    fields.forEachIndexed { index, string ->
        contains(string, value, Case.INSENSITIVE)
        if (index != fields.size - 1) or()
    }
    endGroup()
}

/**
 * Adds a group of equalTo conditions on [fieldName], one per entry of [values], joined with or().
 * Does nothing when [values] is null or empty.
 * */
fun <E> RealmQuery<E>.equalTo(fieldName: String, values: Array<out Any?>?) {
    if (values == null || values.isEmpty()) return
    beginGroup()
    // For example, [1, 2] gives (field == 1 OR field == 2). Strings compare ignoring case, other
    // listed types exactly.
    values.forEachIndexed { index, value ->
        when (value) {
            is Int -> equalTo(fieldName, value)
            is Date -> equalTo(fieldName, value)
            is Long -> equalTo(fieldName, value)
            is Float -> equalTo(fieldName, value)
            is Double -> equalTo(fieldName, value)
            is String -> equalTo(fieldName, value, Case.INSENSITIVE)
            is Boolean -> equalTo(fieldName, value)
            is ByteArray -> equalTo(fieldName, value)
        }
        if (index != values.size - 1) or()
    }
    endGroup()
}

/**
 * Adds a group of notEqualTo conditions on [fieldName], one per entry of [values], joined with and().
 * Does nothing when [values] is null or empty.
 * */
fun <E> RealmQuery<E>.notEqualTo(fieldName: String, values: Array<out Any?>?) {
    if (values == null || values.isEmpty()) return
    beginGroup()
    // Joined with and(), so the field must differ from every value. For example, [1, 2] gives
    // (field != 1 AND field != 2).
    values.forEachIndexed { index, value ->
        when (value) {
            is Int -> notEqualTo(fieldName, value)
            is Date -> notEqualTo(fieldName, value)
            is Long -> notEqualTo(fieldName, value)
            is Float -> notEqualTo(fieldName, value)
            is Double -> notEqualTo(fieldName, value)
            is String -> notEqualTo(fieldName, value, Case.INSENSITIVE)
            is Boolean -> notEqualTo(fieldName, value)
            is ByteArray -> notEqualTo(fieldName, value)
        }
        if (index != values.size - 1) and()
    }
    endGroup()
}
