/*
 * Decides whether the device has a network that sync may use: it reads the active network from the
 * system connectivity service, then narrows the answer by the account's Wi-Fi-only flag.
 */
package com.taldevo.nimbusnote.synchronization;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldevo.nimbusnote.account.Account;

public class ConnectionChecker {

    public static boolean isConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        isConnected = info != null && info.isConnectedOrConnecting();

        // The isConnected check short-circuits first, so info is never read when there is no
        // active network.
        boolean isWifiConnection = isConnected && info.getType() == ConnectivityManager.TYPE_WIFI;
        boolean is3gConnection = isConnected && info.getType() == ConnectivityManager.TYPE_MOBILE;

        if (Account.SYNC_USE_WIFI_ONLY) {
            // With this flag set only a Wi-Fi connection counts as connected.
            isConnected = isWifiConnection;
        } else {
            // Otherwise only Wi-Fi or mobile counts; a connected network of any other type gives
            // false.
            isConnected = (!isWifiConnection && !is3gConnection) ? false : true;
        }

        return isConnected;
    }

}
