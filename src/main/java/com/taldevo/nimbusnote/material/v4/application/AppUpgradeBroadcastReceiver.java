/*
 * Handles a broadcast in three steps: it logs an upgrade message, writes a small marker log file
 * into the notes folder, and then initializes the database with the received context.
 */
package com.taldevo.nimbusnote.material.v4.application;

import ablack13.blackhole_core.utils.Logger;
import ablack13.bulletor.android.utils.FileWriterCompat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.application.App;

import java.io.File;

public class AppUpgradeBroadcastReceiver extends BroadcastReceiver {
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(AppUpgradeBroadcastReceiver.class.getSimpleName(), "Nimbus upgraded to 4.0.0");
        // The file name joins the class name with the current time in milliseconds, so each
        // receipt gets a distinct file name.
        FileWriterCompat.writeToFile(
                new File(
                        AccountCompat.getNimbusNoteFolderPath(),
                        AppUpgradeBroadcastReceiver.class.getSimpleName() + System.currentTimeMillis() + ".log"),
                "Nimbus upgraded");
        App.initializeDB(context);
    }
}
