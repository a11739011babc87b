package com.mivovel.common.interfaces;

import com.mivovel.net.HttpParams;
import com.mivovel.net.HttpUtils;
import okhttp3.Call;

/**
 * Network request hooks for UI components.
 */
public interface FUINetwork {
    /**
     * Whether the network is enabled
     */
    boolean isHttpActivate();

    /**
     * send http
     *
     * @param params   params
     * @param listener listener
     */
    <T> Call request(HttpParams params, HttpUtils.OnHttpListener<T> listener);

    /**
     * Whether the network is enabled
     */
    boolean isHttpActivateShowHint();

    /**
     * Custom loading progress hook (will not use the system built-in)
     */
    interface OnCustomProgressListener {
        /**
         * custom loading Progress(The built-in FUtils will be blocked)
         */
        void onHttpCustomProgress(HttpParams params, boolean shown);
    }

    /**
     * set Custom loading Progress
     */
    void setOnCustomListener(OnCustomProgressListener listener);
}
