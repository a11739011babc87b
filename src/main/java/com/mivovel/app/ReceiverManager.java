/*
 * Routes in-app broadcasts between FUIBroadcast objects through one shared intent action. A lazily
 * created singleton keeps a map from each object's hash code, as a string, to the
 * BroadcastReceiver wrapper registered on that object's Context. registerReceiver must run before
 * messages can arrive, and unregisterReceiver drops both the system registration and the map
 * entry. sendBroadcastMessage stamps the intent with a filter string plus the sender's subjoin tag
 * and limits delivery to the app's own package.
 */
package com.mivovel.app;

import android.content.Intent;
import android.content.IntentFilter;

import com.mivovel.common.interfaces.FUIBroadcast;

import java.util.HashMap;
import java.util.Map;

final class ReceiverManager {
    private static volatile ReceiverManager RECEIVER_MANAGER;
    private static final Object LOCK = new Object();

    /**
     * Keys are String.valueOf(hashCode()), so two objects with equal hash codes share one slot.
     */
    private Map<String, ReceiverMassage> mReceiverMap = new HashMap<>();
    private IntentFilter mIntentFilter;

    private ReceiverManager() {
        mIntentFilter = new IntentFilter("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK");
    }

    public void registerReceiver(FUIBroadcast fuiBroadcast) {
        ReceiverMassage receiver = mReceiverMap.get(String.valueOf(fuiBroadcast.hashCode()));
        // A second registration of the same object is skipped, so it is never registered on its
        // Context twice.
        if (receiver == null) {
            try {
                ReceiverMassage rfuiBroadcast = new ReceiverMassage(fuiBroadcast);
                fuiBroadcast.getContext().registerReceiver(rfuiBroadcast, mIntentFilter);
                // The entry is only stored after registerReceiver succeeds; if that throws, the
                // stack trace is printed and the object stays unregistered.
                mReceiverMap.put(String.valueOf(fuiBroadcast.hashCode()), rfuiBroadcast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unregisterReceiver(FUIBroadcast fuiBroadcast) {
        ReceiverMassage receiver = mReceiverMap.get(String.valueOf(fuiBroadcast.hashCode()));
        // For an object that was never registered, nothing is sent to the Context.
        if (receiver == null) {
            mReceiverMap.remove(String.valueOf(fuiBroadcast.hashCode()));
        } else {
            fuiBroadcast.getContext().unregisterReceiver(receiver);
            mReceiverMap.remove(String.valueOf(fuiBroadcast.hashCode()));
        }
    }

    public void sendBroadcastMessage(FUIBroadcast fuiBroadcast, Intent intent, String filter) {
        if (intent == null)
            intent = new Intent();

        String f = fuiBroadcast.getBroadcastSubjoinTag();
        // A null filter throws here. Example: filter "refresh" from a sender tagged "Main" travels
        // as "refreshMain"; a null tag adds nothing.
        intent.putExtra("filter", filter.toString() + (f == null ? "" : f));
        intent.setAction("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK");
        intent.setPackage(fuiBroadcast.getContext().getPackageName());
        fuiBroadcast.getContext().sendBroadcast(intent);
    }

    public static ReceiverManager get() {
        // Double-checked locking: the volatile field lets other threads see the finished instance
        // without taking the lock.
        if (RECEIVER_MANAGER == null) {
            synchronized (LOCK) {
                if (RECEIVER_MANAGER == null) {
                    RECEIVER_MANAGER = new ReceiverManager();
                }
            }
        }
        return RECEIVER_MANAGER;
    }
}
