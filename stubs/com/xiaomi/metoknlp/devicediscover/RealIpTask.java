// Stand-in for the missing part of the Xiaomi metoknlp SDK (devicediscover): the vendor server's real-IP lookup, which
// finds nothing; when it ends it advances the manager's steps.
package com.xiaomi.metoknlp.devicediscover;

import android.os.AsyncTask;

class RealIpTask extends AsyncTask<String, Void, String> {
    private final DeviceDiscoverManager manager;

    RealIpTask(DeviceDiscoverManager manager) {
        this.manager = manager;
    }

    @Override
    protected String doInBackground(String... urls) {
        return null;
    }

    @Override
    protected void onPostExecute(String realIp) {
        manager.advanceState();
    }
}
