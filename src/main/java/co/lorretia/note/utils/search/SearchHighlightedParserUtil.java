/*
 * Turns the search-highlight class attribute in HTML into an inline style with a fixed background
 * and text color. The style is built once and cached until clearCache.
 */
package co.lorretia.note.utils.search;

import co.lorretia.core.utils.ThemeUtils;

public class SearchHighlightedParserUtil {

    private static String CACHE = null;

    public static String parse(String dst) {
        return dst.replace("class=\"nimbus-highlighted-search\"", getCache());
    }

    private static String getCache() {
        if (CACHE == null) {
            CACHE = "style=\"background-color:"
                    + "#ffea3c"
                    + (ThemeUtils.isDarkTheme() ? "; color:#000000;" : "; color:#000000;")
                    + "\"";
        }

        return CACHE;
    }

    public static void clearCache() {
        // The next parse rebuilds the style and reads ThemeUtils.isDarkTheme() again.
        CACHE = null;
    }
}
