/*
 * Handles the media-scan broadcast it is registered for by only setting the shared
 * SystemConfig.MEDIA_UPDATED flag. Any rescan or reload is left to code that reads that flag.
 */
package com.mivovel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivovel.config.SystemConfig;

/**
 * 扫描全部多媒体文件完成或者有新多媒体文件扫描完成会收到
 */
public class MediaScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SystemConfig.MEDIA_UPDATED = true;
    }
}
