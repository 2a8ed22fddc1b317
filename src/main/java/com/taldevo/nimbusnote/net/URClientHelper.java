package com.taldevo.nimbusnote.net;

import com.taldevo.nimbusnote.account.Account;

import java.util.HashMap;
import java.util.Map;

public class URClientHelper {

    /**
     * The sync service's address, from the urls-lib native library's settings as ApiConst's are
     * (the library must be loaded first).
     */
    public static String BASE_URL = getBaseUrlFromJNI();

    public static String ACTION_USER_AUTH = "user:auth";

    /**
     * Headers for authenticated calls, which read Account session id and token at the moment of
     * the call, so a login after building the map is not reflected.
     */
    public static Map getHeadersMapWithTokens() {
        Map map = new HashMap();
        map.put("Accept", "application/json");
        map.put("Content-type", "application/json");
        map.put("Accept", "application/x-gzip-compressed");
        map.put("Accept-Encoding", "gzip,deflate");
        map.put("EverHelper-Session-ID", Account.SESSION_ID);
        map.put("EverHelper-Token", Account.TOKEN);
        return map;
    }

    private static native String getBaseUrlFromJNI();
}
