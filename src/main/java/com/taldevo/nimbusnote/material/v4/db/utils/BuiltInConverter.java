/*
 * Static helpers converting String lists to arrays and back. The list results are new ArrayLists,
 * so callers may add or remove items.
 */
package com.taldevo.nimbusnote.material.v4.db.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BuiltInConverter {

    public static String[] getArrayFromList(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    public static List<String> getListFromArray(String[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
    /**
     * Wraps one string, null included, as a one-element mutable list.
     */
    public static List<String> getListFromString(String item) {
        return new ArrayList<>(Arrays.asList(item));
    }
}
