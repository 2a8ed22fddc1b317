/*
 * Static entry point for the SDK. setup builds the network layer and stores the Context, and the
 * two getters lazily create and cache the API and the account manager on first use.
 */
package com.norneno.nimbussdk.net;

import android.content.Context;

import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.manager.AccountManagerProvider;

public class NimbusSDK {
    private static Context context;

    private static AccountManager accountManager;
    private static API api;

    public static void setup(Context mContext) {
        NimbusApiProvider.setup();
        context = mContext;
    }

    public static API getApi() {

        // Before setup this returns null and tries again on the next call. Once a non-null API is
        // cached, a later setup does not replace it.
        if (api == null) {
            api = NimbusApiProvider.getApi();
        }

        return api;
    }

    public static AccountManager getAccountManager() {
        // Relies on setup having stored a context, since the manager is built from it once and
        // then cached.
        if (accountManager == null) {
            accountManager = AccountManagerProvider.get(context);
        }
        return accountManager;
    }
}
