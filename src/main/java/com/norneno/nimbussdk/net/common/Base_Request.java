/*
 * Common body of every request: the action name, a client software tag from ApiConst, and a
 * feature block. Subclasses pass their action to the constructor.
 */
package com.norneno.nimbussdk.net.common;

import com.norneno.nimbussdk.net.ApiConst;

public abstract class Base_Request {
    public String action;
    public final String _client_software = ApiConst._CLIENT_SOFTWARE;

    public Features features;

    public Base_Request(String action) {
        this.action = action;

        // Every request advertises all three features as true unless a caller changes the public
        // fields afterward.
        this.features = new Features();
    }

    public static class Features {
        public boolean encryptedNotes = true;
        public boolean secureAttaches = true;
        public boolean multiplePremiums = true;
    }
}
