/*
 * Base activity that wires up toasts, a blocking network-loading dialog, a message handler,
 * title-bar accessors, photo picking, broadcast messaging and an optional swipe-to-go-back
 * gesture, so subclasses only implement onViewCreated and the hooks they need. onCreate runs setup
 * in a fixed order: it reads the broadcast tag from the launching intent, calls onCreatePre,
 * injects views, runs init and then onViewCreated. Network calls made through request share the
 * ACTIVATE_HTTP list with isHttpActivateShowHint and hideNetLoadingDialog. That list decides when
 * the loading dialog, or a custom progress listener, is turned off. The mSelectImage instance is
 * passed to every Helper photo call and to onActivityResult so the picking flow is continued with
 * the same state.
 */
package com.mivovel.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivovel.R;
import com.mivovel.annotation.view.ViewInject;
import com.mivovel.common.enums.AnimType;
import com.mivovel.common.interfaces.FUIEnhance;
import com.mivovel.common.interfaces.FUINetwork;
import com.mivovel.net.HttpParams;
import com.mivovel.net.HttpUtils;
import okhttp3.Call;
import com.mivovel.ui.adapter.FBaseAdapter;
import com.mivovel.ui.view.ViewUtils;
import com.mivovel.ui.view.pull.base.PullBase;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.mivovel.ui.window.progress.RotateMessageDialog;
import com.mivovel.ui.window.toast.Toast;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Activity 的基础类
 */

@RuntimePermissions
public abstract class FCptActivity<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D>
        extends AppCompatActivity implements FUIEnhance<V, H, D> {

    /**
     * One entry per request started through request: a non-null marker for requests that asked for
     * the wait dialog and null for silent ones. Only the presence and nullness of entries matter,
     * so counting non-null entries tells whether any dialog-showing request is still running.
     */
    private final ArrayList<Object> ACTIVATE_HTTP = new ArrayList<Object>();

    /**
     * Read by dispatchTouchEvent; while false, touches pass straight through and no velocity
     * tracking happens.
     */
    private boolean isSlideBack;

    /**
     * When set, request reports progress to this listener instead of showing mNetLoadingDialog.
     */
    private      FUINetwork.OnCustomProgressListener mOnCustomListener;
    private      ViewHolder<V, H, D>                 mHolder;
    private      HandlerMessage                      mHandler;
    private      String                              mBroadcastTag;
    /**
     * 照片（拍照，相册以及裁剪）选取的数据
     */
    private      SelectImage                         mSelectImage;
    private      Toast                               mToast;
    private      RotateMessageDialog                 mNetLoadingDialog;

    /**
     * Minimum horizontal fling speed in pixels per second, matching the 1000 ms unit passed to
     * computeCurrentVelocity.
     */
    private static final int    XSPEED_MIN    = 1100;
    /**
     * Set in init to 10% of the screen width, e.g. 1080 px wide gives (int) 108.0 = 108. It is
     * static, so every instance overwrites the same value.
     */
    private static       int    XDISTANCE_MIN;
    private static final int    YSPEED_MIN    = 2000;
    /**
     * Set in init to 8% of the screen height, e.g. 1920 px high gives (int) 153.6 = 153. A swipe's
     * vertical drift must stay strictly inside plus or minus this value.
     */
    private static       int    YDISTANCE_MIN;
    private              float  xDown;
    private              float  yDown;
    private              float  xMove;
    private              float  yMove;
    /**
     * Created lazily on the first touch while slide-back is on, and released after an ACTION_UP
     * that did not trigger back.
     */
    private              VelocityTracker mVelocityTracker;

    @Deprecated
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreatePre so the tag is already set if a subclass starts another activity
        // early. A missing extra becomes the empty string.
        setBroadcastSubjoinTag(getIntent().getStringExtra("broadcast_tag")); // 接收Activity的信息
        onCreatePre(savedInstanceState);
        // Views are injected before init, so onViewCreated sees both the injected fields and the
        // helpers created in init. Before init, mToast, mHandler and mHolder are still null, so
        // onCreatePre must not call methods that use them.
        ViewInject.inject(this); // Inject
        init(); // 基础属性初始化
        onViewCreated(savedInstanceState); // 初始化完成
    }

    private void init() {
        mToast = new Toast(this);
        mNetLoadingDialog = new RotateMessageDialog(this);
        // The loading dialog ignores the back key and outside touches, so it can only be closed by
        // this class's own dismiss calls.
        mNetLoadingDialog.setBackble(false);
        mNetLoadingDialog.setCanceledOnTouchOutside(false);
        mNetLoadingDialog.setMessage(getString(com.mivovel.R.string.loading_network));

        mHandler = new HandlerMessage(this);
        mSelectImage = new SelectImage();
        // The holder wraps the decor view, and every title, back, left, right and adapter accessor
        // below delegates to it.
        mHolder = new ViewHolder<>(this, getWindow().getDecorView());

        // Thresholds are recomputed from the current screen size each time an activity is created.
        XDISTANCE_MIN = (int) (FContext.get().getScreenWidth() * 0.1f);
        YDISTANCE_MIN = (int) (FContext.get().getScreenHeight() * 0.08);
    }

    /**
     * Returns the activity itself, since it implements FUIEnhance directly.
     */
    @Override
    public FUIEnhance getEnhance() {
        return this;
    }

    protected void onCreatePre(Bundle savedInstanceState) {
    }

    public void onViewComplete() {
    }

    /**
     * Passes a non-empty broadcast tag on to the started activity, whose onCreate reads it back,
     * so one tag carries along a chain of launched activities.
     */
    public void startActivity(Intent intent) {
        // mBroadcastTag is only ever assigned through setBroadcastSubjoinTag, which turns null
        // into the empty string, so this equals call always has a non-null receiver.
        if (!mBroadcastTag.equals(""))
            intent.putExtra("broadcast_tag", mBroadcastTag);
        super.startActivity(intent);
    }

    public void showToast(String msg) {
        showToast(msg, android.widget.Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        showToast(msg, Gravity.TOP, duration);
    }

    public void showToast(String msg, int gravity, int duration) {
        showToast(msg, gravity, com.mivovel.R.drawable.ic_toast_default_info, duration);
    }

    public void showToast(String msg, int gravity, @DrawableRes int resId, int duration) {
        showToast(msg, gravity, getResources().getDrawable(resId), duration);
    }

    /**
     * All showToast overloads end here. The single mToast is reconfigured and reused, so a new
     * call replaces the gravity, image and text of the previous toast.
     */
    public void showToast(String msg, int gravity, Drawable drawable, int duration) {
        mToast.setGravity(gravity);
        mToast.setImage(drawable, 3);
        mToast.setDuration(duration);
        mToast.setMessage(msg);
        mToast.show();
    }

    /**
     * 网络加载的弹框是否正在显示
     */
    public boolean isNetLoadingDialogShowing() {
        return mNetLoadingDialog.isShowing();
    }

    @Override
    public Toast getToast() {
        return mToast;
    }

    /**
     * Hands the HTTP listener two runnables and then starts the request. The started runnable
     * registers the request in ACTIVATE_HTTP and may show progress, and the complete runnable
     * removes one matching entry and hides progress once no dialog-showing request remains.
     */
    @Override
    public <T> Call request(final HttpParams params, HttpUtils.OnHttpListener<T> l) {
        l.started(new Runnable() {
            public void run() {
                boolean showHint = params.isShowHint(); // 是否显示等待框
                // A non-null marker means the request wants the wait dialog; see ACTIVATE_HTTP.
                String tag = showHint ? "" : null;
                // With a custom listener set, the built-in dialog is never shown or changed;
                // otherwise the dialog text becomes this request's hint before it is shown.
                if (showHint)
                    if (mOnCustomListener != null) mOnCustomListener.onHttpCustomProgress(params, true);
                    else {
                        mNetLoadingDialog.setMessage(params.getRequestHint());
                        showNetLoadingDialog(); // 开启等待框
                    }
                ACTIVATE_HTTP.add(tag); // 存储Http请求的加入
            }
        });
        l.complete(new Runnable() {
            public void run() {
                // Removes one entry of the same kind this request added, so two overlapping dialog
                // requests leave one marker after the first finishes.
                removeHttp(params.isShowHint());

                // Progress is only turned off when no dialog-showing request remains. With
                // requests A and B both showing the dialog, A finishing leaves B's marker, so the
                // dialog stays up until B completes.
                if (params.isShowHint() && !isHttpActivateShowHint()) // 如果没有需要显示等待框的网络请求
                    if (mOnCustomListener != null) mOnCustomListener.onHttpCustomProgress(params, false);
                    else if (isNetLoadingDialogShowing()) hideNetLoadingDialog(); // 关闭等待框
            }
        });
        // Returns the Call from HttpUtils so callers can keep a handle on the request.
        return HttpUtils.get().request(params, l);
    }

    /**
     * 是否有网络连接正在继续
     */
    public boolean isHttpActivate() {
        // Counts silent and dialog-showing requests alike.
        return ACTIVATE_HTTP.size() > 0;
    }

    /**
     * 是有需要显示等待框的网络连接正在继续
     */
    public boolean isHttpActivateShowHint() {
        // Linear scan that stops at the first non-null entry; silent requests (null) are skipped.
        boolean isHttpActivate = false;
        for (int i = 0; i < ACTIVATE_HTTP.size(); i++) {
            if (ACTIVATE_HTTP.get(i) != null) {
                isHttpActivate = true;
                break;
            }
        }
        return isHttpActivate;
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }

    /**
     * Keeps the framework title and the custom title view in the holder in step; the int overload
     * resolves the string and comes here.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mHolder.setTitle(title);
    }

    public FTextView getTitleView() {
        return mHolder.getTitleView();
    }

    public View getTitleLayout() {
        return mHolder.getTitleLayout();
    }

    public void setTitleBackground(Drawable d) {
        mHolder.setTitleBackground(d);
    }

    public void setTitleBackground(int resId) {
        mHolder.setTitleBackground(resId);
    }

    public void setTitleDrawable(Drawable drawable) {
        mHolder.setTitleDrawable(drawable);
    }

    public void setBack(@StringRes int back) {
        mHolder.setBack(back);
    }

    public void setBack(CharSequence back) {
        mHolder.setBack(back);
    }

    public void setBackDrawable(Drawable drawable) {
        mHolder.setBackDrawable(drawable);
    }

    public FTextView getBack() {
        return mHolder.getBack();
    }

    public void setLeft(@StringRes int left) {
        mHolder.setLeft(left);
    }

    public void setLeft(CharSequence left) {
        mHolder.setLeft(left);
    }

    public void setLeftDrawable(Drawable drawable) {
        mHolder.setLeftDrawable(drawable);
    }

    public FTextView getLeft() {
        return mHolder.getLeft();
    }

    public void setRightA(@StringRes int rightA) {
        mHolder.setRightA(rightA);
    }

    public void setRightA(CharSequence rightA) {
        mHolder.setRightA(rightA);
    }

    public void setRightADrawable(Drawable drawable) {
        mHolder.setRightADrawable(drawable);
    }

    public FTextView getRightA() {
        return mHolder.getRightA();
    }

    public void setRightB(@StringRes int rightB) {
        mHolder.setRightB(rightB);
    }

    public void setRightB(CharSequence rightB) {
        mHolder.setRightB(rightB);
    }

    public void setRightBDrawable(Drawable drawable) {
        mHolder.setRightBDrawable(drawable);
    }

    public FTextView getRightB() {
        return mHolder.getRightB();
    }

    public void setRightC(@StringRes int rightC) {
        mHolder.setRightC(rightC);
    }

    public void setRightC(CharSequence rightC) {
        mHolder.setRightC(rightC);
    }

    public void setRightCDrawable(Drawable drawable) {
        mHolder.setRightCDrawable(drawable);
    }

    public FTextView getRightC() {
        return mHolder.getRightC();
    }

    public V getAdapterView() {
        return mHolder.getAdapterView();
    }

    public PullBase getPullView() {
        return mHolder.getPullView();
    }

    public FBaseAdapter<H, D> getAdapter() {
        return mHolder.getAdapter();
    }

    public void onTitleClick(View v) {
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    public void onLeftClick(View view) {
    }

    /**
     * Defaults describe a list with one row type, numbered 0; subclasses with more row types
     * override both methods together.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public void onRightItemClick(View view, int position) {
    }

    /**
     * Returns null by default, so a subclass that uses the holder's adapter must override it to
     * create row holders.
     */
    public H onMakeViewHolder(ViewGroup parent, int position, int type) {
        return null;
    }

    public void onBindItemView(H holder, int position, D t, int type) {
    }

    public void hideStateBar() {
        ViewUtils.get().hideStateBar(this);
    }

    public void showStateBar() {
        ViewUtils.get().showStateBar(this);
    }

    public void setOrientation(int requestedOrientation) {
        Helper.get().setOrientation(this, requestedOrientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both values come from the display rotation at the time of the change, not from
        // newConfig.
        boolean landScape = isLandscape();
        int orientation = getCurrentOrientation();
        onOrientationChanged(orientation, landScape);
    }

    public void onOrientationChanged(int orientation, boolean landscape) {
    }

    public int getCurrentOrientation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * True only for ROTATION_90 or ROTATION_270, i.e. a quarter turn from the display's natural
     * rotation.
     */
    public boolean isLandscape() {
        int o = getCurrentOrientation();
        return o == Surface.ROTATION_90 || o == Surface.ROTATION_270;
    }

    public void useStatusPlaceholder() {
        // Drawing under the system bars, after which the optional status and navigation
        // placeholder views are sized to the bar heights so content is pushed clear of them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        View statusView = findViewById(com.mivovel.R.id.status); // 状态栏的占位View
        View navigationView = findViewById(com.mivovel.R.id.navigation); // NavigationBar栏的占位View
        // Uses the status view's parent, or the navigation view's parent when there is no status
        // view. Both placeholders are assumed to share this parent, because the parent's type
        // picks the LayoutParams class for both.
        View statusParent = statusView != null ? (View) statusView.getParent()
                : navigationView != null ? (View) navigationView.getParent() : null; // 父类对于使用Margin的影响
        int statusHeight = ViewUtils.get().getStateBarHeight(); // 状态栏的高度
        int navigationHeight = ViewUtils.get().getNavigationHeight(); // NavigationBar的高度
        ViewGroup.LayoutParams statusParams, navigationParams;
        // AppBarLayout extends LinearLayout, so it is excluded here so that it reaches its own
        // branch below; the order of the instanceof checks matters.
        if (statusParent instanceof LinearLayout && !(statusParent instanceof AppBarLayout)) { // LinearLayout
            statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            navigationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationHeight);
        } else if (statusParent instanceof RelativeLayout) { // RelativeLayout
            statusParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            navigationParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationHeight);
        } else if (statusParent instanceof FrameLayout) { // FrameLayout
            statusParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            navigationParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationHeight);
        } else if (statusParent instanceof AppBarLayout) { // AppBarLayout
            statusParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            navigationParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationHeight);
        } else if (statusParent instanceof CoordinatorLayout) { // CoordinatorLayout
            statusParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            navigationParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationHeight);
        } else { // 其他
            statusParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            navigationParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationHeight);
        }
        // Each placeholder is only resized when present. The navigation one is also skipped when
        // the device reports no navigation bar, so it keeps its layout height.
        if (statusView != null) statusView.setLayoutParams(statusParams);
        if (navigationView != null && ViewUtils.get().hasNavigationBar())
            navigationView.setLayoutParams(navigationParams);
    }

    protected InteractionDialog tips(String message) {
        return tips(null, message);
    }

    protected InteractionDialog tips(String title, String message) {
        return tips(title, message, new InteractionDialog(this));
    }

    /**
     * Fills in title and message and makes the dialog ignore outside touches, but does not show
     * it. A null title falls back to the tips string resource.
     */
    protected InteractionDialog tips(String title, String message, InteractionDialog dialog) {
        dialog.setTitle(title == null ? getString(com.mivovel.R.string.tips) : title);
        dialog.setMessageText(message);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Deprecated
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
    }

    @Deprecated
    public void sendBroadcast(Intent intent, String receiverPermission) {
        super.sendBroadcast(intent, receiverPermission);
    }

    /**
     * These methods route through mHandler, whose incoming messages reach onHandlerMessage below;
     * removeMessage cancels pending ones with the given what.
     */
    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendMessage(int what, long delay) {
        mHandler.sendEmptyMessageDelayed(what, delay);
    }

    public void sendMessage(Message msg, long delay) {
        mHandler.sendMessageDelayed(msg, delay);
    }

    public void removeMessage(int what) {
        mHandler.removeMessages(what);
    }

    @Override
    public void postRunnable(Runnable r) {
        mHandler.post(r);
    }

    @Override
    public void postRunnable(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    /**
     * Hook for messages sent through mHandler; empty by default.
     */
    public void onHandlerMessage(int i, Bundle bundle, int arg1, int arg2, Object o, Message msg) {
    }

    public void openBroadcastReceiver() {
        // Registration goes through ReceiverManager, and onDestroy always unregisters, so a
        // subclass only needs this call to start receiving onBroadcastMessage.
        ReceiverManager.get().registerReceiver(this);
    }

    public void setBroadcastSubjoinTag(String tag) {
        mBroadcastTag = tag;
        if (mBroadcastTag == null)
            mBroadcastTag = "";
    }

    public String getBroadcastSubjoinTag() {
        return mBroadcastTag;
    }

    @Override
    public void sendBroadcastMessage(String action) {
        // Sends a fresh Intent with no extras under the given action.
        sendBroadcastMessage(new Intent(), action);
    }

    @Override
    public void sendBroadcastMessage(Intent intent, String action) {
        ReceiverManager.get().sendBroadcastMessage(this, intent, action);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void openCameraWithCrop(int outputW, int outputH, String tag) {
        // Camera entry points go through the PermissionsDispatcher helper for this class, which
        // calls the matching @NeedsPermission method once CAMERA is granted.
        FCptActivityPermissionsDispatcher.openCameraWithCropPermissionWithPermissionCheck(this, outputW, outputH, tag);
    }

    @Override
    public void openCamera(String tag) {
        FCptActivityPermissionsDispatcher.openCameraPermissionWithPermissionCheck(this, tag);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCameraPermission(String tag) {
        Helper.get().openCamera(this, mSelectImage, tag);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCameraWithCropPermission(int outputW, int outputH, String tag) {
        Helper.get().openCameraWithCrop(this, mSelectImage, outputW, outputH, tag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permission helper so a pending camera call runs after the
        // user grants access.
        FCptActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void openGallery(String tag) {
        // Gallery picking calls Helper directly, with no runtime permission check in this class.
        Helper.get().openGallery(this, mSelectImage, tag);
    }

    @Override
    public void openGalleryWithCrop(int outputW, int outputH, String tag) {
        Helper.get().openGalleryWithCrop(this, mSelectImage, outputW, outputH, tag);
    }

    @Override
    public void openPictureCrop(Uri source, int outputW, int outputH, String outPath, String tag) {
        Helper.get().openPictureCrop(this, mSelectImage, source, outputW, outputH, outPath, tag);
    }

    @Override
    public void onPictureSelected(String outPath, String tag) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets Helper finish camera, gallery or crop flows with the same mSelectImage used to
        // start them; results are then reported through onPictureSelected.
        Helper.get().onActivityResult(this, mSelectImage, requestCode, resultCode, data);
    }

    public void animationIn(int resAnimIn) {
        animation(resAnimIn, 0);
    }

    public void animationOut(int resAnimOut) {
        animation(0, resAnimOut);
    }

    /**
     * Maps an AnimType to transition resources and must be called right after startActivity or
     * finish. ACT_HORIZONTAL_SIDE sets both enter and exit, while ACT_SCALE_FADE_IN animates only
     * one side and passes 0 (no animation) for the other.
     */
    public void animation(AnimType animation, boolean in) {
        switch (animation) {
            case ACT_HORIZONTAL_SIDE: {
                if (in)
                    animation(R.anim.act_side_next_enter, R.anim.act_side_next_exit);
                else
                    animation(R.anim.act_side_pre_enter, R.anim.act_side_pre_exit);
            }
            break;

            case ACT_SCALE_FADE_IN: {
                if (in) animationIn(R.anim.act_img_in);
                else animationOut(R.anim.act_img_out);
            }
            break;
        }
    }

    /**
     * Thin wrapper over overridePendingTransition; a 0 resource leaves that side without an
     * animation.
     */
    public void animation(int resAnimIn, int resAnimOut) {
        overridePendingTransition(resAnimIn, resAnimOut);
    }

    /**
     * 删除网络请求
     *
     * @param showHint 是否显示请求过程框
     */
    private synchronized void removeHttp(boolean showHint) {
        // Removes only the first entry of the requested kind, null for silent and non-null for
        // dialog-showing, so each completed request takes away exactly one matching entry.
        for (int i = 0; i < ACTIVATE_HTTP.size(); i++) {
            if ((ACTIVATE_HTTP.get(i) == null && !showHint)
                    || (ACTIVATE_HTTP.get(i) != null && showHint)) {
                ACTIVATE_HTTP.remove(i);
                break;
            }
        }
    }

    protected abstract void onViewCreated(Bundle bundle);

    /**
     * 是否启用滑动返回功能
     *
     * @param isSlideBack 值为TRUE，启用滑动，反之，则为禁用。
     */
    public void setSlideBack(boolean isSlideBack) {
        // Turning this on makes dispatchTouchEvent watch for a rightward swipe that calls
        // onBackPressed.
        this.isSlideBack = isSlideBack;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isSlideBack) return super.dispatchTouchEvent(event);
        // Every event in the gesture is added to the tracker, so velocity at ACTION_UP reflects
        // the whole swipe.
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                xDown = event.getRawX();
                yDown = event.getRawY();
            }
            break;

            case MotionEvent.ACTION_UP: {
                xMove = event.getRawX();
                yMove = event.getRawY();

                // Distances use raw screen coordinates, so they are independent of which view got
                // the touch.
                int distanceX = (int) (xMove - xDown);
                int distanceY = (int) (yMove - yDown);
                // Both speeds are absolute values in pixels per second.
                int xSpeed = getXScrollVelocity();
                int ySpeed = getYScrollVelocity();

                // Back triggers only for a rightward swipe. For example, on a 1080x1920 screen,
                // down at x=100 and up at x=400 with a 50 px vertical drift gives 300 > 108 and
                // |50| < 153. It then also needs an x speed above 1100 and a y speed below 2000. A
                // leftward swipe has negative distanceX and never passes.
                if (distanceX > XDISTANCE_MIN && distanceY < YDISTANCE_MIN && distanceY > -YDISTANCE_MIN && xSpeed > XSPEED_MIN && ySpeed < YSPEED_MIN) {
                    onBackPressed();
                    return true;
                }

                // Only reached when the gesture did not trigger back.
                recycleVelocityTracker();
            }
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setOnCustomListener(FUINetwork.OnCustomProgressListener listener) {
        // Pass null to go back to the built-in loading dialog.
        mOnCustomListener = listener;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The loading dialog is dismissed if showing, even while requests that want it are still
     * running.
     */
    protected void onDestroy() {
        // Unregisters even if openBroadcastReceiver was never called.
        ReceiverManager.get().unregisterReceiver(this);
        if (isNetLoadingDialogShowing()) mNetLoadingDialog.dismiss();
        mToast.cancel();
        super.onDestroy();
    }

    private void createVelocityTracker(MotionEvent event) {
        // Reuses the existing tracker across events of one gesture and obtains a new one only
        // after recycling.
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private int getXScrollVelocity() {
        // 1000 ms units give pixels per second, the scale XSPEED_MIN and YSPEED_MIN are written
        // in.
        mVelocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) mVelocityTracker.getXVelocity());
    }

    private int getYScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) mVelocityTracker.getYVelocity());
    }

    /**
     * 显示加载框
     */
    @Deprecated
    public void showNetLoadingDialog() {
        // Skips show when already visible, so several dialog-showing requests starting together
        // open it only once.
        if (!isNetLoadingDialogShowing()) {
            mNetLoadingDialog.show();
        }
    }

    /**
     * 隐藏加载框
     */
    @Deprecated
    public void hideNetLoadingDialog() {
        // Stays up while any dialog-showing request is still in ACTIVATE_HTTP, so a caller cannot
        // hide it in the middle of such a request.
        if (isNetLoadingDialogShowing() && !isHttpActivateShowHint()) { // 当前网络没有有需要显示正在加载对话框的连接
            mNetLoadingDialog.dismiss();
        }
    }

}
