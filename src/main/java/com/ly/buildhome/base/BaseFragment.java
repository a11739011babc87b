package com.ly.buildhome.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ly.buildhome.model.MessageEvent;
import com.mivovel.app.FFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every app fragment. After the view is built it runs the title hook, initEventAndData and
 * subscribes to EventBus; lazyLoadData runs whenever the fragment is made visible once its view
 * exists. Dialog and permission calls go to the host BaseActivity.
 */
public abstract class BaseFragment<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D>
        extends FFragment<V, H, D> {

    private boolean isPrepared;

    protected abstract void initEventAndData(View root);

    protected abstract void lazyLoadData();

    /**
     * Runs after initEventAndData so that sticky events delivered at registration find the views
     * already set up. The title hook runs before both.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        intBaseTitle(view);
        initEventAndData(view);
        // EventBus throws if the same subscriber is registered twice. The check lets a subclass
        // register early without breaking this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Set only once the view exists. setUserVisibleHint can arrive before onCreateView, and
        // that early call must not load data.
        isPrepared = true;
        // For a fragment not managed by a pager the hint stays at its default of true, so data
        // loads right away. Otherwise it waits for setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            lazyLoadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every change to visible, not just the first, so lazyLoadData has to tolerate
        // being called again.
        if (isVisibleToUser && isPrepared) {
            lazyLoadData();
        }
    }

    public void intBaseTitle(View root) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventNormal(MessageEvent event) {
    }

    public void showDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialog();
        }
    }

    public void dismissDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }

    public boolean getResultCode(String response) {
        return BaseActivity.isReplyOk(response);
    }

    public String getResultMsg(String response) {
        return BaseActivity.replyMsg(response);
    }

    public void checkPermission(BaseActivity.CheckPermListener listener, int rationaleRes, String... perms) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).checkPermission(listener, rationaleRes, perms);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared first so a visibility change after the view is gone does not call lazyLoadData
        // on views that no longer exist.
        isPrepared = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
