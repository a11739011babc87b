/*
 * Base Application that initializes FUtil with the AppConfig a subclass supplies, keeps a Handler,
 * and routes its broadcast interface through the ReceiverManager singleton. Subclasses must
 * implement getAppConfig, which is called during onCreate.
 */
package com.mivovel.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mivovel.FUtil;
import com.mivovel.common.interfaces.FUIBroadcast;
import com.mivovel.config.AppConfig;

public abstract class FApplication extends Application implements FUIBroadcast {

    private String mBroadcastTag;

    private Handler mUIHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // FUtil is set up first; getUIHandler returns null until onCreate has finished.
        FUtil.init(this, getAppConfig());
        // A no-argument Handler binds to the looper of the calling thread, which for onCreate is
        // the main thread.
        mUIHandler = new Handler();
    }

    @Deprecated
    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
    }

    @Deprecated
    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        super.sendBroadcast(intent, receiverPermission);
    }

    @Override
    public void openBroadcastReceiver() {
        ReceiverManager.get().registerReceiver(this);
    }

    @Override
    public void setBroadcastSubjoinTag(String tag) {
        mBroadcastTag = tag;
        // A null tag is stored as an empty string, although the tag is still null until this
        // method is first called.
        if (mBroadcastTag == null) {
            mBroadcastTag = "";
        }
    }

    @Override
    public String getBroadcastSubjoinTag() {
        return mBroadcastTag;
    }

    @Override
    public void sendBroadcastMessage(String filter) {
        // Sends a fresh empty Intent that carries only the filter.
        sendBroadcastMessage(new Intent(), filter);
    }

    @Override
    public void sendBroadcastMessage(Intent intent, String filter) {
        ReceiverManager.get().sendBroadcastMessage(this, intent, filter);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String filter) {
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    public Handler getUIHandler() {
        return mUIHandler;
    }

    protected abstract AppConfig getAppConfig();
}
