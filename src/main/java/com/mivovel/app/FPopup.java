/*
 * A popup window that implements FUIEnhance by passing work to three places. Toast, orientation,
 * status bar and picture calls go to the hosting context when it implements FUIEnhance. Title,
 * back, left, right and adapter calls go to a ViewHolder built over the content view. Message and
 * runnable calls go to its own handler. The holder and broadcast tag are created in onCreate,
 * which the two overridden show methods call after showing. HTTP requests go through HttpUtils,
 * and a shared list of running requests decides when the loading indicator appears and when it is
 * hidden.
 */
package com.mivovel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mivovel.common.interfaces.FUIEnhance;
import com.mivovel.common.interfaces.FUINetwork;
import com.mivovel.net.HttpParams;
import com.mivovel.net.HttpUtils;
import okhttp3.Call;
import com.mivovel.ui.adapter.FBaseAdapter;
import com.mivovel.ui.view.pull.base.PullBase;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.toast.Toast;

import java.util.ArrayList;

/**
 * PopupWindow
 * <p>1.{@link ViewHolder} stores the title and adapter views of the content view
 * <p>2.Provides a handler for sending and posting messages
 * <p>3.Provides methods to register the broadcast receiver and send broadcast messages
 * <p>4.Delegates toast, orientation, status bar and picture methods to the hosting {@link FUIEnhance}
 * @param <V> loading layout view
 * @param <H> internal view holder, mainly used for listview and gridview
 * @param <D> view holder corresponding data
 */
public class FPopup<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> extends PopupWindow implements FUIEnhance<V, H, D> {
    /**
     * One entry per running request made through request(): the start runnable adds it and the
     * complete runnable removes one entry of the same kind. An empty list means no request is
     * active.
     */
    private final ArrayList<Object> ACTIVATE_HTTP = new ArrayList<Object>();
    private ViewHolder<V, H, D> mHolder;
    private String mBroadcastTag;
    private Context context;
    private HandlerMessage mHandler;
    /**
     * Stays null unless the context implements FUIEnhance, so every method forwarding to it needs
     * such a context.
     */
    private FUIEnhance enhance;
    /**
     * When set, hint requests report progress here instead of opening or closing the host's
     * loading dialog.
     */
    private FUINetwork.OnCustomProgressListener mOnCustomListener;

    public FPopup(Context context) {
        super(context);
        this.context = context;
        if (context instanceof FUIEnhance) enhance = (FUIEnhance) context;
        // Every send, remove and post method below goes through this one handler, which is built
        // with a reference to this popup.
        this.mHandler = new HandlerMessage(this);
    }

    /**
     * Runs on every show, so each show rebuilds the holder from the current content view and
     * rereads the tag. The context must be an Activity, and a content view must be set before
     * showing.
     */
    protected void onCreate() {
        // A missing extra gives null, which setBroadcastSubjoinTag turns into an empty string.
        setBroadcastSubjoinTag(((Activity) getContext()).getIntent().getStringExtra("broadcast_tag"));
        mHolder = new ViewHolder<>(this, this.getContentView());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The window is shown first, then the holder is built. Title and adapter methods used
        // before the first show find mHolder still null.
        this.onCreate();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        this.onCreate();
    }

    /**
     * Looks up views only inside the content view, not in the hosting activity.
     */
    protected View findViewById(@IdRes int id) {
        return this.getContentView().findViewById(id);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public FUIEnhance getEnhance() {
        return enhance;
    }

    @Override
    public void showToast(@NonNull String msg) {
        enhance.showToast(msg);
    }

    @Override
    public void showToast(@NonNull String msg, int duration) {
        enhance.showToast(msg, duration);
    }

    @Override
    public void showToast(@NonNull String msg, int gravity, int duration) {
        enhance.showToast(msg, gravity, duration);
    }

    @Override
    public void showToast(@NonNull String msg, int gravity, @DrawableRes int resId, int duration) {
        enhance.showToast(msg, gravity, resId, duration);
    }

    @Override
    public void showToast(@NonNull String msg, int gravity, Drawable drawable, int duration) {
        enhance.showToast(msg, gravity, drawable, duration);
    }

    @Override
    public Toast getToast() {
        return enhance.getToast();
    }

    @Override
    public void onViewComplete() {

    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string through FContext's context rather than this popup's context, then
        // uses the CharSequence overload.
        setTitle(FContext.get().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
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
    public void onTitleClick(View v) {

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
    public void onBackClick(View v) {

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
    public void onLeftClick(View v) {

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

    /**
     * The default adapter setup uses one view type, always type 0. A subclass that shows a list
     * overrides these methods and returns a real holder from onMakeViewHolder instead of null.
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
    public H onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Override
    public void onBindItemView(H holder, int position, D adapterData, int viewType) {

    }

    @Override
    public void onRightItemClick(View view, int position) {

    }

    @Override
    public void hideStateBar() {
        enhance.hideStateBar();
    }

    @Override
    public void showStateBar() {
        enhance.showStateBar();
    }

    @Override
    public void setOrientation(int orientation) {
        enhance.setOrientation(orientation);
    }

    @Override
    @Deprecated
    public void onOrientationChanged(int orientation, boolean isLandscape) {

    }

    @Override
    public int getCurrentOrientation() {
        return enhance.getCurrentOrientation();
    }

    @Override
    public boolean isLandscape() {
        return enhance.isLandscape();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void sendMessage(int what) {
        // An empty message carrying only the what code. Its delayed form and removeMessage below
        // act on the same handler queue.
        mHandler.sendEmptyMessage(what);
    }

    @Override
    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendMessage(int what, long delayMillis) {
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
    public void postRunnable(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void postRunnable(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onHandlerMessage(int what, Bundle data, int arg1, int arg2, Object obj, Message msg) {

    }

    @Override
    public void openBroadcastReceiver() {
        // Registers this popup with the shared ReceiverManager, which receives the broadcasts sent
        // through sendBroadcastMessage.
        ReceiverManager.get().registerReceiver(this);
    }

    @Override
    public void setBroadcastSubjoinTag(String tag) {
        mBroadcastTag = tag;
        // Null becomes an empty string, so after onCreate the getter never returns null.
        if (mBroadcastTag == null) mBroadcastTag = "";
    }

    @Override
    public String getBroadcastSubjoinTag() {
        return mBroadcastTag;
    }

    @Override
    public void sendBroadcastMessage(String action) {
        // Starts from a new empty Intent with no extras, then uses the two-argument form.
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
    public void openCamera(String dst) {
        enhance.openCamera(dst);
    }

    @Override
    public void openCameraWithCrop(int ratioX, int ratioY, String dst) {
        enhance.openCameraWithCrop(ratioX, ratioY, dst);
    }

    @Override
    public void openGallery(String dst) {
        enhance.openGallery(dst);
    }

    @Override
    public void openGalleryWithCrop(int ratioX, int ratioY, String dst) {
        enhance.openGalleryWithCrop(ratioX, ratioY, dst);
    }

    @Override
    public void openPictureCrop(Uri uri, int ratioX, int ratioY, String dst, String path) {
        enhance.openPictureCrop(uri, ratioX, ratioY, dst, path);
    }

    @Override
    public void useStatusPlaceholder() {
        enhance.useStatusPlaceholder();
    }

    @Override
    @Deprecated
    public void onPictureSelected(String src, String path) {

    }

    /**
     * Attaches a start and a completion runnable to the listener, then hands the request to
     * HttpUtils and returns its Call. The indicator is driven only by those two runnables.
     */
    @Override
    public <T> Call request(final HttpParams params, final HttpUtils.OnHttpListener<T> l) {
        // On start, a hint request opens the indicator before its entry is added. The custom
        // listener is used if set, otherwise the host's loading dialog.
        l.started(new Runnable() {
            @Override
            public void run() {
                // non-null entries mark requests that show a progress hint
                String h = params.isShowHint() ? "" : null;
                if (params.isShowHint()) {
                    if (mOnCustomListener != null) mOnCustomListener.onHttpCustomProgress(params, true);
                    else {
                        // A host that is not an FActivity is cast to FCptActivity, so the host
                        // must be one of these two types.
                        if (enhance instanceof FActivity) ((FActivity) enhance).showNetLoadingDialog();
                        else ((FCptActivity) enhance).showNetLoadingDialog();
                    }
                }
                ACTIVATE_HTTP.add(h);
            }
        });
        l.complete(new Runnable() {
            @Override
            public void run() {
                // This removes exactly one entry for the finished request, of the same kind that
                // the request added.
                removeHttp(params.isShowHint());
                // The indicator closes only when no hint request is still running. Example: hint
                // requests A and B give two entries. A finishing leaves one, so the indicator
                // stays; B finishing leaves none, so it closes.
                if (params.isShowHint() && !isHttpActivateShowHint()) {
                    if (mOnCustomListener != null)
                        mOnCustomListener.onHttpCustomProgress(params, false);
                    else if (isNetLoadingDialogShowing()) {
                        if (enhance instanceof FActivity) ((FActivity) enhance).hideNetLoadingDialog();
                        else ((FCptActivity) enhance).hideNetLoadingDialog();
                    }
                }
            }
        });
        return HttpUtils.get().request(params, l);
    }

    /**
     * Removes only the first entry of the matching kind. Every hint entry is the same empty string
     * and every other entry is null, so it does not matter which one is removed. Example: [null,
     * ""] with isShowHint false becomes [""]. If no entry matches, the list is unchanged.
     */
    private synchronized void removeHttp(boolean isShowHint) {
        for (int i = 0; i < ACTIVATE_HTTP.size(); i++)
            if ((ACTIVATE_HTTP.get(i) == null && !isShowHint) || (ACTIVATE_HTTP.get(i) != null && isShowHint)) {
                ACTIVATE_HTTP.remove(i);
                break;
            }
    }

    /**
     * Uses the same choice between FActivity and FCptActivity as request() when asking whether the
     * dialog is showing.
     */
    public boolean isNetLoadingDialogShowing() {
        return enhance instanceof FActivity ? ((FActivity) enhance).isNetLoadingDialogShowing() : ((FCptActivity) enhance).isNetLoadingDialogShowing();
    }

    @Override
    public boolean isHttpActivate() {
        // True while any request, with or without a hint, has started and not completed.
        return ACTIVATE_HTTP.size() > 0;
    }

    @Override
    public boolean isHttpActivateShowHint() {
        boolean b = false;
        // Stops at the first non-null entry, because a single running hint request is enough for
        // true.
        for (int i = 0; i < ACTIVATE_HTTP.size(); i++) if (ACTIVATE_HTTP.get(i) != null) {
            b = true;
            break;
        }
        return b;
    }

    @Override
    public void setOnCustomListener(FUINetwork.OnCustomProgressListener l) {
        // Passing null brings back the host's loading dialog for later hint requests.
        mOnCustomListener = l;
    }
}
