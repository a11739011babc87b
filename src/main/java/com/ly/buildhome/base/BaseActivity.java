package com.ly.buildhome.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ly.buildhome.model.MessageEvent;
import com.mivovel.app.FCptActivity;
import com.mivovel.ui.window.progress.RotateDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every app screen. Clicks reach things(View) through android:onClick="things" in the
 * layouts; the screen is on the AppManager stack and subscribed to EventBus from onCreate to
 * onDestroy.
 */
public abstract class BaseActivity<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D>
        extends FCptActivity<V, H, D> {

    // FActivity's dispatcher uses 0 and 1, FCptActivity's 2 and 3.
    private static final int PERMISSION_REQUEST = 0x51;

    /**
     * One dialog per screen, created on the first showDialog and reused after.
     */
    private RotateDialog mDialog;
    /**
     * Set only between requestPermissions and its result, then cleared before the listener runs.
     */
    private CheckPermListener mPermListener;
    private int mPermRationale;

    public interface CheckPermListener {
        void superPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs the injection and then onViewCreated, so the title hook sees its fields set.
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        intBaseTitle();
        // EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public abstract void things(View v);

    /**
     * Title hook: screens make the parts of the shared title bar they use visible. May run again.
     */
    public void intBaseTitle() {
    }

    /**
     * Sticky: on register it receives the last sticky MessageEvent posted, even one from before
     * this screen opened. A subscriber that consumes it removes it with removeStickyEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent event) {
    }

    /**
     * Receives only events posted while this screen is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventNormal(MessageEvent event) {
    }

    /**
     * Shows the screen's one loading dialog; a second call while it shows does nothing.
     */
    public void showDialog() {
        // No dialog for a screen that is already finishing.
        if (isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new RotateDialog(this);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * True when the server's reply says success: its "code" is 200.
     */
    public boolean getResultCode(String response) {
        return isReplyOk(response);
    }

    /**
     * The reply's "msg", or "" when there is none.
     */
    public String getResultMsg(String response) {
        return replyMsg(response);
    }

    /**
     * A null or unparseable reply is a failure. A missing code reads as 0, while {"code":"200"}
     * passes because optInt converts numeric strings.
     */
    static boolean isReplyOk(String response) {
        try {
            return new JSONObject(response).optInt("code") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A missing msg gives "". A non-string msg comes back as its text.
     */
    static String replyMsg(String response) {
        try {
            return new JSONObject(response).optString("msg");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs the listener at once when every permission is held, else asks for the missing ones and
     * runs it when they are granted; a refusal shows the rationale text.
     */
    public void checkPermission(CheckPermListener listener, int rationaleRes, String... perms) {
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        // Runs synchronously here when nothing is missing, so the caller's next lines run after
        // the listener.
        if (missing.isEmpty()) {
            listener.superPermission();
            return;
        }
        // A second request before the first answers replaces the listener; only the latest one
        // runs.
        mPermListener = listener;
        mPermRationale = rationaleRes;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Super first, so the base classes' own request codes keep being handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || mPermListener == null) {
            return;
        }
        // Cleared before running, so a listener that asks again starts fresh.
        CheckPermListener listener = mPermListener;
        mPermListener = null;
        // An empty result, as when the request is interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.superPermission();
        } else {
            // A refusal only shows the rationale; nothing is asked again.
            showToast(getString(mPermRationale));
        }
    }

    public void hideInputMethod(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AppManager.getAppManager().removeActivity(this);
        // Dismissed before super.onDestroy, while the screen's window still exists.
        dismissDialog();
        super.onDestroy();
    }
}
