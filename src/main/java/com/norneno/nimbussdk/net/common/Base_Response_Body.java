package com.norneno.nimbussdk.net.common;

public class Base_Response_Body {
    /**
     * The field name must match the JSON key of the server's error description.
     */
    public String _errorDesc;
    /**
     * What the error is about, when the server names it (e.g. the id of a missing item).
     */
    public String _errorDetail;
}
