/*
 * A process-wide connectivity watcher. The first getInstance registers a connectivity broadcast
 * receiver on the application context, and each broadcast re-reads the active network; listeners
 * hear only real changes between CONNECTED and DISCONNECTED. getState returns the last state read,
 * starting with the one read at construction.
 */
package co.lorretia.nimbusnote.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the device's network connection and tells its listeners when it is gained or lost.
 */
public class InternetConnectionObserver {

    public enum ConnectionState {CONNECTED, DISCONNECTED}

    public interface ConnectionListener {
        void onConnectionStateChanged(ConnectionState state);
    }

    private static InternetConnectionObserver instance;

    private final Context context;
    /**
     * Copy-on-write, so listeners may add or remove themselves inside onConnectionStateChanged
     * without breaking the loop; addIfAbsent keeps one registration per listener.
     */
    private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private ConnectionState state;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectionState newState = readState();
            // Repeated broadcasts with an unchanged result notify nobody.
            if (newState != state) {
                state = newState;
                for (ConnectionListener listener : listeners) {
                    listener.onConnectionStateChanged(newState);
                }
            }
        }
    };

    private InternetConnectionObserver(Context context) {
        // The application context lets the receiver outlive whichever screen first asked for the
        // instance.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        state = readState();
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static synchronized InternetConnectionObserver getInstance(Context context) {
        if (instance == null) {
            instance = new InternetConnectionObserver(context);
        }
        return instance;
    }

    public ConnectionState getState() {
        return state;
    }

    public void addListener(ConnectionListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    private ConnectionState readState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service or no active network counts as DISCONNECTED.
        return info != null && info.isConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }
}
