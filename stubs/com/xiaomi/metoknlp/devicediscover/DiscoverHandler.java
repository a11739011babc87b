// Stand-in for the missing part of the Xiaomi metoknlp SDK (devicediscover): each message (a scan result) advances the manager's steps.
package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DiscoverHandler extends Handler {
    private final DeviceDiscoverManager manager;

    DiscoverHandler(DeviceDiscoverManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        manager.advanceState();
    }
}
