// Stand-in for the missing part of the Xiaomi metoknlp SDK (com.xiaomi.metoknlp): receives the device discovery report.
package com.xiaomi.metoknlp;

public interface DiscoverCallback {
    void onDiscoverResult(String result);
}
