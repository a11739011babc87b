// Stand-in for the missing part of the Xiaomi metoknlp SDK (devicediscover): collects the device discovery report as JSON.
package com.xiaomi.metoknlp.devicediscover;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

class DeviceReport {
    private final JSONObject content = new JSONObject();

    private DeviceReport put(String key, Object value) {
        try {
            content.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    DeviceReport setIpAddress(String ip) {
        return put("ip", ip);
    }

    DeviceReport setRealIp(String realIp) {
        return put("realIp", realIp);
    }

    DeviceReport setDevices(List<String> devices) {
        return put("devices", new JSONArray(devices));
    }

    DeviceReport setModel(String model) {
        return put("model", model);
    }

    DeviceReport setVersion(String version) {
        return put("version", version);
    }

    DeviceReport setDeviceId(String deviceId) {
        return put("deviceId", deviceId);
    }

    DeviceReport setLocalIp(String localIp) {
        return put("localIp", localIp);
    }

    DeviceReport setMacAddress(String mac) {
        return put("mac", mac);
    }

    DeviceReport setNetworkState(int state) {
        return put("networkState", state);
    }

    DeviceReport setNetworkDetail(String detail) {
        return put("networkDetail", detail);
    }

    Report getReport() {
        return new Report(content);
    }

    static class Report {
        private final JSONObject content;

        Report(JSONObject content) {
            this.content = content;
        }

        JSONObject getContent() {
            return content;
        }
    }
}
