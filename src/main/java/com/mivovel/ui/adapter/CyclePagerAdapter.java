/*
 * Turns a list into an endless ViewPager: getCount reports Integer.MAX_VALUE,
 * FPagerAdapter.instantiateItem wraps each pager position back into the list, and each data load
 * parks the pager at 1000000 times the list size. A page-change listener reduces raw positions to
 * list indexes before passing them to the listener set with setOnCyclePageChangeListener.
 * startAutoSwitch drives a Handler that advances one page per period. A touch on the pager pauses
 * that timer and sets the optional PullBase to DISABLED until the finger lifts.
 */
package com.mivovel.ui.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivovel.app.FContext;
import com.mivovel.common.Util;
import com.mivovel.ui.view.pull.base.PullBase;

import java.util.ArrayList;

public abstract class CyclePagerAdapter<F> extends FPagerAdapter<F> implements View.OnTouchListener {
    private ViewPager mViewPager;
    /**
     * Mirrors FPagerAdapter's list and must keep no initializer, because onCreate assigns it from
     * inside the super constructor and an initializer would run afterwards and reset it.
     */
    private ArrayList<F> mList;
    private PullBase mPullBase;
    /**
     * Auto-switch period in milliseconds; 0 means switching is off, otherwise it is at least 200.
     */
    private long mDuration;
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Listeners get the list index, not the raw pager position; with 3 items, pager
            // position 3000001 is reported as 1. An empty list reports nothing.
            if (mList == null || mList.isEmpty()) {
                return;
            }
            int pos = position % mList.size();
            if (mOnCyclePageChangeListener != null) {
                mOnCyclePageChangeListener.onPageScrolled(pos, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mList == null || mList.isEmpty()) {
                return;
            }
            int pos = position % mList.size();
            if (mOnCyclePageChangeListener != null) {
                mOnCyclePageChangeListener.onPageSelected(pos);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll state carries no position, so it is forwarded even while the list is empty.
            if (mOnCyclePageChangeListener != null) {
                mOnCyclePageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };
    private ViewPager.OnPageChangeListener mOnCyclePageChangeListener;

    /**
     * FPagerAdapter's constructor has already passed an empty list to onCreate, so this first
     * setCurrentItem targets position 0; the pager only gets this adapter from setData or
     * notifyDataSetChanged.
     */
    public CyclePagerAdapter(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.setOnTouchListener(this);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setCurrentItem(1000000 * mList.size());
    }

    public void setPullBase(PullBase pull) {
        this.mPullBase = pull;
    }

    @Override
    protected void onCreate(ArrayList<F> list) {
        super.onCreate(list);
        mList = list;
    }

    /**
     * Attaches this adapter on the first data load and keeps any adapter already on the pager.
     */
    private void setAdapter() {
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(this);
        }
    }

    @Override
    public void setData(@NonNull ArrayList<F> list) {
        super.setData(list);
        setAdapter();
        this.mList = list;
        // With 3 items this jumps to 3000000, and 3000000 % 3 = 0, so the first item shows with
        // many pages left to swipe back through.
        mViewPager.setCurrentItem(1000000 * mList.size());
    }

    @Override
    public int getCount() {
        // FPagerAdapter.instantiateItem switches to its modulo wrap on exactly this value.
        return Integer.MAX_VALUE;
    }

    @Override
    public void notifyDataSetChanged(@NonNull ArrayList<F> list) {
        // super's notify copies getCount into FPagerAdapter's rebuild counter, which is
        // Integer.MAX_VALUE here, so getItemPosition keeps answering POSITION_NONE and held pages
        // are rebuilt.
        super.notifyDataSetChanged(list);
        setAdapter();
        this.mList = list;
        mViewPager.setCurrentItem(1000000 * mList.size());
    }

    /**
     * A positive duration below 200 is raised to 200, so startAutoSwitch(50) ticks every 200 ms;
     * zero or negative clears the pending tick.
     */
    public void startAutoSwitch(long duration) {
        if (duration <= 0) {
            this.mDuration = 0;
            handler.removeMessages(1);
        } else {
            this.mDuration = duration;
            if (mDuration < 200) {
                mDuration = 200;
            }
            // Removing the pending tick first keeps repeated calls from stacking timers.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, mDuration);
        }
    }

    /**
     * Needs the pager to already have layout params, since they are read and edited in place.
     */
    public void setAutoHeight() {
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        params.width = FContext.get().getScreenWidth();
        params.height = Util.getScaleScreen16Than9Height();
        mViewPager.setLayoutParams(params);
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each tick moves one page forward from the current one and reschedules itself
                    // until a touch or startAutoSwitch(0) removes the pending message.
                    int position = mViewPager.getCurrentItem();
                    position++;
                    mViewPager.setCurrentItem(position);
                    sendEmptyMessageDelayed(1, mDuration);
                    break;
                default:
                    break;
            }
        }
    };

    public void setOnCyclePageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnCyclePageChangeListener = listener;
    }

    /**
     * Returning false leaves the event to the ViewPager, so swiping still works.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDuration > 0) {
                    // mDuration is 0 unless startAutoSwitch last got a positive value, so touches do
                    // not start switching on their own.
                    handler.sendEmptyMessageDelayed(1, mDuration);
                }
                if (mPullBase != null) {
                    mPullBase.setMode(PullBase.Mode.BOTH);
                }
                break;
            // Any other action, such as a press or move, removes the pending tick and disables the
            // PullBase until the gesture ends.
            default:
                if (mPullBase != null) {
                    mPullBase.setMode(PullBase.Mode.DISABLED);
                }
                handler.removeMessages(1);
                break;
        }
        return false;
    }

}
