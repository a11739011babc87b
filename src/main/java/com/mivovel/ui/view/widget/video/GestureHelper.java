/*
 * Turns drags on a view into player adjustments. It owns the view's touch listener and feeds
 * events to a GestureDetector. The first scroll of each touch sequence picks one mode: horizontal
 * for seek progress, vertical on the left half for screen brightness, or vertical on the right
 * half for media volume. Later scrolls update only that mode until ACTION_UP resets the
 * per-gesture state. The OnGestureListener is queried for player state and told about each change;
 * brightness and volume are written to the system directly.
 */
package com.mivovel.ui.view.widget.video;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mivovel.FUtil;
import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.common.Util;
import com.mivovel.ui.window.toast.Toast;

/**
 * 描述：手势调节类
 */
public class GestureHelper implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private GestureDetector mGestureDetector;//手势类
    private AudioManager mAudioManager;//音频管理
    /**
     * A value of -1 means the starting value has not been captured yet in this gesture. The first
     * relevant scroll fills it, and ACTION_UP resets it to -1.
     */
    private int mGestureVolume = -1;//调节音频
    private int mGestureProgress = -1;//调节进度
    /**
     * Last clamped seek target, kept after the gesture ends so callers can read it on touch-up.
     */
    private int mGestureProgressRecord;//记录进度
    private int mGestureBrightness = -1;//调节亮度
    /**
     * Set on every onDown so that only the first onScroll of a touch sequence classifies the
     * gesture.
     */
    private boolean mFirstGestureScroll;//是否为首次手势滚动
    private GestureFlag mGestureFlag = GestureFlag.GESTURE_IDLE;//手势标志
    private OnGestureListener mOnGestureListener;//手势监听
    private Toast mToast;
    /**
     * Overshoot offsets. Add holds the lowest value recorded below zero (≤0) and Sub the largest
     * excess recorded above the top bound (≥0). Both are applied to later values, so reversing
     * direction responds at once instead of first travelling back through the overshoot.
     */
    private int mGestureDifferenceAdd;
    private int mGestureDifferenceSub;
    private boolean isGestureMove;
    private View root;

    /**
     * Replaces any existing touch listener on the view. The listener is called without null
     * checks, so it must not be null.
     */
    public GestureHelper(View view, OnGestureListener listener) {
        root = view;
        mOnGestureListener = listener;
        root.setOnTouchListener(this);
        mAudioManager = (AudioManager) root.getContext().getSystemService(Context.AUDIO_SERVICE);
        mGestureDetector = new GestureDetector(view.getContext(), this);
        mToast = new Toast(view.getContext());
    }

    /**
     * Return value matters little here: onTouch passes every event to the detector and itself
     * returns true.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        mFirstGestureScroll = true;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are forwarded only once the listener reports the player prepared.
        if (mOnGestureListener.isPrepared()) {
            mOnGestureListener.onSingleTapUp();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mOnGestureListener.isUseGesture()) {
            //设定手势类型
            if (mFirstGestureScroll) {
                boolean isXfit = false;//判断X轴
                if (Math.abs(distanceY) <= 20) {
                    isXfit = true;
                }
                boolean isYfit = false;//判断Y轴
                if (Math.abs(distanceX) <= 20) {
                    isYfit = true;
                }

                if (Math.abs(distanceX) >= Math.abs(distanceY) && isXfit) {
                    //水平
                    mGestureFlag = GestureFlag.GESTURE_PROGRESS;//进度调节
                } else if (isYfit) {
                    if (e2.getX() < FContext.get().getScreenWidth() / 2) {
                        mGestureFlag = GestureFlag.GESTURE_BRIGHTNESS;
                    } else if (e2.getX() > FContext.get().getScreenWidth() / 2) {
                        mGestureFlag = GestureFlag.GESTURE_VOLUME;
                    }
                }
                mFirstGestureScroll = false;
                // onStartGesture and isGestureMove fire only when a mode was chosen.
                if (mGestureFlag != GestureFlag.GESTURE_IDLE) {
                    isGestureMove = true;
                    mOnGestureListener.onStartGesture(mGestureFlag);
                }
            }
            switch (mGestureFlag) {
                case GESTURE_IDLE:
                    break;
                case GESTURE_PROGRESS:
                    // The start position is captured once per gesture, and every later step is
                    // measured from it and from the down point.
                    if (mGestureProgress == -1) {
                        mGestureProgress = mOnGestureListener.getProgress();
                    }
                    int duration = mOnGestureListener.getDuration();
                    // A full duration is mapped onto 1000dp of horizontal travel. Example:
                    // duration 60000 with dipToPx(1000)=3000px and a 300px drag right from 10000
                    // gives 10000 + 300×20 = 16000.
                    int value = (int) ((e2.getX() - e1.getX()) * ((float) duration / (float) Util.dipToPx(1000)) + mGestureProgress);
                    if (distanceX > 0) {
                        //快退
                        if (value < 0 && value < mGestureDifferenceAdd) {
                            mGestureDifferenceAdd = value;
                        }
                    } else {
                        //快进
                        if (value > duration && (value - duration) > mGestureDifferenceSub) {
                            mGestureDifferenceSub = value - duration;
                        }
                    }

                    if (mGestureDifferenceAdd < 0) {
                        value += Math.abs(mGestureDifferenceAdd);
                    }
                    if (mGestureDifferenceSub > 0) {
                        value -= mGestureDifferenceSub;
                    }

                    // Final clamp to the range 0 to duration.
                    if (value > duration) {
                        value = duration;
                    } else if (value < 0) {
                        value = 0;
                    }
                    boolean isForward = false;
                    // Direction is judged against the player's current progress, not the gesture's
                    // start.
                    if (value > mOnGestureListener.getProgress()) {
                        isForward = true;
                    }
                    mGestureProgressRecord = value;
                    mOnGestureListener.onGestureProgress(value, isForward);
                    break;
                case GESTURE_BRIGHTNESS:
                    // Only mostly-vertical steps change brightness; mixed steps are skipped
                    // without resetting anything.
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {//亮度垂直滑动
                        if (mGestureBrightness == -1) {
                            // Falls back to 255 if the system setting cannot be read.
                            mGestureBrightness = Settings.System.getInt(root.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                        }
                        // The screen height is divided by 350 first, in integer arithmetic.
                        // Example: a height of 1750 gives 5px per level, so 100px up from 100
                        // gives 120.
                        int light = (int) ((e1.getY() - e2.getY()) / (FContext.get().getScreenHeight() / 350) + mGestureBrightness);
                        // Same overshoot scheme with a top bound of 255. Add records negatives
                        // only on upward steps and Sub the excess above 255 only on downward ones.
                        if (distanceY > 0) {
                            //加
                            if (light < 255) {
                                if (light < mGestureDifferenceAdd) {
                                    mGestureDifferenceAdd = light;
                                }
                            }
                        } else {
                            //减
                            if (light > 255) {
                                if (light - 255 > mGestureDifferenceSub) {
                                    mGestureDifferenceSub = light - 255;
                                }
                            }
                        }
                        if (mGestureDifferenceAdd < 0) {
                            light += Math.abs(mGestureDifferenceAdd);
                        }
                        if (mGestureDifferenceSub > 0) {
                            light -= mGestureDifferenceSub;
                        }
                        if (light > 255) {
                            light = 255;
                        } else if (light < 0) {
                            light = 0;
                        }

                        setBrightness(light);
                        // Reported as a percentage. Example: 128×100/255 = 50 in integer
                        // arithmetic.
                        int percent = light * 100 / 255;
                        mOnGestureListener.onGestureBrightness(percent);
                    }
                    break;
                case GESTURE_VOLUME:
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {//声音垂直滑动
                        if (mGestureVolume == -1) {
                            mGestureVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                        // Gives one percent per height/200 pixels. Example: a height of 2000 gives
                        // 10px per percent; with max 15 and volume 6 the start is 40%, and 100px
                        // up gives 50%.
                        int values = (int) (e1.getY() - e2.getY()) / (FContext.get().getScreenHeight() / 200);
                        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int percent = values + (mGestureVolume * 100) / max;
                        // Overshoot scheme again, with bounds 0 and 100.
                        if (distanceY > 0) {
                            //加
                            if (percent < 100) {
                                if (percent < mGestureDifferenceAdd) {
                                    mGestureDifferenceAdd = percent;
                                }
                            }
                        } else {
                            //减
                            if (percent > 100) {
                                if (percent - 100 > mGestureDifferenceSub) {
                                    mGestureDifferenceSub = percent - 100;
                                }
                            }
                        }
                        if (mGestureDifferenceAdd < 0) {
                            percent += Math.abs(mGestureDifferenceAdd);
                        }
                        if (mGestureDifferenceSub > 0) {
                            percent -= mGestureDifferenceSub;
                        }
                        if (percent > 100) {
                            percent = 100;
                        } else if (percent < 0) {
                            percent = 0;
                        }
                        // Percent is converted back to a stream index with integer division, e.g.
                        // 50×15/100 = 7. Flags 0 request no system volume UI.
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (percent * max) / 100, 0);
                        mOnGestureListener.onGestureVolume(percent);
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Writing the system brightness setting can be refused; a SecurityException shows a toast
     * instead of propagating.
     */
    private void setBrightness(int screenBrightness) {
        try {
            Settings.System.putInt(root.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, screenBrightness);
        } catch (SecurityException e) {
            mToast.setMessage(FUtil.get().app().getString(R.string.tips_light_permission));
            mToast.show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP ends a gesture: the start values and overshoot offsets reset, and the
        // listener gets the finished mode before the mode returns to idle.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isGestureMove = false;
            mGestureProgress = -1;
            mGestureBrightness = -1;
            mGestureVolume = -1;
            mGestureDifferenceAdd = 0;
            mGestureDifferenceSub = 0;
            mOnGestureListener.onTouchUp(mGestureFlag);
            mGestureFlag = GestureFlag.GESTURE_IDLE;
        }
        mGestureDetector.onTouchEvent(event);
        // Returning true consumes every touch on the view, so the view's own click handling does
        // not receive these events.
        return true;
    }

    public GestureFlag getGestureFlag() {
        return mGestureFlag;
    }

    public int getGestureProgressRecord() {
        return mGestureProgressRecord;
    }

    /**
     * Holds the volume captured at gesture start, not the current one, and -1 between gestures.
     */
    public int getGestureVolume() {
        return mGestureVolume;
    }

    public int getGestureBrightness() {
        return mGestureBrightness;
    }

    public int getGestureDifferenceAdd() {
        return mGestureDifferenceAdd;
    }

    public int getGestureDifferenceSub() {
        return mGestureDifferenceSub;
    }

    public enum GestureFlag {
        GESTURE_IDLE,//空闲
        GESTURE_PROGRESS,//进度调节
        GESTURE_BRIGHTNESS,//亮度调节
        GESTURE_VOLUME,//音量调节
    }

    /**
     * Queries read player state (prepared, progress, duration, whether gestures are wanted).
     * Callbacks report the chosen mode, the seek target, the brightness and volume percentages 0
     * to 100, and touch-up.
     */
    public interface OnGestureListener {
        boolean isPrepared();

        int getProgress();

        int getDuration();

        boolean isUseGesture();

        void onStartGesture(GestureFlag flag);

        void onSingleTapUp();

        void onGestureProgress(int progress, boolean isForward);

        void onGestureBrightness(int brightness);

        void onGestureVolume(int volume);

        void onTouchUp(GestureFlag flag);
    }

    /**
     * True from a successful classification until the next ACTION_UP.
     */
    public boolean isGestureMove() {
        return isGestureMove;
    }
}
