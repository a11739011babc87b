package com.mivovel.ui.view.pull.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mivovel.R;
import com.mivovel.ui.view.pull.interfaces.ILoadingLayout;
import com.mivovel.ui.view.pull.interfaces.IPull;
import com.mivovel.ui.view.widget.FTextView;

/**
 * Pull-to-refresh container: header layout, the wrapped view (with an empty view over it) and
 * footer layout in a row along getPullScrollOrientation(). The loading layouts sit outside the
 * visible area and are pulled in by scrolling this view. Releasing past a layout's content size
 * refreshes, when an OnPullListener is set; complete() ends it. Without a listener a pull only
 * springs back. The default mode is BOTH.
 */
public abstract class PullBase<T extends View> extends LinearLayout implements IPull<T> {

    /**
     * DISABLED makes both touch methods return false at once. The others choose which ends may be
     * pulled.
     */
    public enum Mode {
        DISABLED, HEADER, FOOTER, BOTH;

        boolean showHeader() {
            return this == HEADER || this == BOTH;
        }

        boolean showFooter() {
            return this == FOOTER || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnPullListener<V extends View> {
        void onPull(PullBase<V> view, boolean isHeader);
    }

    /**
     * Hears every state change of a pull, with the end it happens at.
     */
    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullBase<V> view, State state, boolean isHeader);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * Finger travel is divided by this while pulling. It also caps a pull at half the view: 1000
     * px tall gives mMaxPull 500.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Length in ms of every animated scroll, and the pause before refreshDemo scrolls back.
     */
    private static final int SCROLL_DURATION = 200;

    protected T mPullView;

    private FrameLayout mContentLayout;
    private LoadingLayoutBase mHeaderLayout;
    private LoadingLayoutBase mFooterLayout;
    private View mEmptyView;
    private ImageView mEmptyImage;
    private FTextView mEmptyLabel;
    private View.OnClickListener mOnEmptyClickListener;

    private Mode mMode = Mode.BOTH;
    /**
     * End of the current or last pull. Only HEADER or FOOTER is ever stored; isHeader in callbacks
     * is mCurrentMode != FOOTER.
     */
    private Mode mCurrentMode = Mode.HEADER;
    private State mState = State.RESET;
    private boolean mFilterTouchEvents = true;
    private boolean mOverScrollEnabled = true;
    private boolean mScrollingWhileRefreshing = false;
    private boolean mShowViewWhileRefreshing = true;
    private boolean mPullDownFriction = true;
    private boolean mPullUpFriction = true;
    private Interpolator mInterpolator = new DecelerateInterpolator();

    private OnPullListener<T> mOnPullListener;
    private OnPullEventListener<T> mOnPullEventListener;

    private int mTouchSlop;
    private float mInitialX, mInitialY, mLastX, mLastY;
    private boolean mIsBeingDragged;
    /**
     * Stays 0 until the first onSizeChanged, so the loading layouts added in init start with no
     * size along the pull axis.
     */
    private int mMaxPull;
    private boolean isLoadingHidden;
    private SmoothScroll mSmoothScroll;
    private Runnable mDemoBack;

    public PullBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public abstract Orientation getPullScrollOrientation();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    private void init(Context context, AttributeSet attrs) {
        // Runs from the constructor, before a subclass's own fields are set.
        // getPullScrollOrientation and createRefreshableView must not rely on them.
        boolean vertical = getPullScrollOrientation() == Orientation.VERTICAL;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Passed to both loading layouts and recycled at the end of init, so it must not be kept
        // past the constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullBase);

        mPullView = createRefreshableView(context, attrs);
        // The wrapped view may have taken this view's XML id; two views saving state under one
        // id would break restoring it.
        if (mPullView.getId() != NO_ID && mPullView.getId() == getId()) {
            mPullView.setId(NO_ID);
        }
        mContentLayout = new FrameLayout(context);
        mContentLayout.addView(mPullView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the wrapped view, so the frame draws it on top. It starts GONE until
        // showEmptyView(true).
        mEmptyView = createEmptyView(context);
        mEmptyView.setVisibility(GONE);
        mContentLayout.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Orientation orientation = getPullScrollOrientation();
        mHeaderLayout = new DefaultLoadingLayout(context, Mode.HEADER, orientation, a);
        mFooterLayout = new DefaultLoadingLayout(context, Mode.FOOTER, orientation, a);
        // Children are header at 0, content at 1, footer at 2. setHeaderLayout and setFooterLayout
        // rely on these indices.
        addView(mHeaderLayout, loadingParams());
        // Zero size with weight 1 gives the content all the length left along the pull axis.
        addView(mContentLayout, vertical ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                : new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        addView(mFooterLayout, loadingParams());

        handleStyledAttributes(a);
        a.recycle();
    }

    /**
     * Reads further attributes of R.styleable.PullBase; called once from the constructor.
     */
    protected void handleStyledAttributes(TypedArray a) {
    }

    private View createEmptyView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        layout.setGravity(Gravity.CENTER);
        mEmptyImage = new ImageView(context);
        layout.addView(mEmptyImage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyLabel = new FTextView(context);
        mEmptyLabel.setGravity(Gravity.CENTER);
        mEmptyLabel.setTextColor(0xFF8A8A8A);
        int padding = dip(12);
        mEmptyLabel.setPadding(padding, padding, padding, padding);
        layout.addView(mEmptyLabel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private int dip(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private boolean isVertical() {
        return getPullScrollOrientation() == Orientation.VERTICAL;
    }

    private LayoutParams loadingParams() {
        return isVertical() ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMaxPull)
                : new LayoutParams(mMaxPull, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Sizes the loading layouts to the farthest pull and hides them behind negative padding.
     */
    private void refreshLoadingSize() {
        // Negative padding of mMaxPull at each end pushes both layouts outside the view. A scroll
        // of -mMaxPull shows the whole header, +mMaxPull the whole footer.
        mMaxPull = Math.round((isVertical() ? getHeight() : getWidth()) / FRICTION);
        if (isVertical()) {
            mHeaderLayout.setHeight(mMaxPull);
            mFooterLayout.setHeight(mMaxPull);
            setPadding(0, -mMaxPull, 0, -mMaxPull);
        } else {
            mHeaderLayout.setWidth(mMaxPull);
            mFooterLayout.setWidth(mMaxPull);
            setPadding(-mMaxPull, 0, -mMaxPull, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingSize();
        // onSizeChanged runs inside a layout pass, so the new sizes and padding are applied by a
        // layout requested after it.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private LoadingLayoutBase currentLayout() {
        return mCurrentMode == Mode.FOOTER ? mFooterLayout : mHeaderLayout;
    }

    /**
     * A layout reporting no size falls back to half the farthest pull (mMaxPull 500 gives 250).
     * The floor of 1 keeps pullEvent from dividing by zero.
     */
    private int contentSize(LoadingLayoutBase layout) {
        int size = layout.getContentSize();
        if (size <= 0) {
            size = mMaxPull / 2;
        }
        return Math.max(size, 1);
    }

    /**
     * DISABLED and any other mode count as not ready.
     */
    private boolean isReadyForPull() {
        switch (mMode) {
            case HEADER:
                return isReadyForPullStart();
            case FOOTER:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    /**
     * Starts a drag once the finger has moved past the touch slop along the pull direction
     * towards an end that is ready.
     */
    private void checkDragStart(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Positive diff means the finger moved down or right, towards the header. Negative means
        // towards the footer.
        float diff = isVertical() ? y - mLastY : x - mLastX;
        float oppositeDiff = isVertical() ? x - mLastX : y - mLastY;
        float absDiff = Math.abs(diff);
        // With filtering, motion must also lean to the pull axis. With slop 16, dy 20 and dx 30
        // starts no drag.
        if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff))) {
            if (mMode.showHeader() && diff >= 1f && isReadyForPullStart()) {
                mCurrentMode = Mode.HEADER;
            } else if (mMode.showFooter() && diff <= -1f && isReadyForPullEnd()) {
                mCurrentMode = Mode.FOOTER;
            } else {
                // Past the slop but no ready end in that direction: the touch stays with the
                // wrapped view.
                return;
            }
            mIsBeingDragged = true;
            // The start point moves to where the drag begins, so the slop distance does not jump
            // the scroll.
            mInitialX = mLastX = x;
            mInitialY = mLastY = y;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        int action = ev.getActionMasked();
        // Up and cancel end any drag and are never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once dragging, every later event is taken from the wrapped view.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = mLastY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing, unless scrolling is allowed, moves are taken from the wrapped
                // view so it cannot scroll; onTouchEvent then swallows them.
                if (!mScrollingWhileRefreshing && isRefreshing()) {
                    return true;
                }
                checkDragStart(ev);
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        if (!mScrollingWhileRefreshing && isRefreshing()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down is claimed only when an end is ready, so the following moves reach this
                // view.
                if (isReadyForPull()) {
                    mInitialX = mLastX = ev.getX();
                    mInitialY = mLastY = ev.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkDragStart(ev);
                } else {
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    pullEvent();
                }
                // Moves are consumed only once a drag has started.
                return mIsBeingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Without an OnPullListener, a release past the content size only springs
                    // back.
                    if (mState == State.RELEASE_TO_REFRESH && mOnPullListener != null) {
                        setState(State.REFRESHING);
                    } else if (isRefreshing()) {
                        // A drag made during a refresh returns to the refreshing offset instead of
                        // resetting.
                        smoothScrollTo(refreshingScroll(), null);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        float initial = isVertical() ? mInitialY : mInitialX;
        float last = isVertical() ? mLastY : mLastX;
        int scroll;
        if (mCurrentMode == Mode.FOOTER) {
            // The footer gives a positive scroll, the header a negative one. A finger moved down
            // 300 px with friction gives -150.
            scroll = Math.round(Math.max(initial - last, 0) / (mPullUpFriction ? FRICTION : 1f));
        } else {
            scroll = Math.round(Math.min(initial - last, 0) / (mPullDownFriction ? FRICTION : 1f));
        }
        // Clamped to the range the negative padding can reveal.
        scroll = Math.max(-mMaxPull, Math.min(mMaxPull, scroll));
        // Stopping a running animation would drop its end action, the listener call started by
        // onRefreshing. It is kept and run after the new scroll.
        Runnable end = isRefreshing() && mSmoothScroll != null ? mSmoothScroll.mEnd : null;
        stopSmoothScroll();
        setPullScroll(scroll);
        if (end != null) {
            end.run();
        }
        // State is left alone while refreshing. Otherwise it flips only on crossing the content
        // size: with size 64, -50 is PULL_TO_REFRESH and -70 RELEASE_TO_REFRESH.
        if (scroll != 0 && !isRefreshing()) {
            LoadingLayoutBase layout = currentLayout();
            int size = contentSize(layout);
            // Share of the content size pulled: 1 at the content size, above 1 beyond it.
            layout.onPull(Math.abs(scroll) / (float) size);
            if (size >= Math.abs(scroll)) {
                if (mState != State.PULL_TO_REFRESH) {
                    setState(State.PULL_TO_REFRESH);
                }
            } else if (mState != State.RELEASE_TO_REFRESH) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setPullScroll(int value) {
        if (isVertical()) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    private int getPullScroll() {
        return isVertical() ? getScrollY() : getScrollX();
    }

    /**
     * Offset that keeps the loading content in view while refreshing, capped at mMaxPull. It is 0
     * when the view is hidden.
     */
    private int refreshingScroll() {
        if (!mShowViewWhileRefreshing) {
            return 0;
        }
        int size = Math.min(contentSize(currentLayout()), mMaxPull);
        return mCurrentMode == Mode.FOOTER ? size : -size;
    }

    /**
     * mState is stored first, so the hooks and the listener see the new state. The event listener
     * hears every change, repeated ones included.
     */
    private void setState(State state) {
        mState = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing();
                break;
        }
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mCurrentMode != Mode.FOOTER);
        }
    }

    protected void onPullToRefresh() {
        currentLayout().pullToRefresh();
    }

    protected void onReleaseToRefresh() {
        currentLayout().releaseToRefresh();
    }

    /**
     * Shows the refreshing layout (or scrolls back when it is not to be shown) and then tells the
     * OnPullListener.
     */
    protected void onRefreshing() {
        LoadingLayoutBase layout = currentLayout();
        layout.refreshing();
        if (!mShowViewWhileRefreshing) {
            // Undone by onReset through isLoadingHidden.
            layout.hideAllViews();
            isLoadingHidden = true;
        }
        smoothScrollTo(refreshingScroll(), new Runnable() {
            @Override
            public void run() {
                if (mOnPullListener != null) {
                    mOnPullListener.onPull(PullBase.this, mCurrentMode != Mode.FOOTER);
                }
            }
        });
    }

    /**
     * Resets both layouts, since the mode may have changed since the pull began.
     */
    protected void onReset() {
        mIsBeingDragged = false;
        if (isLoadingHidden) {
            isLoadingHidden = false;
            mHeaderLayout.showInvisibleViews();
            mFooterLayout.showInvisibleViews();
        }
        mHeaderLayout.reset();
        mFooterLayout.reset();
        smoothScrollTo(0, null);
    }

    /**
     * Also cancels the return scroll that refreshDemo has queued.
     */
    private void stopSmoothScroll() {
        if (mDemoBack != null) {
            removeCallbacks(mDemoBack);
            mDemoBack = null;
        }
        if (mSmoothScroll != null) {
            mSmoothScroll.stop();
            mSmoothScroll = null;
        }
    }

    /**
     * At most one animation runs; a new one always cancels the previous one first.
     */
    private void smoothScrollTo(int to, Runnable end) {
        stopSmoothScroll();
        mSmoothScroll = new SmoothScroll(getPullScroll(), to, end);
        post(mSmoothScroll);
    }

    /**
     * Posts itself about every 16 ms until SCROLL_DURATION has passed. isStopped stops a run that
     * was already taken off the queue.
     */
    private final class SmoothScroll implements Runnable {
        private final int mFrom;
        private final int mTo;
        private final Runnable mEnd;
        private final long mStart = SystemClock.uptimeMillis();
        private boolean isStopped;

        SmoothScroll(int from, int to, Runnable end) {
            mFrom = from;
            mTo = to;
            mEnd = end;
        }

        @Override
        public void run() {
            if (isStopped) {
                return;
            }
            // Elapsed share of the duration, clamped to 1: 100 ms of 200 gives 0.5 before
            // interpolation.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - mStart) / (float) SCROLL_DURATION);
            setPullScroll(mFrom + Math.round((mTo - mFrom) * mInterpolator.getInterpolation(t)));
            if (t < 1f) {
                postDelayed(this, 16);
            } else {
                // Cleared before mEnd runs, because mEnd may start a new scroll that must not be
                // wiped out.
                mSmoothScroll = null;
                if (mEnd != null) {
                    mEnd.run();
                }
            }
        }

        void stop() {
            isStopped = true;
            removeCallbacks(this);
        }
    }

    @Override
    public boolean getFilterTouchEvents() {
        return mFilterTouchEvents;
    }

    @Override
    public void setFilterTouchEvents(boolean filterEvents) {
        mFilterTouchEvents = filterEvents;
    }

    @Override
    public ILoadingLayout getLoadingLayout() {
        return currentLayout();
    }

    @Override
    public ILoadingLayout getLoadingLayout(boolean isHeader) {
        return isHeader ? mHeaderLayout : mFooterLayout;
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    @Override
    public void setMode(Mode mode) {
        // Null is taken as DISABLED.
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    @Override
    public T getPullView() {
        return mPullView;
    }

    @Override
    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public boolean isPullToRefreshEnabled() {
        return mMode != Mode.DISABLED;
    }

    @Override
    public boolean isPullToRefreshOverScrollEnabled() {
        return mOverScrollEnabled;
    }

    /**
     * Turns the wrapped view's own over-scroll effect on or off.
     */
    @Override
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
        // OVER_SCROLL_IF_CONTENT_SCROLLS shows the effect only when the content is long enough to
        // scroll.
        mPullView.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    @Override
    public boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    @Override
    public boolean isScrollingWhileRefreshingEnabled() {
        return mScrollingWhileRefreshing;
    }

    @Override
    public void setScrollingWhileRefreshingEnabled(boolean allow) {
        mScrollingWhileRefreshing = allow;
    }

    /**
     * Ends a refresh: the loading layout resets and scrolls away.
     */
    @Override
    public void complete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public void refresh() {
        refresh(false);
    }

    /**
     * Starts a refresh from code at the header (the footer when only it is enabled) and tells the
     * OnPullListener. With clearAll the empty view is hidden first.
     */
    @Override
    public void refresh(boolean clearAll) {
        // Ignored while a refresh runs or pulling is disabled.
        if (isRefreshing() || !isPullToRefreshEnabled()) {
            return;
        }
        if (clearAll) {
            showEmptyView(false);
        }
        // The footer is used only when the header is not enabled.
        mCurrentMode = mMode.showHeader() ? Mode.HEADER : Mode.FOOTER;
        setState(State.REFRESHING);
    }

    /**
     * Shows the header briefly and hides it again, without refreshing.
     */
    @Override
    public boolean refreshDemo() {
        // False before the first size, when there is no room to show the header.
        if (!mMode.showHeader() || isRefreshing() || mMaxPull <= 0) {
            return false;
        }
        final int size = Math.min(contentSize(mHeaderLayout), mMaxPull);
        smoothScrollTo(-size, new Runnable() {
            @Override
            public void run() {
                // Kept in a field so that stopSmoothScroll can cancel the pending return.
                mDemoBack = new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(0, null);
                    }
                };
                postDelayed(mDemoBack, SCROLL_DURATION);
            }
        });
        return true;
    }

    @Override
    public void setHasPullDownFriction(boolean hasFriction) {
        mPullDownFriction = hasFriction;
    }

    @Override
    public void setHasPullUpFriction(boolean hasFriction) {
        mPullUpFriction = hasFriction;
    }

    @Override
    public void setScrollAnimationInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator == null ? new DecelerateInterpolator() : interpolator;
    }

    @Override
    public void setOnPullEventListener(OnPullEventListener<T> event) {
        mOnPullEventListener = event;
    }

    @Override
    public void setOnPullListener(OnPullListener<T> listener) {
        mOnPullListener = listener;
    }

    @Override
    public void setShowViewWhileRefreshing(boolean showView) {
        mShowViewWhileRefreshing = showView;
    }

    @Override
    public boolean isShowViewWhileRefreshing() {
        return mShowViewWhileRefreshing;
    }

    @Override
    public void setOnEmptyClickListener(View.OnClickListener listener) {
        mOnEmptyClickListener = listener;
        mEmptyView.setOnClickListener(listener);
    }

    /**
     * Replaces the view shown over the wrapped view by showEmptyView(true).
     */
    @Override
    public void setEmptyView(View view) {
        // Null or the current view changes nothing.
        if (view == null || view == mEmptyView) {
            return;
        }
        // A view that still has a parent cannot be added to another ViewGroup.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The new view takes over the old one's visibility, layout params (margins included) and
        // click listener.
        int visibility = mEmptyView.getVisibility();
        ViewGroup.LayoutParams params = mEmptyView.getLayoutParams();
        mContentLayout.removeView(mEmptyView);
        mEmptyView = view;
        mEmptyView.setVisibility(visibility);
        if (mOnEmptyClickListener != null) {
            mEmptyView.setOnClickListener(mOnEmptyClickListener);
        }
        mContentLayout.addView(mEmptyView, params);
    }

    @Override
    public void setEmptyLabel(String label) {
        mEmptyLabel.setText(label);
    }

    @Override
    public void setEmptyDrawable(Drawable drawable) {
        mEmptyImage.setImageDrawable(drawable);
    }

    @Override
    public void setEmptyDrawable(@DrawableRes int resId) {
        mEmptyImage.setImageResource(resId);
    }

    @Override
    public void setEmptyMargin(int left, int top, int right, int bottom) {
        // Holds because the empty view is always added to the frame with FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mEmptyView.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mEmptyView.setLayoutParams(params);
    }

    @Override
    public void showEmptyView(boolean isShow) {
        mEmptyView.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void setHeaderLayout(LoadingLayoutBase headerLayout) {
        // Index 0 is the header slot; the footer uses 2. Replacing in place keeps the child order.
        mHeaderLayout = replaceLoadingLayout(mHeaderLayout, headerLayout, 0);
    }

    @Override
    public void setFooterLayout(LoadingLayoutBase footerLayout) {
        mFooterLayout = replaceLoadingLayout(mFooterLayout, footerLayout, 2);
    }

    private LoadingLayoutBase replaceLoadingLayout(LoadingLayoutBase old, LoadingLayoutBase layout, int index) {
        if (layout == null || layout == old) {
            return old;
        }
        // A layout that still has a parent cannot be added to another ViewGroup.
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        removeView(old);
        addView(layout, index, loadingParams());
        return layout;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Enums are saved by ordinal, so reordering their constants breaks restoring saved state.
        bundle.putInt(STATE_STATE, mState.ordinal());
        bundle.putInt(STATE_MODE, mMode.ordinal());
        bundle.putInt(STATE_CURRENT_MODE, mCurrentMode.ordinal());
        bundle.putBoolean(STATE_SCROLLING_REFRESHING_ENABLED, mScrollingWhileRefreshing);
        bundle.putBoolean(STATE_SHOW_REFRESHING_VIEW, mShowViewWhileRefreshing);
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        // Unsaved values fall back to BOTH and HEADER.
        mMode = Mode.values()[bundle.getInt(STATE_MODE, Mode.BOTH.ordinal())];
        mCurrentMode = Mode.values()[bundle.getInt(STATE_CURRENT_MODE, Mode.HEADER.ordinal())];
        mScrollingWhileRefreshing = bundle.getBoolean(STATE_SCROLLING_REFRESHING_ENABLED, false);
        mShowViewWhileRefreshing = bundle.getBoolean(STATE_SHOW_REFRESHING_VIEW, true);
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
        // A refresh that was running is started again, so its listener reloads.
        if (State.values()[bundle.getInt(STATE_STATE, 0)] == State.REFRESHING) {
            setState(State.REFRESHING);
        }
    }

    /**
     * Loading layout used until setHeaderLayout/setFooterLayout: a spinner shown while pulling
     * and refreshing.
     */
    private static class DefaultLoadingLayout extends LoadingLayoutBase {
        private ProgressBar mProgress;

        DefaultLoadingLayout(Context context, Mode mode, Orientation orientation, TypedArray attrs) {
            super(context, mode, orientation, attrs);
        }

        @Override
        protected void onCreate() {
            mProgress = new ProgressBar(getContext());
            mProgress.setIndeterminate(true);
            int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                    getResources().getDisplayMetrics()));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            if (mOrientation == Orientation.HORIZONTAL) {
                // The spinner sits at the edge next to the content: bottom or right for the
                // header, top or left for the footer.
                params.gravity = Gravity.CENTER_VERTICAL | (isHeader() ? Gravity.RIGHT : Gravity.LEFT);
            } else {
                params.gravity = Gravity.CENTER_HORIZONTAL | (isHeader() ? Gravity.BOTTOM : Gravity.TOP);
            }
            addView(mProgress, params);
            // Hidden until a pull starts.
            mProgress.setVisibility(INVISIBLE);
        }

        @Override
        public void reset() {
            mProgress.setVisibility(INVISIBLE);
        }

        @Override
        public void refreshing() {
            mProgress.setVisibility(VISIBLE);
        }

        @Override
        public void releaseToRefresh() {
            mProgress.setVisibility(VISIBLE);
        }

        @Override
        public void pullToRefresh() {
            mProgress.setVisibility(VISIBLE);
        }

        @Override
        public void onPull(float scaleOfLayout) {
            // Fades in over the content size and is fully opaque from there on.
            mProgress.setAlpha(Math.min(1f, scaleOfLayout));
        }

        @Override
        public int getContentSize() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mProgress.getLayoutParams();
            // Twice the spinner width: 32 dp plus 16 dp margin on each side gives 64 dp.
            return params.width * 2;
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
        }
    }
}
