/*
 * Wraps an action name chosen by the caller in a base request that has no body.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

public class UserUnlockPremiumRequest extends Base_Request {

    public UserUnlockPremiumRequest(String action) {
        super(action);
    }

}
