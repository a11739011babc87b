// Stand-in for the missing part of the Xiaomi metoknlp SDK (devicediscover): the network scan, which finds nothing
// and hands its empty result (ip to address) to the handler.
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

class DeviceScanner {
    static void scan(Context context, Handler handler, int what) {
        handler.obtainMessage(what, new HashMap<String, String>()).sendToTarget();
    }
}
