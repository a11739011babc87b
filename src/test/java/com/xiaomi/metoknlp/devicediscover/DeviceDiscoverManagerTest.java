package com.xiaomi.metoknlp.devicediscover;

import android.content.*;
import android.net.*;
import android.os.*;
import android.provider.Settings;

import com.xiaomi.metoknlp.DiscoverCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 85: started on a context that takes the result, the manager waits for a connected network, then
 * reports the device, scans, asks for the real IP and delivers its report once; stop ends the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoverManagerTest {

    /**
     * The manager is started on a context that is also the callback. Host records every result it
     * gets.
     */
    static class Host extends ContextWrapper implements DiscoverCallback {
        final List<String> results = new ArrayList<>();

        Host(Context base) {
            super(base);
        }

        @Override
        public void onDiscoverResult(String result) {
            results.add(result);
        }
    }

    @Test
    public void reportsTheDeviceOnceItsNetworkIsConnected() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so the report's deviceId can be compared.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Host host = new Host(app);
        DeviceDiscoverManager manager = DeviceDiscoverManager.getInstance();
        manager.start(host);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        changeNetwork(host, 300);
        // A disconnected network leaves the manager at step 0.
        assertEquals(0, manager.step);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The first wait allows up to 3 s for the report. The second broadcast checks that no
        // further report follows.
        changeNetwork(host, 3000);
        changeNetwork(host, 300);
        assertEquals(1, host.results.size());
        assertEquals(4, manager.step);
        JSONObject report = new JSONObject(host.results.get(0));
        String mac = NetworkUtils.getAddress(host, NetworkUtils.KIND_MAC);
        // The field check runs only when both an IP and a MAC address can be read in this
        // environment.
        if (NetworkUtils.getAddress(host, NetworkUtils.KIND_IP) != null && mac != null) {
            assertEquals(Build.MODEL + " a1b2c3d4e5f60718 " + mac + " " + ConnectivityManager.TYPE_WIFI, report.getString("model")
                    + " " + report.getString("deviceId") + " " + report.getString("mac") + " " + report.getInt("networkState"));
        }

        manager.stop();
        // A second stop must be harmless. The broadcast after it must bring no new result.
        manager.stop();
        changeNetwork(host, 100);
        assertEquals(1, host.results.size());
    }

    private static void changeNetwork(Host host, long waitMs) throws InterruptedException {
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        int before = host.results.size();
        // Waits until a new result arrives or waitMs pass. It idles the main looper every 10 ms so
        // posted work can run.
        for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end && host.results.size() == before; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
