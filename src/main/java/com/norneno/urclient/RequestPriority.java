/*
 * Gives the four Volley Request.Priority levels package-level constant names, so callers pick a
 * priority without naming the Volley enum directly.
 */
package com.norneno.urclient;

import com.android.volley.Request;

class RequestPriority {
    public final static Request.Priority LOW = Request.Priority.LOW;
    public final static Request.Priority NORMAL = Request.Priority.NORMAL;
    public final static Request.Priority HIGH = Request.Priority.HIGH;
    public final static Request.Priority IMMEDIATE = Request.Priority.IMMEDIATE;
}
