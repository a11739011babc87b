/*
 * Abstract base activity that gives every screen a toast, a network loading dialog, a message
 * handler, title-bar and list helpers, broadcast tagging, camera and gallery picking, and an
 * optional swipe-right-to-go-back gesture. On creation it reads a broadcast tag from the launching
 * intent, runs the onCreatePre hook, injects views, builds its helpers, and only then calls the
 * subclass's onViewCreated. Title, adapter, picture and broadcast calls are forwarded to a
 * ViewHolder, Helper or ReceiverManager. HTTP requests are tracked in a shared list in which a
 * null entry marks a silent request and a non-null entry marks one that shows a hint. The progress
 * indicator is hidden only once no hinted entry remains.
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
import android.support.v4.app.FragmentActivity;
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
 * PermissionsDispatcher generates FActivityPermissionsDispatcher from this annotation, and the
 * camera methods below go through that class.
 */
@RuntimePermissions
public abstract class FActivity<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> extends FragmentActivity implements FUIEnhance<V, H, D> {

    /**
     * Holds one entry per running request, added by the request's started runnable: an empty
     * string for a hinted request and null for a silent one. isHttpActivate uses the size of the
     * list, and isHttpActivateShowHint checks whether any entry is non-null.
     */
    private final ArrayList<Object> ACTIVATE_HTTP = new ArrayList<>();
    /**
     * Built in init over the decor view, so every title, adapter and list accessor that delegates
     * to it works only after onCreate has reached init.
     */
    private ViewHolder<V, H, D> mHolder;
    private Toast mToast;
    private RotateMessageDialog mNetLoadingDialog;
    private HandlerMessage mHandler;
    private SelectImage mSelectImage;
    private String mBroadcastTag;
    private FUINetwork.OnCustomProgressListener mOnCustomListener;
    private boolean isSlideBack;
    /**
     * The down coordinates are set on ACTION_DOWN and the move coordinates on ACTION_UP, so their
     * difference is the whole swipe, not a per-move step.
     */
    private float xDown, xMove;
    private float yDown, yMove;
    private VelocityTracker mVelocityTracker;
    /**
     * Speed thresholds are in pixels per second, because the velocity helpers call
     * computeCurrentVelocity(1000).
     */
    private static final int XSPEED_MIN = 1100;
    private static final int YSPEED_MIN = 2000;
    /**
     * These distance thresholds are static and are recomputed from the screen size in each init,
     * so all instances share them, and they stay zero until the first activity is created.
     */
    private static int XDISTANCE_MIN = 0;
    private static int YDISTANCE_MIN = 0;

    @Deprecated
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the extra is absent, and setBroadcastSubjoinTag turns
        // that into an empty string, so startActivity can call equals on the tag safely.
        setBroadcastSubjoinTag(getIntent().getStringExtra("broadcast_tag"));
        // The hook runs after the tag is set but before injection and init, so the toast, dialog,
        // handler and holder do not exist yet inside it.
        onCreatePre(savedInstanceState);
        ViewInject.inject(this);
        // init follows injection so the ViewHolder wraps the injected decor view, and
        // onViewCreated comes last so subclasses find every helper ready.
        init();
        onViewCreated(savedInstanceState);
    }

    private void init() {
        mToast = new Toast(this);
        mNetLoadingDialog = new RotateMessageDialog(this);
        // With back and outside-touch cancelling both off, the dialog stays up until
        // hideNetLoadingDialog or onDestroy dismisses it.
        mNetLoadingDialog.setBackble(false);
        mNetLoadingDialog.setCanceledOnTouchOutside(false);
        mNetLoadingDialog.setMessage(getString(R.string.loading_network));

        mHandler = new HandlerMessage(this);
        mSelectImage = new SelectImage();

        mHolder = new ViewHolder<V, H, D>(this, getWindow().getDecorView());

        // Ten percent of the screen width, for example (int)(1080 * 0.1f) = 108 pixels of
        // horizontal swipe.
        XDISTANCE_MIN = (int) (FContext.get().getScreenWidth() * 0.1f);
        // Eight percent of the height, for example 1920 * 0.08 = 153.6, which truncates to 153
        // pixels of allowed vertical drift in either direction.
        YDISTANCE_MIN = (int) (FContext.get().getScreenHeight() * 0.08);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public FUIEnhance getEnhance() {
        return this;
    }

    /**
     * Called from {@link #onCreate} before the views are injected
     */
    protected void onCreatePre(Bundle savedInstanceState) {
    }

    @Override
    public void onViewComplete() {
    }

    @Override
    public void startActivity(Intent intent) {
        // The tag must already be non-null, so this override may only run after onCreate has set
        // it; an empty tag means nothing is added to the intent.
        if (!mBroadcastTag.equals("")) {
            intent.putExtra("broadcast_tag", mBroadcastTag);
        }
        super.startActivity(intent);
    }

    /**
     * Hint
     *
     * @param msg 信息
     */
    @Override
    public void showToast(String msg) {
        // Every short overload ends in the Drawable overload; by default it uses duration 0, top
        // gravity and the default info icon.
        showToast(msg, 0);
    }

    /**
     * Hint
     *
     * @param msg      信息
     * @param duration 显示时长
     */
    @Override
    public void showToast(String msg, int duration) {
        showToast(msg, Gravity.TOP, duration);
    }

    /**
     * Hint
     *
     * @param msg      信息
     * @param gravity  位置
     * @param duration 显示时长
     */
    @Override
    public void showToast(String msg, int gravity, int duration) {
        showToast(msg, gravity, R.drawable.ic_toast_default_info, duration);
    }

    @Override
    public void showToast(String msg, int gravity, @DrawableRes int resId, int duration) {
        showToast(msg, gravity, getResources().getDrawable(resId), duration);
    }

    @Override
    public void showToast(String msg, int gravity, Drawable drawable, int duration) {
        mToast.setGravity(gravity);
        mToast.setImage(drawable, 3);
        mToast.setDuration(duration);
        mToast.setMessage(msg);
        mToast.show();
    }

    public boolean isNetLoadingDialogShowing() {
        return mNetLoadingDialog.isShowing();
    }

    @Override
    public Toast getToast() {
        return mToast;
    }

    @Override
    public <T> Call request(final HttpParams params, HttpUtils.OnHttpListener<T> l) {
        // The started runnable shows progress for a hinted request before registering it, using
        // the custom listener when one is set and otherwise the built-in dialog with the request's
        // own hint text.
        l.started(new Runnable() {
            @Override
            public void run() {
                // The entry's kind is encoded only by null versus non-null; the empty string
                // itself carries no meaning.
                String h = params.isShowHint() ? "" : null;
                if (params.isShowHint()) {
                    if (mOnCustomListener != null) {
                        mOnCustomListener.onHttpCustomProgress(params, true);
                    } else {
                        mNetLoadingDialog.setMessage(params.getRequestHint());
                        showNetLoadingDialog();
                    }
                }
                // The entry is registered whether or not the request is hinted, so isHttpActivate
                // also counts silent requests.
                ACTIVATE_HTTP.add(h);
            }
        });
        // For example, if hinted requests A and B run together and A completes, B's entry remains,
        // so isHttpActivateShowHint is still true and the progress stays up; when B completes,
        // nothing hinted is left and the progress is hidden.
        l.complete(new Runnable() {
            @Override
            public void run() {
                // The flag passed here matches the request's own kind, so each request removes an
                // entry of its own kind.
                removeHttp(params.isShowHint());
                if (params.isShowHint() && !isHttpActivateShowHint()) {
                    if (mOnCustomListener != null) {
                        mOnCustomListener.onHttpCustomProgress(params, false);
                    } else {
                        if (isNetLoadingDialogShowing()) {
                            hideNetLoadingDialog();
                        }
                    }
                }
            }
        });
        // The listener carrying both runnables is handed to HttpUtils, and the Call it returns is
        // passed back to the caller.
        return HttpUtils.get().request(params, l);
    }

    protected InteractionDialog tips(String msg) {
        return tips(null, msg);
    }

    protected InteractionDialog tips(String title, String msg) {
        return tips(title, msg, new InteractionDialog(this));
    }

    /**
     * A null title falls back to the tips string. This method does not show the dialog; the caller
     * must do that.
     */
    protected InteractionDialog tips(String title, String msg, InteractionDialog dialog) {
        dialog.setTitle(title == null ? getString(R.string.tips) : title);
        dialog.setMessageText(msg);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public boolean isHttpActivate() {
        return ACTIVATE_HTTP.size() > 0;
    }

    @Override
    public boolean isHttpActivateShowHint() {
        boolean isHttpActivate = false;
        // Returns true at the first non-null entry, which is the first hinted request still
        // running.
        for (int i = 0; i < ACTIVATE_HTTP.size(); i++) {
            if (ACTIVATE_HTTP.get(i) != null) {
                isHttpActivate = true;
                break;
            }
        }
        return isHttpActivate;
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The platform title is set first, then the same text is copied into the holder's custom
        // title view.
        super.setTitle(title);
        mHolder.setTitle(title);
    }

    @Override
    public FTextView getTitleView() {
        return mHolder.getTitleView();
    }

    @Override
    public View getTitleLayout() {
        return mHolder.getTitleLayout();
    }

    @Override
    public void setTitleBackground(Drawable drawable) {
        mHolder.setTitleBackground(drawable);
    }

    @Override
    public void setTitleBackground(int resId) {
        mHolder.setTitleBackground(resId);
    }

    @Override
    public void setTitleDrawable(Drawable drawable) {
        mHolder.setTitleDrawable(drawable);
    }

    @Override
    public void setBack(@StringRes int resId) {
        mHolder.setBack(resId);
    }

    @Override
    public void setBack(CharSequence title) {
        mHolder.setBack(title);
    }

    @Override
    public void setBackDrawable(Drawable drawable) {
        mHolder.setBackDrawable(drawable);
    }

    @Override
    public FTextView getBack() {
        return mHolder.getBack();
    }

    @Override
    public void setLeft(@StringRes int resId) {
        mHolder.setLeft(resId);
    }

    @Override
    public void setLeft(CharSequence title) {
        mHolder.setLeft(title);
    }

    @Override
    public void setLeftDrawable(Drawable drawable) {
        mHolder.setLeftDrawable(drawable);
    }

    @Override
    public FTextView getLeft() {
        return mHolder.getLeft();
    }

    @Override
    public void setRightA(@StringRes int resId) {
        mHolder.setRightA(resId);
    }

    @Override
    public void setRightA(CharSequence title) {
        mHolder.setRightA(title);
    }

    @Override
    public FTextView getRightA() {
        return mHolder.getRightA();
    }

    @Override
    public void setRightADrawable(Drawable drawable) {
        mHolder.setRightADrawable(drawable);
    }

    @Override
    public void setRightB(@StringRes int resId) {
        mHolder.setRightB(resId);
    }

    @Override
    public void setRightB(CharSequence title) {
        mHolder.setRightB(title);
    }

    @Override
    public void setRightBDrawable(Drawable drawable) {
        mHolder.setRightBDrawable(drawable);
    }

    @Override
    public FTextView getRightB() {
        return mHolder.getRightB();
    }

    @Override
    public void setRightC(@StringRes int resId) {
        mHolder.setRightC(resId);
    }

    @Override
    public void setRightC(CharSequence title) {
        mHolder.setRightC(title);
    }

    @Override
    public void setRightCDrawable(Drawable drawable) {
        mHolder.setRightCDrawable(drawable);
    }

    @Override
    public FTextView getRightC() {
        return mHolder.getRightC();
    }

    @Override
    public V getAdapterView() {
        return mHolder.getAdapterView();
    }

    @Override
    public PullBase getPullView() {
        return mHolder.getPullView();
    }

    @Override
    public FBaseAdapter<H, D> getAdapter() {
        return mHolder.getAdapter();
    }

    @Override
    public void onTitleClick(View v) {
    }

    @Override
    public void onBackClick(View v) {
        // The title-bar back button therefore behaves exactly like the system back key, including
        // the onBackPressed override below.
        onBackPressed();
    }

    @Override
    public void onLeftClick(View v) {
    }

    /**
     * The defaults describe a list with a single view type, 0; subclasses with mixed rows override
     * both methods together.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onRightItemClick(View v, int position) {
    }

    @Override
    public void hideStateBar() {
        ViewUtils.get().hideStateBar(this);
    }

    @Override
    public void showStateBar() {
        ViewUtils.get().showStateBar(this);
    }

    @Override
    public void setOrientation(int orientation) {
        Helper.get().setOrientation(this, orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read after super has applied the new configuration, then passed to the
        // onOrientationChanged hook.
        boolean isLandscape = isLandscape();
        int orientation = getCurrentOrientation();
        onOrientationChanged(orientation, isLandscape);
    }

    @Override
    public void onOrientationChanged(int orientation, boolean isLandscape) {
    }

    @Override
    public int getCurrentOrientation() {
        // Returns a Surface.ROTATION_* value for the display, not a Configuration orientation
        // constant.
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public boolean isLandscape() {
        int o = getCurrentOrientation();
        // Only the 90 and 270 degree rotations count as landscape.
        return o == Surface.ROTATION_90 || o == Surface.ROTATION_270;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    @Override
    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    @Override
    public void useStatusPlaceholder() {
        // These flags let the content draw under the system bars; the optional status and
        // navigation placeholder views are then sized to the bar heights so content is not hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        View status = findViewById(R.id.status);
        View navigation = findViewById(R.id.navigation);
        if (status != null || navigation != null) {
            // The parent is taken from whichever placeholder exists, and the status view is
            // preferred. Both placeholders get params of that parent's type, so they are assumed
            // to share one parent.
            View parent = (View) (status == null ? navigation.getParent() : status.getParent());
            ViewGroup.LayoutParams status_params;
            ViewGroup.LayoutParams navigation_params;
            int status_h = ViewUtils.get().getStateBarHeight();
            int navigation_h = ViewUtils.get().getNavigationHeight();
            // AppBarLayout extends LinearLayout, so it is excluded here to reach its own branch
            // and get AppBarLayout.LayoutParams.
            if (parent instanceof LinearLayout && !(parent instanceof AppBarLayout)) {
                status_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, status_h);
                navigation_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigation_h);
            } else if (parent instanceof RelativeLayout) {
                status_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, status_h);
                navigation_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigation_h);
            } else if (parent instanceof FrameLayout) {
                status_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, status_h);
                navigation_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigation_h);
            } else if (parent instanceof AppBarLayout) {
                status_params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, status_h);
                navigation_params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigation_h);
            } else if (parent instanceof CoordinatorLayout) {
                status_params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, status_h);
                navigation_params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigation_h);
            } else {
                // Any other parent gets plain ViewGroup params, with width matching the parent and
                // height set to the bar height.
                status_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, status_h);
                navigation_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigation_h);
            }
            if (status != null)
                status.setLayoutParams(status_params);
            // The navigation placeholder is resized only when the device reports a navigation bar;
            // otherwise it keeps its layout height.
            if (navigation != null && ViewUtils.get().hasNavigationBar())
                navigation.setLayoutParams(navigation_params);
        }
    }

    @Override
    public void sendMessage(int what, long delayMillis) {
        // The delayed-send, remove and post variants go straight to HandlerMessage; removeMessage
        // drops every pending message with that what value.
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    @Override
    public void sendMessage(Message msg, long delayMillis) {
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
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

    @Override
    public void onHandlerMessage(int tag, Bundle b, int argi, int argii, Object argo, Message msg) {
    }

    @Override
    public void openBroadcastReceiver() {
        // onDestroy unregisters through the same manager, so registration lasts for the activity's
        // lifetime.
        ReceiverManager.get().registerReceiver(this);
    }

    @Override
    public void setBroadcastSubjoinTag(String tag) {
        mBroadcastTag = tag;
        // Null is normalised to an empty string, which startActivity treats as "no tag".
        if (mBroadcastTag == null) {
            mBroadcastTag = "";
        }
    }

    @Override
    public String getBroadcastSubjoinTag() {
        return mBroadcastTag;
    }

    @Deprecated
    @Override
    public void sendBroadcast(Intent intent) {
        // Both deprecated overloads only call super; tagged messaging goes through
        // sendBroadcastMessage and ReceiverManager instead.
        super.sendBroadcast(intent);
    }

    @Deprecated
    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        super.sendBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendBroadcastMessage(String filter) {
        // A null intent is passed, so ReceiverManager receives only the filter.
        sendBroadcastMessage(null, filter);
    }

    @Override
    public void sendBroadcastMessage(Intent intent, String filter) {
        ReceiverManager.get().sendBroadcastMessage(this, intent, filter);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String filter) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void openCamera(String tag) {
        // The generated dispatcher checks the CAMERA permission and calls openCameraPermission
        // with the same tag once it is granted.
        FActivityPermissionsDispatcher.openCameraPermissionWithPermissionCheck(this, tag);
    }

    @Override
    public void openCameraWithCrop(int outputW, int outputH, String tag) {
        FActivityPermissionsDispatcher.openCameraWithCropPermissionWithPermissionCheck(this, outputW, outputH, tag);
    }

    /**
     * Methods annotated with NeedsPermission must not be private, because the generated dispatcher
     * calls them; both camera methods hand mSelectImage to Helper.
     */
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
        // The results are forwarded to the dispatcher so a camera call that was waiting on the
        // permission prompt can continue.
        FActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void openGallery(String tag) {
        // The gallery paths call Helper directly, without any permission check here.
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
        // super runs first, then Helper gets the same mSelectImage instance that the open calls
        // used, so the picking state carries across the round trip.
        Helper.get().onActivityResult(this, mSelectImage, requestCode, resultCode, data);
    }

    public void animationIn(int resAnimIn) {
        // Passing 0 for the other resource means that side of the transition has no animation.
        animation(resAnimIn, 0);
    }

    public void animationOut(int resAnimOut) {
        animation(0, resAnimOut);
    }

    public void animation(AnimType animationType, boolean isInAnim) {
        // No default branch exists, so AnimType values other than these two do nothing.
        switch (animationType) {
            case ACT_HORIZONTAL_SIDE:
                if (isInAnim) {
                    animation(R.anim.act_side_next_enter, R.anim.act_side_next_exit);
                } else {
                    animation(R.anim.act_side_pre_enter, R.anim.act_side_pre_exit);
                }
                break;
            case ACT_SCALE_FADE_IN:
                if (isInAnim) {
                    animationIn(R.anim.act_img_in);
                } else {
                    animationOut(R.anim.act_img_out);
                }
                break;
        }
    }

    public void animation(int resAnimIn, int resAnimOut) {
        // overridePendingTransition takes effect only when called right after startActivity or
        // finish.
        overridePendingTransition(resAnimIn, resAnimOut);
    }

    protected abstract void onViewCreated(Bundle state);

    /**
     * Removes only the first entry whose kind matches. For example, with [null, ""],
     * removeHttp(true) removes index 1 and leaves [null]; if no entry matches, the list is
     * unchanged.
     */
    private synchronized void removeHttp(boolean isShowHint) {
        for (int i = 0; i < ACTIVATE_HTTP.size(); i++) {
            if ((ACTIVATE_HTTP.get(i) == null && !isShowHint) || (ACTIVATE_HTTP.get(i) != null && isShowHint)) {
                ACTIVATE_HTTP.remove(i);
                break;
            }
        }
    }

    @Override
    public H onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Returns null by default; subclasses that use the adapter must override it to create
        // holders.
        return null;
    }

    @Override
    public void onBindItemView(H holder, int position, D item, int viewType) {
    }

    public void setSlideBack(boolean slideBack) {
        isSlideBack = slideBack;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isTouch;
        // When slide-back is off, events pass straight to the normal dispatch.
        if (!isSlideBack) {
            isTouch = super.dispatchTouchEvent(event);
        } else {
            // While slide-back is on, every event is fed to the tracker, so the velocity covers
            // the whole gesture from down to up.
            createVelocityTracker(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://手指按下屏幕

                    xDown = event.getRawX();
                    yDown = event.getRawY();

                    break;

                case MotionEvent.ACTION_UP://手指离开屏幕
                    xMove = event.getRawX();
                    yMove = event.getRawY();

                    // For example, on a 1080x1920 screen a down at x=100 and an up at x=400 gives
                    // distanceX 300, which is above 108. With vertical drift inside plus or minus
                    // 153, x speed over 1100 and y speed under 2000, the gesture counts as back.
                    int distanceX = (int) (xMove - xDown);
                    int distanceY = (int) (yMove - yDown);//滑动距离
                    int xSpeed = getXScrollVelocity();//滑动速度
                    int ySpeed = getYScrollVelocity();//滑动速度

                    // Only a rightward swipe passes, because distanceX must be positive, even
                    // though the x speed is an absolute value.
                    if (distanceX > XDISTANCE_MIN && distanceY < YDISTANCE_MIN && distanceY > -YDISTANCE_MIN && xSpeed > XSPEED_MIN && ySpeed < YSPEED_MIN) {
                        onBackPressed();
                        // The up event is consumed here and never dispatched to the views.
                        return true;
                    }
                    // After a gesture that is not a back swipe, the tracker is released, and the
                    // next event obtains a fresh one.
                    recycleVelocityTracker();
                    break;
                default:
                    break;
            }
            isTouch = false;
            // An IndexOutOfBoundsException from the normal dispatch is swallowed, and the event is
            // then reported as unhandled.
            try {
                isTouch = super.dispatchTouchEvent(event);
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return isTouch;
    }

    @Override
    public void setOnCustomListener(FUINetwork.OnCustomProgressListener l) {
        mOnCustomListener = l;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // This undoes openBroadcastReceiver; afterwards the loading dialog and toast are cleared
        // so neither outlives the activity.
        ReceiverManager.get().unregisterReceiver(this);
        // The dialog is dismissed here even while hinted requests are pending, so its window
        // does not outlive the activity.
        if (isNetLoadingDialogShowing())
            mNetLoadingDialog.dismiss();
        mToast.cancel();
        super.onDestroy();
    }

    /**
     * 创建VelocityTracker对象，并将触摸界面的滑动事件数据同步
     *
     * @param event
     */
    private void createVelocityTracker(MotionEvent event) {
        // The tracker is obtained lazily, so it exists only between the first slide-back event and
        // the next recycle.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象
     */
    private void recycleVelocityTracker() {
        // Requires a live tracker; it is called only on the up path, after createVelocityTracker
        // has run for that event.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取X方向的滑动速度（绝对值）
     *
     * @return X方向的滑动速度
     */
    private int getXScrollVelocity() {
        // The 1000 unit gives pixels per second, and the absolute value drops direction.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    /**
     * 获取Y方向的滑动速度（绝对值）
     *
     * @return Y方向的滑动速度
     */
    private int getYScrollVelocity() {
        // Same units as the x velocity; the absolute value makes upward and downward flicks
        // compare equally against YSPEED_MIN.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getYVelocity();
        return Math.abs(velocity);
    }

    @Deprecated
    public void showNetLoadingDialog() {
        // The guard prevents calling show on a dialog that is already visible.
        if (!isNetLoadingDialogShowing())
            mNetLoadingDialog.show();
    }

    @Deprecated
    public void hideNetLoadingDialog() {
        // Even a direct call will not dismiss the dialog while any hinted request is still
        // registered.
        if (isNetLoadingDialogShowing() && !isHttpActivateShowHint())
            mNetLoadingDialog.dismiss();
    }
}
