/*
 * Signs in with a Facebook token through the NimbusSDK API. The network call runs on a new thread,
 * and once it completes the session's email is logged on the main thread.
 */
package com.norneno.nimbussdk.manager;

import ablack13.blackhole_core.utils.Logger;

import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NimbusNoteSocialAuthManager {


    public static void doAuthByFacebook(final String token) {
        NimbusSDK.getApi().signInByFacebook(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                    // The sign-in call yields no value, so the signed-in account is read back from
                    // the account manager.
                    AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
                    Logger.d("doAuthByFacebook", "login::" + session.getUserEmail());

                });
    }


    /**
     * Callback for handing over a token from either Facebook or Google Plus.
     */
    public interface SocialNetworkTokenCallback {
        void onGetFacebookToken(String token);

        void onGetGooglePlusToken(String token);
    }
}
