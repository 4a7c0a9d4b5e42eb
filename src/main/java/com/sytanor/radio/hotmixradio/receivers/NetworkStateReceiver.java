/*
 * Tracks connectivity from broadcasts and tells registered listeners whether the device is
 * connected. The state starts unknown as null, and no listener is called until a broadcast sets
 * it. After that, every broadcast re-notifies all listeners, and a newly added listener
 * immediately receives the current state.
 */
package com.sytanor.radio.hotmixradio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

    protected List<NetworkStateListener> listeners;

    protected Boolean connected;

    public NetworkStateReceiver() {
        listeners = new ArrayList<NetworkStateListener>();
        connected = null;
    }

    private void notifyListeners() {
        for (NetworkStateListener listener : listeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(NetworkStateListener listener) {
        // Null listeners added through addListener are skipped here instead of failing.
        if ((connected != null) && (listener != null)) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        // An active connected network sets true. Otherwise the state flips to false only when the
        // broadcast reports no connectivity, so other broadcasts keep the previous value but still
        // trigger notification.
        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            connected = false;
        }
        notifyListeners();
    }

    public void addListener(NetworkStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public interface NetworkStateListener {
        public void onConnected();

        public void onDisconnected();
    }
}
