package com.ly.buildhome.componet.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载：内容到顶后下拉、到底后上拉，拉过头部高度松手即回调 OnRefreshListener，
 * 停在刷新状态直到 onRefreshComplete()（未在刷新时调用无效果）。
 */
public class PullRefreshLayout extends FrameLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private TextView header, footer;
    private OnRefreshListener onRefreshListener;
    private int state = IDLE;
    private int touchSlop, triggerHeight;
    private float startY, offset;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        // The header and footer are added here as the first children. Children inflated from XML
        // come after them, and getContent returns the first child that is neither label.
        header = makeLabel(context, Gravity.TOP);
        footer = makeLabel(context, Gravity.BOTTOM);
    }

    private TextView makeLabel(Context context, int gravity) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor("#666666"));
        label.setVisibility(INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, gravity));
        return label;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        if (state != REFRESHING && state != LOADING) {
            return;
        }
        state = IDLE;
        // Only REFRESHING or LOADING can be ended. Any other state returns early so an in-progress
        // pull is not snapped back.
        moveContent(0);
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private boolean startDrag(float dy) {
        View content = getContent();
        // Moves within the touch slop are ignored, as is any new gesture while refreshing or
        // loading.
        if (content == null || state != IDLE || Math.abs(dy) <= touchSlop) {
            return false;
        }
        // A pull starts only when the content cannot scroll further that way. Until then the
        // content keeps the gesture and scrolls normally.
        if (dy > 0 && !content.canScrollVertically(-1)) {
            state = PULL_DOWN;
        } else if (dy < 0 && !content.canScrollVertically(1)) {
            state = PULL_UP;
        }
        return state != IDLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true once a pull starts steals the gesture from the content. The rest
                // of the gesture comes to onTouchEvent.
                return startDrag(ev.getY() - startY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // Taking the down event keeps moves coming here even when the content does not
                // consume touches.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (state == IDLE) {
                    startDrag(dy);
                }
                if (state == PULL_DOWN) {
                    // Half the finger distance gives drag resistance, and the clamp stops a pull
                    // from crossing to the other side. For example, a 120px drag moves the content
                    // 60px.
                    moveContent(Math.max(0, dy / 2));
                } else if (state == PULL_UP) {
                    moveContent(Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        if (state != PULL_DOWN && state != PULL_UP) {
            return;
        }
        boolean down = state == PULL_DOWN;
        // The pull must reach triggerHeight (50dp, so 100dp of finger travel) to fire. Without a
        // listener, a pull always snaps back instead of staying stuck in REFRESHING.
        if (Math.abs(offset) >= triggerHeight && onRefreshListener != null) {
            // State is set before the callback so a synchronous onRefreshComplete inside it
            // returns the layout to IDLE.
            state = down ? REFRESHING : LOADING;
            moveContent(down ? triggerHeight : -triggerHeight);
            if (down) {
                onRefreshListener.onPullDownRefresh();
            } else {
                onRefreshListener.onPullUpRefresh();
            }
        } else {
            state = IDLE;
            moveContent(0);
        }
    }

    private void moveContent(float y) {
        offset = y;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(y);
        }
        header.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(y < 0 ? VISIBLE : INVISIBLE);
        // While refreshing or loading, the labels show progress text. Otherwise they say whether
        // letting go now would trigger.
        if (state == REFRESHING) {
            header.setText("正在刷新数据");
        } else if (state == LOADING) {
            footer.setText("正在加载数据");
        } else {
            header.setText(y >= triggerHeight ? "松手刷新数据" : "下拉刷新数据");
            footer.setText(-y >= triggerHeight ? "松手加载更多" : "上拉加载更多");
        }
    }
}
