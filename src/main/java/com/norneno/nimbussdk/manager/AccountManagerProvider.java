/*
 * Lazily makes one AccountManager and hands it to every caller of the process; get is synchronized
 * so two first calls can't make two.
 */
package com.norneno.nimbussdk.manager;

import android.content.Context;

/**
 * Gives the one AccountManager of the process.
 */
public class AccountManagerProvider {

    private static AccountManager accountManager;

    private AccountManagerProvider() {
    }

    public static synchronized AccountManager get(Context context) {
        if (accountManager == null) {
            // The application context is used whatever context the caller passes.
            accountManager = new AccountManager(context.getApplicationContext());
        }
        return accountManager;
    }
}
