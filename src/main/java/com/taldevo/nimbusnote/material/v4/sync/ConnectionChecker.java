/*
 * Decides from the active network and the account's Wi-Fi-only sync setting whether sync may use
 * the network. Both methods apply the same rules: no network fails, a non-Wi-Fi network fails
 * under Wi-Fi-only, Wi-Fi or mobile passes, and any other network type fails. canConnect reports
 * the failures as exceptions, while isConnect reports them as false.
 */
package com.taldevo.nimbusnote.material.v4.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.NoConnectionException;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.OnlyWifiConnectionException;
import com.norneno.nimbussdk.net.NimbusSDK;

public class ConnectionChecker {

    public static boolean canConnect() throws OnlyWifiConnectionException, NoConnectionException {
        ConnectivityManager cm =
                (ConnectivityManager) App.getGlobalAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; a null active network means
        // there is none.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        boolean isWiFi = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        boolean is3g = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

        // With Wi-Fi-only on and a mobile network active, this throws OnlyWifiConnectionException;
        // with the setting off, the same network returns true.
        if (!isConnected) {
            throw new NoConnectionException();

        } else if (NimbusSDK.getAccountManager().getSyncUseWifiOnly() && !isWiFi) {
            throw new OnlyWifiConnectionException();

        } else if (isWiFi || is3g) {
            return true;

        } else {
            return false;
        }
    }

    public static boolean isConnect() {
        ConnectivityManager cm =
                (ConnectivityManager) App.getGlobalAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        boolean isWiFi = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        boolean is3g = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

        // Returns false, not an exception, in each case where canConnect would throw or return
        // false.
        if (isConnected) {
            if (NimbusSDK.getAccountManager().getSyncUseWifiOnly() && !isWiFi) {
                isConnected = false;
            } else if (isWiFi || is3g) {
                isConnected = true;
            } else {
                isConnected = false;
            }
        }
        return isConnected;
    }
}
