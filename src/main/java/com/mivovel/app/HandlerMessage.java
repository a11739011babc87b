/*
 * A Handler that unpacks each message into what, data, arg1, arg2 and obj and passes them, with
 * the message itself, to the FUIEnhance given at construction.
 */
package com.mivovel.app;

import android.os.Handler;
import android.os.Message;

import com.mivovel.common.interfaces.FUIEnhance;

final class HandlerMessage extends Handler {

    private FUIEnhance mFUIEnhance;

    HandlerMessage(FUIEnhance fuiEnhance) {
        mFUIEnhance = fuiEnhance;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        mFUIEnhance.onHandlerMessage(msg.what, msg.getData(), msg.arg1, msg.arg2, msg.obj, msg);
    }

}
