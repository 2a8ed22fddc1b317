/*
 * On any broadcast it receives, shows a long toast and starts a sync through SyncManager; the
 * intent's action and extras are never read.
 */
package com.taldevo.nimbusnote.material.v4.sync.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import co.lorretia.note.utils.sync.SyncManager;

public class SyncStartBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Start nimbus sync", Toast.LENGTH_LONG).show();
        SyncManager.sync();
    }
}
