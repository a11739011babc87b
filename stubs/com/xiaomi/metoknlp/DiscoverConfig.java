// Stand-in for the missing part of the Xiaomi metoknlp SDK (com.xiaomi.metoknlp): discovery is on; there is no vendor server.
package com.xiaomi.metoknlp;

public class DiscoverConfig {
    private static final DiscoverConfig INSTANCE = new DiscoverConfig();

    public static DiscoverConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return true;
    }

    public String getServerUrl() {
        return "";
    }
}
