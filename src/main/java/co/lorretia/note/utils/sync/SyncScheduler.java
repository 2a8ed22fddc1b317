package co.lorretia.note.utils.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts an automatic sync when the network comes back while the app is in the foreground.
 */
public class SyncScheduler {

    private static boolean isAppInForeground = false;
    private static boolean isListenerRegistered = false;

    public static void registerNetworkChangeListener(Context context) {
        if (isListenerRegistered) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        manager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The callback runs on a system thread; the sync is started from the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isAppInForeground) {
                        SyncManager.autoSync();
                    }
                });
            }
        });
        isListenerRegistered = true;
    }

    public static void onAppBecomeForeground() {
        isAppInForeground = true;
    }

    public static void onAppBecomeBackground() {
        isAppInForeground = false;
    }
}
