/*
 * Turns the search-highlight class attribute in HTML into an inline style, building that style
 * string once and caching it until clearCache.
 */
package com.taldevo.nimbusnote.material.v4.utils.search;

import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;

public class SearchHighlightedParserUtil {

    private static String CACHE;

    /**
     * String.replace swaps every literal occurrence; dst must not be null.
     */
    public static String parse(String dst){
        return dst.replace("class=\"nimbus-highlighted-search\"", getCache());
    }

    private static String getCache(){
        if(CACHE == null){
            CACHE = "style=\"background-color:"+(ThemeUtils.isDarkTheme() ? "" : "")+"#ffea3c; color:#000000;"+"\"";
        }

        return CACHE;
    }

    public static void clearCache(){
        CACHE = null;
    }
}
