package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.metoknlp.DiscoverCallback;
import com.xiaomi.metoknlp.DiscoverConfig;
import com.xiaomi.metoknlp.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceDiscoverManager {
    private Context context;
    private static DeviceDiscoverManager instance;
    private NetworkListener networkListener;
    private NetworkMonitor networkMonitor;
    private static String baseUrl;
    RealIpTask realIpTask;
    Object lock =new Object();
    int step=0;
    DeviceReport reporter=new DeviceReport();
    //处理ip地址结果
    private void handleIpResults(HashMap<String, String> ipResults) {
        if (ipResults == null) {
            return;
        }

        String localIp = NetworkUtils.getIpAddress(context);
        if (reporter != null&&localIp!=null) {
            reporter.setIpAddress(localIp);
            if (ipResults.containsKey(localIp)) {
                String realIp = ipResults.get(localIp);
                reporter.setRealIp(realIp);
            }
        }
        //remove base address from ipResults
        String baseAddress = NetworkUtils.getBaseAddress(context);
        if (baseAddress != null) {
            if (ipResults.containsKey(baseAddress)) {
                ipResults.remove(baseAddress);
            }
        }
        //set dev info
        if(reporter!=null&&ipResults.size()>0){
            reporter.setDevices(new ArrayList<String>(ipResults.values()));
            advanceState();
        }

    }


    Handler handler=new DiscoverHandler(this);
    //request scan
    private void requestScan() {
        DeviceScanner.scan(context, handler, 0);
    }
    //collect device info
    private void reportDeviceInfo() {
        String imei = NetworkUtils.getDeviceId(context);
        String localIp = NetworkUtils.getAddress(context, 2);
        String macAdr = NetworkUtils.getAddress(context, 1);
        // Device info is recorded only if the device ID, local IP and MAC address are all
        // non-null; otherwise the reporter keeps its earlier values.
        if (imei != null && localIp != null && macAdr != null) {
            if (reporter != null) {
                (((((reporter.setModel(Build.MODEL).setVersion(DeviceUtils.getVersion())).setDeviceId(imei))
                        .setLocalIp(localIp)).setMacAddress(macAdr)).setNetworkState(networkListener.getNetworkState())).setNetworkDetail(networkListener.getNetworkDetail());
            }
        }
    }

    //state machine
    void advanceState() {
        // While discovery is disabled, calls do nothing and the step stays where it is.
        if (DiscoverConfig.getInstance().isEnabled()) {
            switch (step) {
                case 0:
                    // The step is set before any work, so a re-entrant advanceState call from the
                    // work sees the next step, not this one.
                    step = 1;
                    reportDeviceInfo();
                    if (reporter != null) {
                        requestScan();
                    }
                    break;
                case 1:
                    // Step 1 only moves on to step 2 and recurses at once, so a single call made
                    // at step 1 also starts the real IP fetch.
                    step = 2;
                    advanceState();
                    break;
                case 2:
                    step = 3;
                    fetchRealIp();
                    break;
                case 3:
                    step = 4;
                    // realIpTask is set in fetchRealIp at step 2, so step 3 assumes that fetch
                    // already ran; reaching step 3 any other way hits a null task.
                    realIpTask.cancel(true);
                    realIpTask = null;
                    reportResult();
                    break;
                default:
                    break;
            }
        }
    }

    //发布处理过的联网结果
    private void reportResult() {
        // Only publishes once the state machine has reached step 4; the context must implement
        // DiscoverCallback, or the cast fails.
        if(step==4&&reporter != null) {
            String ret=reporter.getReport().getContent().toString();
            ((DiscoverCallback)(context)).onDiscoverResult(ret);
        }
    }

    private void fetchRealIp() {
        realIpTask = new RealIpTask(this);
        baseUrl = DiscoverConfig.getInstance().getServerUrl();
        StringBuffer sb = new StringBuffer(baseUrl);
        sb.append("/api/v2/realip");
        realIpTask.execute(new String[]{sb.toString()});
    }

    //暂停
    public void pause() {
        if (this.networkMonitor != null) {
            this.networkMonitor.pause();
        }
    }

    //停止
    public void stop() {
        if (this.networkMonitor != null) {
            this.networkMonitor.stopMonitoring();
            this.networkMonitor.release();
            // Clearing the monitor makes a second stop do nothing.
            this.networkMonitor = null;
        }
        this.networkListener = null;
    }

    //开始
    public void start(Context context) {
        // The context is kept for later steps and is cast to DiscoverCallback when results are
        // published.
        this.context = context;
        this.networkListener = new NetworkListener(this);
        this.networkMonitor = new NetworkMonitor(context);
        // Monitoring starts before the listener is attached.
        this.networkMonitor.startMonitoring();
        this.networkMonitor.setListener(this.networkListener);
    }

    public static DeviceDiscoverManager getInstance() {
        // Lazy creation without synchronization, so calls are expected from a single thread.
        if (DeviceDiscoverManager.instance == null) {
            DeviceDiscoverManager.instance = new DeviceDiscoverManager();
        }
        return DeviceDiscoverManager.instance;
    }
}
