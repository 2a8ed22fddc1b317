package com.taldevo.nimbusnote.net;

import com.taldevo.nimbusnote.account.Account;

import java.util.HashMap;
import java.util.Map;

public class URClientHelper {

    public static String BASE_URL = "https://sync.notes-service.example";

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
}
