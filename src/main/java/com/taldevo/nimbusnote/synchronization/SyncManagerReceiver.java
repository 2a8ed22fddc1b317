/*
 * Starts an upload sync through GlobalSyncManager for any intent it receives, but only when the
 * account has both an email and a password set.
 */
package com.taldevo.nimbusnote.synchronization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.material.v3.net.GlobalSyncManager;

public class SyncManagerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        if (Account.USER_EMAIL != null && Account.USER_PASSWORD != null) {
			GlobalSyncManager.uploadSync(context);
		}
    }
	
}
