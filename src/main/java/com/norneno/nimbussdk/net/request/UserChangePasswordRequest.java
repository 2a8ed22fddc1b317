/*
 * Builds the change-password request, with the old and new passwords placed straight on the
 * request object and no nested body; the camel-case arguments fill the lower-case fields.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

public class UserChangePasswordRequest extends Base_Request {

    public String   oldpassword;
    public String   newpassword;

    public UserChangePasswordRequest(String oldPassword, String newPassword) {
        super(ApiConst.ACTION_USER_CHANGE_PASSWORD);
        this.oldpassword = oldPassword;
        this.newpassword = newPassword;
    }
}
