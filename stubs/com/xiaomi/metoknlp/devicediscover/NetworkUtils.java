// Stand-in for the missing part of the Xiaomi metoknlp SDK (devicediscover): reads this device's id and its IPv4
// address, network base address and MAC address from its network interfaces.
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

class NetworkUtils {
    static final int KIND_MAC = 1;
    static final int KIND_IP = 2;
    private static final int KIND_BASE = 3;

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getIpAddress(Context context) {
        return getAddress(context, KIND_IP);
    }

    static String getBaseAddress(Context context) {
        return getAddress(context, KIND_BASE);
    }

    static String getAddress(Context context, int kind) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (!(ia.getAddress() instanceof Inet4Address)) {
                        continue;
                    }
                    if (kind == KIND_IP) {
                        return ia.getAddress().getHostAddress();
                    }
                    if (kind == KIND_BASE) {
                        byte[] b = ia.getAddress().getAddress();
                        int ip = ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
                        int base = ia.getNetworkPrefixLength() == 0 ? 0 : ip & (-1 << (32 - ia.getNetworkPrefixLength()));
                        return (base >>> 24) + "." + ((base >> 16) & 0xff) + "." + ((base >> 8) & 0xff) + "." + (base & 0xff);
                    }
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null) {
                        return null;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte m : mac) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", m));
                    }
                    return sb.toString();
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }
}
