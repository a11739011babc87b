/*
 * Builds a generic dialog in code: a title, a display area holding either a message or a caller's
 * view, a horizontal divider, and a row of up to two buttons split by a vertical divider. The
 * fluent setters only store texts, backgrounds and listeners; show() applies them each time, after
 * onCreate has built the views through initView. On every show the display area is emptied and
 * refilled with mAddView, which is the caller's view from setDisplayView or else the message. Both
 * buttons route clicks through onClick by their tags "l" and "r", and a button with no listener
 * dismisses the dialog. findViewById also searches mAddView, so subclasses can look up views in a
 * layout not yet attached.
 */
package com.mivovel.ui.window.interaction;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.app.FWindow;
import com.mivovel.common.Util;
import com.mivovel.ui.view.widget.FTextView;

public class InteractionDialog extends FWindow implements OnClickListener {

    /**背景数据*/
    private Drawable mLeftBtnBackground;
    private Drawable mRightBtnBackground;
    private Drawable mSingleBtnBackground;
    private Drawable mDialogBackground;
    private Drawable mLineBackgroundV;
    private Drawable mLineBackgroundH;

    /**设置交互按钮显示文字*/
    private String mTitleText;
    private String mLeftBtnText;
    private String mRightBtnText;
    private String mMessageText;

    /**设置点击事件*/
    private View.OnClickListener mOnLeftListener;
    private View.OnClickListener mOnRightListener;

    /**布局组件*/
    private LinearLayout mLayout;
    private FTextView mTitle;
    /**
     * Container emptied and refilled with mAddView on each show.
     */
    private LinearLayout mDisplayView;
    private FTextView mMessage;
    private LinearLayout mButtonLayout;
    private View mLineH;
    private View mLineV;
    /**
     * Tagged "l" and "r" in initView; onClick dispatches on those tags.
     */
    private FTextView mBtnLeft;
    private FTextView mBtnRight;

    /**添加视图*/
    private View mAddView;

    public InteractionDialog(Context context) {
        super(context);
        // All backgrounds are loaded up front so show() has defaults; the setters replace them.
        mLeftBtnBackground = context.getResources().getDrawable(R.drawable.btn_win_left_ui);
        mRightBtnBackground = context.getResources().getDrawable(R.drawable.btn_win_right_ui);
        mSingleBtnBackground = context.getResources().getDrawable(R.drawable.btn_win_ui);
        mDialogBackground = context.getResources().getDrawable(R.drawable.bg_win_ui);
        // Both dividers start with the same grey colour drawable.
        mLineBackgroundV = context.getResources().getDrawable(R.color.line_gray);
        mLineBackgroundH = context.getResources().getDrawable(R.color.line_gray);
        // mMessage is still null here because initView runs only from onCreate, so mAddView stays
        // null until setDisplayView or show() assigns it.
        mAddView = mMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built in code rather than inflated; every view field filled by initView is
        // null until this runs.
        setContentView(initView());
    }

    public void setDisplayView(View view){
        // Only stored; the next show() adds the view to the display area, and findViewById
        // searches it from now on.
        this.mAddView = view;
    }

    @Override
    public View findViewById(int id) {
        // Falls back to mAddView, so a subclass can find views in a layout passed to
        // setDisplayView before that layout is attached to the dialog.
        View view =  super.findViewById(id);
        if (view==null && mAddView!=null)
            view = mAddView.findViewById(id);
        return view;
    }

    /**
     * 设置窗口背景
     */
    public InteractionDialog setDialogBackground(Drawable drawable) {
        this.mDialogBackground = drawable;
        return this;
    }

    /**
     * 设置交互按钮左侧的背景
     */
    public InteractionDialog setLeftBtnBackground(Drawable drawable){
        this.mLeftBtnBackground = drawable;
        return this;
    }

    /**
     * 设置交互按钮右侧的背景
     */
    public InteractionDialog setRightBtnBackground(Drawable drawable){
        this.mRightBtnBackground = drawable;
        return this;
    }

    /**
     * 设置交互按钮左右之间分割线的背景
     */
    public InteractionDialog setLineBackgroundV(Drawable drawable){
        this.mLineBackgroundV = drawable;
        return this;
    }

    /**
     * 设置交互按钮上下之间分割线的背景
     */
    public InteractionDialog setLineBackgroundH(Drawable drawable){
        this.mLineBackgroundH = drawable;
        return this;
    }

    /**
     * 设置交互按钮的左侧按钮的文字
     */
    public InteractionDialog setLeftBtnText(String text) {
        this.mLeftBtnText = text;
        return this;
    }

    /**
     * 设置交互按钮的右侧按钮的文字
     */
    public InteractionDialog setRightBtnText(String text) {
        this.mRightBtnText = text;
        return this;
    }

    /**
     * 设置提示消息的内容
     */
    public InteractionDialog setMessageText(String msg) {
        this.mMessageText = msg;
        // Before onCreate only the text is stored and show() applies it later; null clears the
        // text instead of being passed to Html.fromHtml.
        if (mMessage != null) {
            mMessage.setText(mMessageText == null ? mMessageText : Html.fromHtml(mMessageText));
        }
        return this;
    }

    @Override
    public void setTitle(CharSequence s) {
        // Only stored, and applied on the next show(); because of the cast, s must be a String or
        // null, and any other CharSequence such as a Spanned throws ClassCastException.
        mTitleText = (String) s;
    }

    public LinearLayout getLayout() {
        return mLayout;
    }

    @Override
    public void show() {
        // Repeated calls while showing do nothing, and nothing is shown once the owning Activity
        // is finishing; getFContext must return an Activity or the cast fails.
        if (!isShowing()) {
            Activity act = (Activity) getFContext();
            if (!act.isFinishing()) {
                // super.show() runs first because the views used below are created by onCreate
                // through initView.
                super.show();
                // Cleared first because mAddView is added again below, and a view that already has
                // a parent cannot be added a second time.
                mDisplayView.removeAllViews();
                mLayout.setBackgroundDrawable(mDialogBackground);
                //判断标题按钮是否显示
                mTitle.setVisibility(mTitleText != null ? View.VISIBLE : View.GONE);
                //判断消息内容是都需要显示出来
                mMessage.setVisibility(mMessageText != null ? View.VISIBLE : View.GONE);
                //根据需要显示的交互按钮个数来进行格式的设置
                if (mLeftBtnText != null && mRightBtnText != null) {
                    // Two buttons: each gets its own side background and both dividers show.
                    mBtnLeft.setBackgroundDrawable(mLeftBtnBackground);
                    mBtnRight.setBackgroundDrawable(mRightBtnBackground);
                    mBtnLeft.setVisibility(View.VISIBLE);
                    mBtnRight.setVisibility(View.VISIBLE);
                    mLineV.setVisibility(View.VISIBLE);
                    mLineH.setVisibility(View.VISIBLE);
                } else if (mLeftBtnText == null && mRightBtnText == null) {
                    // No buttons: only the dividers are hidden here; the buttons keep their
                    // earlier visibility, which on a first show is GONE from initView.
                    mLineV.setVisibility(View.GONE);
                    mLineH.setVisibility(View.GONE);
                } else {
                    // One button: it gets the single-button background and the other is hidden;
                    // the horizontal divider shows without the vertical one.
                    mBtnLeft.setBackgroundDrawable(mLeftBtnText == null ? null : mSingleBtnBackground);
                    mBtnRight.setBackgroundDrawable(mRightBtnText == null ? null : mSingleBtnBackground);
                    mBtnLeft.setVisibility(mLeftBtnText != null ? View.VISIBLE : View.GONE);
                    mBtnRight.setVisibility(mRightBtnText != null ? View.VISIBLE : View.GONE);
                    mLineH.setVisibility(View.VISIBLE);
                    mLineV.setVisibility(View.GONE);
                }
                mLineH.setBackgroundDrawable(mLineBackgroundH);
                mLineV.setBackgroundDrawable(mLineBackgroundV);
                //格式化设置需要显示的内容
                mTitle.setText(mTitleText == null ? mTitleText : Html.fromHtml(mTitleText));
                // Null text is passed through as null rather than to Html.fromHtml; non-null text
                // is read as HTML.
                mBtnLeft.setText(mLeftBtnText == null ? mLeftBtnText : Html.fromHtml(mLeftBtnText));
                mBtnRight.setText(mRightBtnText == null ? mRightBtnText : Html.fromHtml(mRightBtnText));
                mMessage.setText(mMessageText == null ? mMessageText : Html.fromHtml(mMessageText));

                mMessage.setGravity(Gravity.CENTER);
                // Bold is faked on the paint rather than set through a typeface.
                mTitle.getPaint().setFakeBoldText(true);
                mBtnLeft.getPaint().setFakeBoldText(true);
                mBtnRight.getPaint().setFakeBoldText(true);

                // Both buttons share this class as their listener; onClick tells them apart by
                // tag.
                mBtnLeft.setOnClickListener(this);
                mBtnRight.setOnClickListener(this);

                // With no display view set, the message itself fills the display area.
                if (mAddView == null) {
                    mAddView = mMessage;
                }
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mDisplayView.addView(mAddView, viewParams);
            }
        }
    }

    /**
     * 获取消息提示框
     */
    public FTextView getMessage() {
        return mMessage;
    }

    /**
     * 获取左侧的按钮
     */
    public FTextView getBtnLeft() {
        return mBtnLeft;
    }

    /**
     * 获取右侧的按钮
     */
    public FTextView getBtnRight() {
        return mBtnRight;
    }

    /***
     * 设置显示宽度
     */
    public void setDisplayWidth(int width) {
        // Valid only after onCreate: mLayout is null before that, and the cast relies on the
        // FrameLayout parameters initView gives it.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mLayout.getLayoutParams();
        param.width = width;
        mLayout.setLayoutParams(param);
    }

    private View initView() {
        int windowWidth;
        // The same margin feeds the landscape width calculation and is the side padding in
        // portrait.
        int paddingTop = getContext().getResources().getDimensionPixelSize(R.dimen.interaction_margin);
        int paddingLandscape = 0;

        //设置显示窗口的宽度
        if (getEnhance().isLandscape()) {
            // In landscape the padding is half of screen width minus (screen height minus margin);
            // with width 1920, height 1080 and margin 40, that is 1080-40=1040, 1920-1040=880,
            // padding 440.
            int sw = FContext.get().getScreenHeight();
            windowWidth = sw - paddingTop;
            windowWidth = FContext.get().getScreenWidth() - windowWidth;
            paddingLandscape = windowWidth / 2;
        } else {
            paddingLandscape = getContext().getResources().getDimensionPixelSize(R.dimen.interaction_margin);
        }

        setWindow(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, paddingLandscape);

        //设置主布局的格式
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        //新建标题框
        mTitle = new FTextView(getContext());
        //新建显示内容布局
        mDisplayView = new LinearLayout(getContext());
        LayoutParams dParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDisplayView.setLayoutParams(dParams);
        //新建消息提示框
        mMessage = new FTextView(getContext());
        //新建交互按钮布局
        mButtonLayout = new LinearLayout(getContext());
        mBtnLeft = new FTextView(getContext());
        mBtnRight = new FTextView(getContext());
        // Tags read by onClick to tell the two buttons apart.
        mBtnLeft.setTag("l");
        mBtnRight.setTag("r");
        //设置各个布局的参数
        //标题框布局参数：MATCH_PARENT WRAP_CONTENT
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitle.setLayoutParams(titleParams);
        mTitle.setGravity(Gravity.CENTER);
        //消息提示框布局参数：MATCH_PARENT WRAP_CONTENT
        LayoutParams messageParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMessage.setLayoutParams(messageParams);
        //水平分割线布局参数：MATCH_PARENT line_height
        mLineH = new LinearLayout(getContext());
        // The horizontal divider is full width and line_height tall; the vertical one below is the
        // reverse.
        LayoutParams linehParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.line_height));
        mLineH.setLayoutParams(linehParams);
        //垂直分割线布局参数：line_height MATCH_PARENT
        mLineV = new LinearLayout(getContext());
        LayoutParams linevParams = new LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.line_height), ViewGroup.LayoutParams.MATCH_PARENT);
        mLineV.setLayoutParams(linevParams);
        //交互按钮总布局的参数设置
        LayoutParams btnParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mButtonLayout.setLayoutParams(btnParams);
        mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        //左侧交互按钮文字框布局参数：0dp WRAP_CONTENT 权重为1
        LayoutParams btnLeftParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 on both buttons splits the row equally; when one button is GONE
        // the other takes the whole row.
        btnLeftParams.weight = 1;
        mBtnLeft.setLayoutParams(btnLeftParams);
        mBtnLeft.setGravity(Gravity.CENTER);
        //右侧交互按钮文字框布局参数：0dp WRAP_CONTENT 权重为1
        LayoutParams btnRightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        btnRightParams.weight = 1;
        mBtnRight.setLayoutParams(btnRightParams);
        mBtnRight.setGravity(Gravity.CENTER);

        //设置字体颜色
        mBtnLeft.setTextColor(getContext().getResources().getColor(R.color.text_blue));
        mBtnRight.setTextColor(getContext().getResources().getColor(R.color.text_blue));
        mTitle.setTextColor(getContext().getResources().getColor(android.R.color.black));
        mMessage.setTextColor(getContext().getResources().getColor(android.R.color.black));
        //设置padding
        int btnPadding = Util.dipToPx(13.6f);
        int titlePadding = Util.dipToPx(12.0f);
        int msgPadding = Util.dipToPx(10.0f);

        //设置文字大小
        mBtnLeft.setTextSize(14.0f);
        mBtnRight.setTextSize(14.0f);
        mTitle.setTextSize(15.5f);
        mMessage.setTextSize(13.5f);

        //设置padding
        mBtnLeft.setPadding(0, btnPadding, 0, btnPadding);
        mBtnRight.setPadding(0, btnPadding, 0, btnPadding);
        mTitle.setPadding(0, titlePadding + Util.dipToPx(2f), 0, 0);
        // Message padding is 16 dp left and right, 10 dp on top and 16.5 dp at the bottom; the
        // title gets 14 dp on top only.
        mMessage.setPadding(msgPadding + Util.dipToPx(6.0f), msgPadding, msgPadding + Util.dipToPx(6.0f), msgPadding + Util.dipToPx(6.5f));

        //设置未显示前的屏幕
        mTitle.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
        mBtnLeft.setVisibility(View.GONE);
        mLineV.setVisibility(View.GONE);
        mBtnRight.setVisibility(View.GONE);
        mLineH.setVisibility(View.GONE);

        // Order fixes the layout: left button, vertical divider, right button in the row; then
        // title, display area, horizontal divider and button row in the main layout.
        mButtonLayout.addView(mBtnLeft);
        mButtonLayout.addView(mLineV);
        mButtonLayout.addView(mBtnRight);
        //添加到主视图
        mLayout.addView(mTitle);
        mLayout.addView(mDisplayView);
        mLayout.addView(mLineH);
        mLayout.addView(mButtonLayout);
        //参数设置MATCH_PARENT MATCH_PARENT
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the window's frame; setDisplayWidth later changes only the width of these
        // parameters.
        mLayout.setLayoutParams(params);
        return mLayout;
    }

    /**
     * 设置左侧按钮的点击事件
     */
    public InteractionDialog setOnLeftListener(View.OnClickListener listener) {
        // Replaces the left button's default action, which is to dismiss; once set, the listener
        // must dismiss the dialog itself if it should close.
        this.mOnLeftListener = listener;
        return this;
    }

    /**
     * 设置右侧按钮点击事件
     */
    public InteractionDialog setOnRightListener(View.OnClickListener listener) {
        this.mOnRightListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered, so the tag is "l" or "r"; with a listener for that
        // side only the listener runs, otherwise the click dismisses the dialog.
        String tag = (String) v.getTag();
        switch (tag) {
            case "l":
                if (mOnLeftListener != null) {
                    mOnLeftListener.onClick(v);
                } else {
                    dismiss();
                }
                break;
            case "r":
                if (mOnRightListener != null) {
                    mOnRightListener.onClick(v);
                } else {
                    dismiss();
                }
                break;
        }
    }
}
