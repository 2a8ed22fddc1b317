/*
 * Replaces each occurrence of from in place, resuming the search after the inserted text so
 * replacements are never re-matched.
 */
package co.lorretia.note.utils;

public class StringBuilderUtils {

    public static void replaceAll(StringBuilder builder, String from, String to) {
        int index = builder.indexOf(from);
        while (index != -1) {
            builder.replace(index, index + from.length(), to);
            index += to.length(); // Move to the end of the replacement
            index = builder.indexOf(from, index);
        }
    }

}
