/*
 * Decides whether the app may go online now by reading the active network from the system
 * ConnectivityManager and, for sync, the account's Wi-Fi-only setting from NimbusSDK. canConnect
 * reports a refusal through two exceptions, isConnect gives the same answer as a boolean, and
 * hasInternet ignores the Wi-Fi-only setting. hasConnection picks between the last two. Only Wi-Fi
 * and mobile networks count as usable: any other connected type yields false.
 */
package co.lorretia.note.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.lorretia.note.app.App;
import co.lorretia.note.exception.NoConnectionException;
import co.lorretia.note.exception.OnlyWifiConnectionException;

import com.norneno.nimbussdk.net.NimbusSDK;

public class ConnectionChecker {

    /**
     * Throws NoConnectionException when nothing is connected or connecting, and
     * OnlyWifiConnectionException when sync is set to Wi-Fi only and the active network isn't
     * Wi-Fi.
     */
    public static boolean canConnect() throws OnlyWifiConnectionException, NoConnectionException {
        ConnectivityManager cm = (ConnectivityManager) App
                .getGlobalAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        // Both flags are false unless connected, so the getType calls run only on a non-null
        // network.
        boolean isWifi = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        boolean is3g = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

        // no connection
        if (!isConnected) {
            throw new NoConnectionException();
        }
        // wifi only sync, and we have no wifi
        else if (NimbusSDK.getAccountManager().getSyncUseWifiOnly() && !isWifi) {
            throw new OnlyWifiConnectionException();
        }
        else {
            // Reached when connected and the setting allows this network, so any other connected
            // type (e.g. Ethernet with Wi-Fi-only off) returns false instead of throwing.
            return (isWifi || is3g);
        }
    }

    /**
     * Same decision as canConnect, but each refusal returns false instead of throwing.
     */
    public static boolean isConnect(){
        ConnectivityManager cm = (ConnectivityManager) App
                .getGlobalAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        boolean isWifi = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        boolean is3g = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

        if (!isConnected) {
            return false;
        } else if (NimbusSDK.getAccountManager().getSyncUseWifiOnly() && !isWifi) {
            return false;
        } else {
            return (isWifi || is3g);
        }
    }

    /**
     * Unlike isConnect, the Wi-Fi-only sync setting is not consulted, and a missing
     * ConnectivityManager gives false.
     */
    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) App
                .getGlobalAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            boolean isWifi = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            boolean is3g = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

            return (isWifi || is3g) ? true : false;
        }

        return false;
    }

    /**
     * With ignoreWifiOnlySetting any Wi-Fi or mobile network counts (hasInternet); otherwise the
     * Wi-Fi-only sync setting applies too (isConnect).
     */
    public static boolean hasConnection(boolean ignoreWifiOnlySetting) {
        return ignoreWifiOnlySetting ? hasInternet() : isConnect();
    }
}
