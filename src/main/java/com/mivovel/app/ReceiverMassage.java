/*
 * Adapts an FUIBroadcast to Android's BroadcastReceiver. On each broadcast it reads the "filter"
 * extra, ignoring intents without one, and removes every occurrence of the receiver's own subjoin
 * tag. For example, "refreshMain" seen by a receiver tagged "Main" becomes "refresh". The rest
 * goes to onBroadcastMessage.
 */
package com.mivovel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.mivovel.common.interfaces.FUIBroadcast;

final class ReceiverMassage extends BroadcastReceiver {
    protected FUIBroadcast mFUIBroadcast;

    public ReceiverMassage(@NonNull FUIBroadcast fuiBroadcast) {
        mFUIBroadcast = fuiBroadcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String filter = intent.getStringExtra("filter");
        if (filter == null) {
            return;
        }
        String tag = mFUIBroadcast.getBroadcastSubjoinTag();
        String f = filter.replace(tag == null ? "" : tag, "");
        mFUIBroadcast.onBroadcastMessage(context, intent, f);
    }
}
