package co.lorretia.core.utils;

/**
 * Null-safe emptiness checks; the "WithTrim" forms count a whitespace-only text as empty.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEmptyWithTrim(CharSequence text) {
        return isEmpty(text) || text.toString().trim().isEmpty();
    }

    public static boolean isNotEmptyWithTrim(CharSequence text) {
        return !isEmptyWithTrim(text);
    }

    /**
     * The text itself, or null when it is empty.
     */
    public static String isEmptyReturnNull(String text) {
        return isEmpty(text) ? null : text;
    }
}
