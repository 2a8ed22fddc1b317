/*
 * Integer codes for HTTP verbs, from GET at 0 up to PATCH at 7, with -2 marking an undefined
 * method, so -1 is not used here.
 */
package com.norneno.urclient;

class RequestMethod {
    public final static int Method_GET = 0;
    public final static int Method_POST = 1;
    public final static int Method_PUT = 2;
    public final static int Method_DELETE = 3;
    public final static int Method_HEAD = 4;
    public final static int Method_OPTIONS = 5;
    public final static int Method_TRACE = 6;
    public final static int Method_PATCH = 7;
    public final static int Method_UNDEFINED = -2;
}
