// Stand-in for the missing part of the Xiaomi metoknlp SDK (devicediscover): watches connectivity changes and tells its listener.
package com.xiaomi.metoknlp.devicediscover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

class NetworkMonitor {
    private Context context;
    private NetworkListener listener;
    private boolean monitoring;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (listener != null) {
                listener.onNetworkChanged(c);
            }
        }
    };

    NetworkMonitor(Context context) {
        this.context = context;
    }

    void startMonitoring() {
        if (!monitoring) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            monitoring = true;
        }
    }

    void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    void pause() {
        stopMonitoring();
    }

    void stopMonitoring() {
        if (monitoring) {
            context.unregisterReceiver(receiver);
            monitoring = false;
        }
    }

    void release() {
        listener = null;
        context = null;
    }
}
