/*
 * Base frame for a header or footer loading view of PullBase, built in a fixed order: store mode
 * and orientation, let the subclass build its content in onCreate, read shadow attributes when a
 * TypedArray is given, then add the shadow strip. The shadow is a plain View with a fading
 * gradient, placed on the edge that faces the content: bottom of a vertical header, top of a
 * vertical footer, and right or left for horizontal ones. Subclasses supply the pull-state
 * callbacks and getContentSize, while setHeight and setWidth resize the whole layout as the pull
 * grows.
 */
package com.mivovel.ui.view.pull.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivovel.FUtil;
import com.mivovel.R;
import com.mivovel.ui.view.pull.interfaces.ILoadingLayout;
import com.mivovel.ui.view.pull.other.ViewCompat;

public abstract class LoadingLayoutBase extends FrameLayout implements ILoadingLayout {

    /**
     * 方向，模式
     */
    protected PullBase.Orientation mOrientation;
    protected PullBase.Mode mMode;
    private TypedArray attrs;
    /**
     * 根布局
     */
    private View mRootView;
    /**
     * 默认阴影宽度
     */
    protected int DEFAULT_SHADOW_WIDTH;
    /**
     * 默认阴影颜色
     */
    protected int DEFAULT_SHADOW_COLOR;
    /**
     * 是否使用默认阴影
     */
    private boolean isDefShadow;
    /**
     * 阴影宽度
     */
    protected int mShadowWidth;
    /**
     * 阴影颜色
     */
    protected int mShadowColor;
    /**
     * 阴影
     */
    protected View mShadow;

    /**
     * Construct the Layout with the specified mode and orientation.
     *
     * @param mode        - Mode of Pull-to-Refresh that this layout is
     *                    representing
     * @param orientation - Orientation of the La yout
     * @param attrs       查找布局属性
     */
    public LoadingLayoutBase(PullBase.Mode mode, final PullBase.Orientation orientation, final TypedArray attrs) {
        // Uses the context returned by FUtil.get().app() rather than one passed in by the caller.
        this(FUtil.get().app(), mode, orientation, attrs);
    }

    /**
     * @param context     上下文
     * @param mode        - Mode of Pull-to-Refresh that this layout is
     *                    representing
     * @param orientation - Orientation of the La yout
     * @param attrs       查找布局属性
     */
    public LoadingLayoutBase(Context context, PullBase.Mode mode, final PullBase.Orientation orientation, final TypedArray attrs) {
        super(context);
        mMode = mode;
        mOrientation = orientation;
        this.attrs = attrs;
        // onCreate runs before the attributes are read, so subclass content code sees the shadow
        // fields still at 0.
        onCreate();
        // Without attrs, the default and custom shadow width and color all stay 0, so the
        // setShadow call at the end of setup leaves the shadow without a background.
        if (this.attrs != null) {
            onCreateAttrs(this.attrs);
        }
        finalInit();
    }

    protected void onCreateAttrs(TypedArray attrs) {
        // 值获取
        DEFAULT_SHADOW_WIDTH = getContext().getResources().getDimensionPixelSize(R.dimen.pull_shadow_width);
        DEFAULT_SHADOW_COLOR = getContext().getResources().getColor(R.color.pull_shadow_color);
        isDefShadow = attrs.getBoolean(R.styleable.PullBase_defaultShadow, false);
        mShadowWidth = attrs.getDimensionPixelSize(R.styleable.PullBase_shadowWidth, 0);
        // Defaults of 0 mean no custom shadow unless the styled attributes set a width or a color.
        mShadowColor = attrs.getColor(R.styleable.PullBase_shadowColor, 0);
    }

    /**
     * 创建View
     */
    protected abstract void onCreate();

    /**
     * 重置
     */
    public abstract void reset();

    /**
     * 刷新
     */
    public abstract void refreshing();

    /**
     * 释放刷新
     */
    public abstract void releaseToRefresh();

    /**
     * 下拉刷新
     */
    public abstract void pullToRefresh();

    /**
     * 拉动进度
     */
    public abstract void onPull(float scaleOfLayout);

    /**
     * 获取刷新view大小
     */
    public abstract int getContentSize();

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
    }

    public void setContentView(@LayoutRes int resource) {
        // Inflation happens during onCreate, before finalInit adds the shadow, so the first call
        // normally finds no children.
        if (getChildCount() > 1) {
            throw new RuntimeException("已经包含View视图，不能重复添加");
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as a root that is attached returns this frame itself, so mRootView
        // is the whole layout and lookups also reach the shadow view.
        mRootView = inflater.inflate(resource, this);
    }

    public View getViewById(@IdRes int resId) {
        // Returns null until setContentView has run.
        return mRootView == null ? null : mRootView.findViewById(resId);
    }

    /**
     * 创建阴影视图
     */
    private final void finalInit() {
        mShadow = new View(getContext());
        int width, height, gravity;
        // For a vertical header this gives a full-width strip of mShadowWidth pixels aligned to
        // the bottom, next to the content below it.
        switch (mOrientation) {
            case HORIZONTAL:
                width = mShadowWidth;
                height = LayoutParams.MATCH_PARENT;
                gravity = isHeader() ? Gravity.RIGHT : Gravity.LEFT;
                break;
            case VERTICAL:
            default:
                width = LayoutParams.MATCH_PARENT;
                height = mShadowWidth;
                gravity = isHeader() ? Gravity.BOTTOM : Gravity.TOP;
                break;
        }
        LayoutParams lp = new LayoutParams(width, height);
        lp.gravity = gravity;
        addView(mShadow, lp);
        // Applies either the default or the custom shadow, chosen by the defaultShadow attribute.
        setShadow(isDefShadow);
    }

    /**
     * 设置拉伸高度
     */
    public final void setHeight(int height) {
        // Needs LayoutParams to exist already, which is the case once the layout has been added to
        // a parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        requestLayout();
    }

    /**
     * 设置拉伸宽度
     */
    public final void setWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        requestLayout();
    }

    @Override
    public void setTextTypeface(Typeface tf) {
    }

    /**
     * 隐藏所有view,加载view
     */
    public void hideAllViews() {
        hideAllViews(this);
    }

    /**
     * 显示所有view,还原
     */
    public void showInvisibleViews() {
        showAllViews(this);
    }

    /**
     * Only leaf views change; ViewGroups keep their own visibility, and GONE leaves are left
     * untouched.
     */
    private void hideAllViews(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                hideAllViews(child);
            }
        } else {
            if (view.getVisibility() == VISIBLE) {
                view.setVisibility(INVISIBLE);
            }
        }
    }

    private void showAllViews(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                showAllViews(child);
            }
        } else {
            // Any INVISIBLE leaf becomes visible, including one that was already invisible before
            // hideAllViews ran.
            if (INVISIBLE == view.getVisibility()) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setShadow(boolean isDef) {
        if (isDef) {
            setShadow(DEFAULT_SHADOW_WIDTH, DEFAULT_SHADOW_COLOR);
        } else {
            setShadow(mShadowWidth, mShadowColor);
        }
    }

    @Override
    public void setShadow(int shadowWidth, @ColorInt int shadowColor) {
        // When both width and color are 0, the stored values and the shadow view are left
        // unchanged.
        if (shadowWidth > 0 || shadowColor > 0) {
            mShadowWidth = shadowWidth;
            mShadowColor = shadowColor;
            int alpha = Color.alpha(mShadowColor);
            int red = Color.red(mShadowColor);
            int green = Color.green(mShadowColor);
            int blue = Color.blue(mShadowColor);
            LayoutParams lp = (LayoutParams) mShadow.getLayoutParams();
            GradientDrawable.Orientation gdOrientation;
            switch (mOrientation) {
                case HORIZONTAL:
                    lp.width = shadowWidth;
                    lp.height = LayoutParams.MATCH_PARENT;
                    gdOrientation = isHeader() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT;
                    break;
                case VERTICAL:
                default:
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = shadowWidth;
                    gdOrientation = isHeader() ? GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.TOP_BOTTOM;
                    break;
            }
            // Three stops run from the full color at the edge next to the content, through one
            // third of its alpha, to fully transparent; an alpha of 255 gives 255, 85 and 0.
            int[] colors = new int[]{Color.argb(alpha, red, green, blue),
                    Color.argb(alpha / 3, red, green, blue), Color.argb(0, 0, 0, 0)};
            GradientDrawable drawable = new GradientDrawable(gdOrientation, colors);
            // Sets the gradient's center point, which places the one-third-alpha middle stop.
            drawable.setGradientCenter(0f, 0.4f);
            mShadow.setLayoutParams(lp);
            ViewCompat.setBackground(mShadow, drawable);
        }
    }

    @Override
    public boolean isHeader() {
        // Any mode other than HEADER is treated as a footer for shadow placement and gradient
        // direction.
        return mMode == PullBase.Mode.HEADER;
    }
}
