/*
 * Converts between String lists and arrays; list results are always new, resizable ArrayLists.
 */
package co.lorretia.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BuiltInConverter {

    public static String[] getArrayFromList(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    public static List<String> getListFromArray(String[] array) {
        // Copying into an ArrayList lets the result grow, unlike the fixed-size view that
        // Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(array));
    }

    public static List<String> getListFromString(String string) {
        // Wraps the single string in a one-element list.
        return new ArrayList<>(Arrays.asList(string));
    }
}
