// Stand-in for the missing part of the Xiaomi metoknlp SDK (devicediscover): keeps the current network's state and
// detail and starts the manager's steps when a network is connected.
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkListener {
    private final DeviceDiscoverManager manager;
    private int networkState = -1;
    private String networkDetail = "";

    NetworkListener(DeviceDiscoverManager manager) {
        this.manager = manager;
    }

    void onNetworkChanged(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        networkState = connected ? info.getType() : -1;
        networkDetail = connected ? info.getTypeName() + "/" + info.getSubtypeName() : "";
        if (connected) {
            manager.advanceState();
        }
    }

    int getNetworkState() {
        return networkState;
    }

    String getNetworkDetail() {
        return networkDetail;
    }
}
