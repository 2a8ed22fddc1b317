/*
 * Builds the default request headers; each call returns a new map holding only an Accept header
 * for JSON.
 */
package com.norneno.urclient;

import java.util.HashMap;
import java.util.Map;

class DefaultClientHelper {

  public static Map getDefaultHeaders() {
    Map<String, String> headers = new HashMap<>();
    headers.put("Accept", "application/json");
    return headers;
  }

}
