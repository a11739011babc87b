package com.mivovel.common.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * Framework broadcast contract; targetTag selects which receiver the message is for.
 */
public interface FUIBroadcast {
    /**
     * Set FUtils default broadcast subscript identifier
     */
    void setBroadcastSubjoinTag(String broadcastSubjoinTag);

    /**
     * Get FUtils default broadcast subscript identifier
     */
    String getBroadcastSubjoinTag();

    /**
     * Open the receiver
     */
    void openBroadcastReceiver();

    /**
     * Broadcast
     *
     * @param intent    intent
     * @param targetTag targetTag
     */
    void sendBroadcastMessage(Intent intent, String targetTag);

    /**
     * Broadcast
     *
     * @param targetTag targetTag
     */
    void sendBroadcastMessage(String targetTag);

    /**
     * Called for messages received after openBroadcastReceiver; targetTag is the tag the sender
     * addressed.
     */
    void onBroadcastMessage(Context context, Intent intent, String targetTag);

    Context getContext();
}
