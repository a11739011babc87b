/*
 * Builds and drives the common screen chrome for a given root view: a title bar with a title,
 * back, left and three right slots, plus an optional list with an adapter. The constructor finds
 * the views by id and wraps the title bar in a new vertical LinearLayout. It also hooks an
 * AbsListView to an adapter whose item callbacks go to the FUIEnhance owner. Title setters fill a
 * slot, make it visible and attach a click listener that forwards to the owner. After the first
 * global layout, the owner's onViewComplete runs once.
 */
package com.mivovel.app;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.mivovel.R;
import com.mivovel.common.interfaces.FUIEnhance;
import com.mivovel.common.interfaces.FUIView;
import com.mivovel.ui.adapter.FBaseAdapter;
import com.mivovel.ui.view.ViewUtils;
import com.mivovel.ui.view.pull.base.PullBase;
import com.mivovel.ui.view.widget.FTextView;

/**
 * Implements FUIView by delegation: the real callbacks live in mFUIEnhance, so this class's own
 * callback overrides do nothing and every listener calls the owner instead.
 */
final class ViewHolder<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> implements FUIView<V, H, D>, ViewTreeObserver.OnGlobalLayoutListener {
    private View title_layout;
    private FTextView tv_title_text;
    private FTextView tv_title_back;
    private FTextView tv_title_left;
    private FTextView tv_title_right_a;
    private FTextView tv_title_right_b;
    private FTextView tv_title_right_c;

    private V mAdapterView;

    private FBaseAdapter<H, D> mAdapter;

    private FUIEnhance<V, H, D> mFUIEnhance;
    private View mView;

    private PullBase mPullBase;

    /**
     * The three init steps do not depend on each other. The layout listener is added last, so the
     * callback it triggers finds every field already set.
     */
    ViewHolder(@NonNull FUIEnhance<V, H, D> fuiEnhance, View view) {
        mFUIEnhance = fuiEnhance;
        mView = view;

        initView();
        initTitle();
        initAdapterView();

        mView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Any id missing from the layout leaves its field null, and every setter below checks for
     * null, so absent slots are skipped.
     */
    private void initView() {
        tv_title_text = (FTextView) findViewById(R.id.titleText);
        tv_title_back = (FTextView) findViewById(R.id.titleBack);
        tv_title_left = (FTextView) findViewById(R.id.titleLeft);
        tv_title_right_a = (FTextView) findViewById(R.id.titleRightA);
        tv_title_right_b = (FTextView) findViewById(R.id.titleRightB);
        tv_title_right_c = (FTextView) findViewById(R.id.titleRightC);
    }

    /**
     * Swaps the titleView for a vertical LinearLayout that holds it, at the same index in the same
     * parent, and stores the wrapper as title_layout. The wrapper copies the old size with height
     * forced to WRAP_CONTENT and takes over the old visibility and plain-color background. The
     * inner title becomes visible and transparent, so later background and padding changes on
     * title_layout cover the whole bar.
     */
    private void initTitle() {
        View tLayout = findViewById(R.id.titleView);
        if (tLayout != null) {
            ViewGroup tp = (ViewGroup) tLayout.getParent();
            for (int i = 0; i < tp.getChildCount(); i++) {
                if (tp.getChildAt(i).equals(tLayout)) {
                    LinearLayout temp_layout = new LinearLayout(mFUIEnhance.getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(tLayout.getLayoutParams());
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The title must leave its old parent before the addView below, because a view
                    // that already has a parent cannot be added to another.
                    tp.removeViewAt(i);
                    temp_layout.setLayoutParams(params);
                    temp_layout.setOrientation(LinearLayout.VERTICAL);
                    temp_layout.setVisibility(tLayout.getVisibility());

                    Drawable drawable = tLayout.getBackground();
                    if (drawable != null && drawable instanceof ColorDrawable) {
                        temp_layout.setBackgroundColor(((ColorDrawable) drawable).getColor());
                    }

                    tLayout.setVisibility(View.VISIBLE);
                    tLayout.setBackgroundColor(Color.TRANSPARENT);
                    temp_layout.addView(tLayout);
                    // Assigned before setKeepContext, which reads the wrapper through
                    // getTitleLayout; in the other order it would find null and do nothing.
                    title_layout = temp_layout;

                    if ("adj".equals(tLayout.getTag())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            setKeepContext();
                        }
                    }

                    // Inserting at index i keeps the wrapper in the title's old place among its
                    // siblings.
                    tp.addView(title_layout, i);
                    return;
                }
            }
        }
    }

    /**
     * Pads the title wrapper's top by the status bar height and tags it "keep"; a later call sees
     * the tag and sets the padding back to zero. The tag is never cleared, so the first call pads,
     * the second clears and a third also leaves zero. Before initTitle builds the wrapper, it does
     * nothing.
     */
    public void setKeepContext() {
        View view = getTitleLayout();
        if (view != null) {
            if (!"keep".equals(view.getTag())) {
                view.setPadding(0, ViewUtils.get().getStateBarHeight(), 0, 0);
                view.setTag("keep");
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * If the adapterView is a PullBase, the list inside it is used and the PullBase is kept for
     * getPullView. Only an AbsListView gets an adapter; any other view is stored as is with
     * mAdapter left null.
     */
    private void initAdapterView() {
        View view = findViewById(R.id.adapterView);
        if (view != null) {
            if (view instanceof PullBase) {
                mPullBase = (PullBase) view;
                view = mPullBase.getPullView();
            }

            if (view instanceof AbsListView) {
                AbsListView alv = (AbsListView) view;
                mAdapter = new FBaseAdapter<H, D>() {
                    @Override
                    public H onMakeViewHolder(ViewGroup parent, int position, int viewType) {
                        return mFUIEnhance.onMakeViewHolder(parent, position, viewType);
                    }

                    @Override
                    public void onBindItemView(H holder, int position, D data, int viewType) {
                        mFUIEnhance.onBindItemView(holder, position, data, viewType);
                    }

                    @Override
                    public int getViewTypeCount() {
                        return mFUIEnhance.getViewTypeCount();
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return mFUIEnhance.getItemViewType(position);
                    }
                };
                alv.setAdapter(mAdapter);
            }
            // The cast is unchecked at runtime because of erasure, so a mismatch only shows where
            // getAdapterView's result is used as V.
            mAdapterView = (V) view;
        }
    }

    private View findViewById(@IdRes int id) {
        return mView.findViewById(id);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the text through FContext, then takes the CharSequence path below.
        setTitle(FContext.get().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Unlike the back, left and right setters, the title is made visible and clickable even
        // when the text is null.
        if (tv_title_text != null) {
            tv_title_text.setText(title);
            setTitleClick(tv_title_text);
        }
    }

    @Override
    public FTextView getTitleView() {
        return tv_title_text;
    }

    @Override
    public View getTitleLayout() {
        return title_layout;
    }

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void setTitleBackground(@NonNull Drawable drawable) {
        if (title_layout != null) {
            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                title_layout.setBackgroundDrawable(drawable);
            } else {
                title_layout.setBackground(drawable);
            }
        }
    }

    @Override
    public void setTitleBackground(@DrawableRes int resId) {
        if (title_layout != null) {
            title_layout.setBackgroundResource(resId);
            // Also shows the title text and attaches its click listener when that slot exists.
            if (tv_title_text != null)
                setTitleClick(tv_title_text);
        }
    }

    @Override
    public void setTitleDrawable(Drawable drawable) {
        if (tv_title_text != null) {
            // A null drawable is still passed on, but it leaves the slot's visibility and listener
            // unchanged.
            ViewUtils.get().setTextViewImage(tv_title_text, drawable, 3);
            if (drawable != null)
                setTitleClick(tv_title_text);
        }
    }

    @Override
    public void setBack(@StringRes int resId) {
        setBack(FContext.get().getString(resId));
    }

    /**
     * Never called here: the back listener calls mFUIEnhance.onBackClick instead, and onLeftClick
     * below works the same way.
     */
    @Deprecated
    @Override
    public void onBackClick(View view) {
    }

    @Override
    public void setBack(CharSequence title) {
        // A null title clears the text but neither hides the slot nor removes an earlier listener.
        if (tv_title_back != null) {
            tv_title_back.setText(title);
            if (title != null)
                setBackClick(tv_title_back);
        }
    }

    @Override
    public void setBackDrawable(Drawable drawable) {
        if (tv_title_back != null) {
            ViewUtils.get().setTextViewImage(tv_title_back, drawable, 3);
            if (drawable != null)
                setBackClick(tv_title_back);
        }
    }

    @Override
    public FTextView getBack() {
        return tv_title_back;
    }

    @Override
    public void setLeft(@StringRes int resId) {
        setLeft(FContext.get().getString(resId));
    }

    @Deprecated
    @Override
    public void onLeftClick(View view) {
    }

    @Override
    public void setLeft(CharSequence title) {
        if (tv_title_left != null) {
            tv_title_left.setText(title);
            if (title != null)
                setLeftClick(tv_title_left);
        }
    }

    @Override
    public void setLeftDrawable(Drawable drawable) {
        if (tv_title_left != null) {
            ViewUtils.get().setTextViewImage(tv_title_left, drawable, 3);
            if (drawable != null)
                setLeftClick(tv_title_left);
        }
    }

    @Override
    public FTextView getLeft() {
        return tv_title_left;
    }

    @Override
    public void setRightA(@StringRes int resId) {
        setRightA(FContext.get().getString(resId));
    }

    @Override
    public void setRightA(CharSequence title) {
        if (tv_title_right_a != null) {
            tv_title_right_a.setText(title);
            // Right slots A, B and C report index 0, 1 and 2 to onRightItemClick.
            if (title != null)
                setRightClick(tv_title_right_a, 0);
        }
    }

    @Override
    public FTextView getRightA() {
        return tv_title_right_a;
    }

    @Override
    public void setRightADrawable(Drawable drawable) {
        if (tv_title_right_a != null) {
            ViewUtils.get().setTextViewImage(tv_title_right_a, drawable, 3);
            if (drawable != null)
                setRightClick(tv_title_right_a, 0);
        }
    }

    @Override
    public void setRightB(@StringRes int resId) {
        setRightB(FContext.get().getString(resId));
    }

    @Override
    public void setRightB(CharSequence title) {
        if (tv_title_right_b != null) {
            tv_title_right_b.setText(title);
            if (title != null)
                setRightClick(tv_title_right_b, 1);
        }
    }

    @Override
    public void setRightBDrawable(Drawable drawable) {
        if (tv_title_right_b != null) {
            ViewUtils.get().setTextViewImage(tv_title_right_b, drawable, 3);
            if (drawable != null)
                setRightClick(tv_title_right_b, 1);
        }
    }

    @Override
    public FTextView getRightB() {
        return tv_title_right_b;
    }

    @Override
    public void setRightC(@StringRes int resId) {
        setRightC(FContext.get().getString(resId));
    }

    @Override
    public void setRightC(CharSequence title) {
        if (tv_title_right_c != null) {
            tv_title_right_c.setText(title);
            if (title != null)
                setRightClick(tv_title_right_c, 2);
        }
    }

    @Override
    public void setRightCDrawable(Drawable drawable) {
        if (tv_title_right_c != null) {
            ViewUtils.get().setTextViewImage(tv_title_right_c, drawable, 3);
            if (drawable != null)
                setRightClick(tv_title_right_c, 2);
        }
    }

   @Override
    public FTextView getRightC() {
        return tv_title_right_c;
    }

    @Override
    public V getAdapterView() {
        return mAdapterView;
    }

    @Override
    public FBaseAdapter<H, D> getAdapter() {
        return mAdapter;
    }

    @Override
    public PullBase getPullView() {
        return mPullBase;
    }

    @Override
    public void onViewComplete() {
        mFUIEnhance.onViewComplete();
    }

    /**
     * The adapter built in initAdapterView calls mFUIEnhance directly, so these item stubs only
     * return null or 0.
     */
    @Deprecated
    @Override
    public H onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Deprecated
    @Override
    public void onBindItemView(H holder, int position, D data, int viewType) {
    }

    @Deprecated
    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Deprecated
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Deprecated
    @Override
    public void onRightItemClick(View view, int position) {

    }

    @Deprecated
    @Override
    public void onTitleClick(View view) {

    }

    /**
     * Makes the slot visible and replaces any earlier click listener; the captured position is
     * passed on every click. The title, back and left helpers below differ only in which owner
     * callback they reach.
     */
    private void setRightClick(View view, final int position) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFUIEnhance.onRightItemClick(v, position);
            }
        });
    }

    private void setTitleClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFUIEnhance.onTitleClick(v);
            }
        });
    }

    private void setBackClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFUIEnhance.onBackClick(v);
            }
        });
    }

    private void setLeftClick(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFUIEnhance.onLeftClick(v);
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself first, so onViewComplete runs only after the first global layout and not
        // on later relayouts.
        mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        onViewComplete();
    }
}
