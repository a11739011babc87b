/*
 * A dialog that offers the same FUIEnhance calls as its host screen. Toast, status bar,
 * orientation and picture requests go straight to the host context. Title-bar and list calls go to
 * a ViewHolder built in onCreate. Posted messages run through a HandlerMessage that calls back
 * onHandlerMessage. Broadcast registration goes through ReceiverManager and is undone on dismiss.
 * HTTP requests are wrapped so that a loading indicator (a custom listener or the host's
 * net-loading dialog) appears with a hint-showing request and hides only when the last such
 * request completes.
 */
package com.mivovel.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mivovel.R;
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
 * V, H and D are the list view, item holder and item data types, passed through to the ViewHolder
 * and to its FBaseAdapter.
 */
public class FWindow<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> extends Dialog implements FUIEnhance<V, H, D> {


    /**
     * Holds one entry per HTTP request in flight: a non-null marker for a request that shows a
     * loading hint, and null for a silent one. Only the size and the nullness of entries are ever
     * read.
     */
    private final ArrayList<Object> ACTIVATE_HTTP = new ArrayList<>();
    /**
     * When set, this listener receives the show and hide calls instead of the host's net-loading
     * dialog.
     */
    private FUINetwork.OnCustomProgressListener mOnCustomListener;
    private String mBroadcastTag = "";
    
    /*UI control*/
    private HandlerMessage mHandler;
    private ViewHolder<V, H, D> mHolder;
    private boolean isBackble;

    
    /*Combination interface*/
    private FUIEnhance enhance;
    /**
     * This is the caller's dismiss listener. The internal listener from onCreate calls it after
     * unregistering the receiver.
     */
    private OnDismissListener mDismissListener;


    public FWindow(Context context) {
        // Uses R.style.Dialog as the default theme.
        this(context, R.style.Dialog);
    }

    public FWindow(Context context, int themeResId) {
        super(context, themeResId);
        // enhance stays null unless the context implements FUIEnhance. Every delegating method and
        // the loading-dialog logic go through it, so they need such a context.
        if (context instanceof FUIEnhance) {
            enhance = (FUIEnhance) context;
        }
        isBackble = true;
    }

    /**
     * @return The context this window was created with, as the enhanced UI host
     */
    protected Context getFContext() {
        // enhance is only ever set from the constructor's context, so this returns that context,
        // or null when the context was not an FUIEnhance.
        return (Context) enhance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler and the holder are created here, not in the constructor, so the message,
        // title and list methods must only be used after onCreate has run.
        mHandler = new HandlerMessage(this);
        mHolder = new ViewHolder<V, H, D>(this, getWindow().getDecorView());
        // This listener is registered on super directly because the setOnDismissListener override
        // below only stores its argument. That way broadcasts are always unregistered before the
        // caller's listener runs.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ReceiverManager.get().unregisterReceiver(FWindow.this);
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(dialog);
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        // The field is read at dismiss time, so a listener set before or after onCreate is still
        // called.
        mDismissListener = l;
    }

    @Override
    public FUIEnhance getEnhance() {
        return enhance;
    }

    /**
     * Set whether you can click on the back button to close the window, the default can be
     *
     * @param backble Whether you can click on the back button to close the window, the default can be
     */
    public void setBackble(boolean backble) {
        isBackble = backble;
    }

    public boolean isBackble() {
        return isBackble;
    }

    @Override
    public void onBackPressed() {
        // When backble is false, back presses are swallowed and the dialog stays open; a direct
        // dismiss() still closes it.
        if (isBackble()) {
            super.onBackPressed();
        }
    }

    /**
     * Set the window parameters
     *
     * @param w       WindowWidth : ViewGroupParams.MATCH_PARENT, ViewGroupParams.WRAP_CONTENT
     * @param h       WindowHeight: ViewGroupParams.MATCH_PARENT, ViewGroupParams.WRAP_CONTENT
     * @param gravity Window to display the gravity
     */
    public void setWindow(int w, int h, int gravity) {
        // A zero margin means the width is applied unchanged.
        setWindow(w, h, gravity, 0);
    }

    /**
     * Set the window parameters
     *
     * @param w          WindowWidth : ViewGroupParams.MATCH_PARENT, ViewGroupParams.WRAP_CONTENT
     * @param h          WindowHeight: ViewGroupParams.MATCH_PARENT, ViewGroupParams.WRAP_CONTENT
     * @param gravity    Window to display the gravity
     * @param lrMargin   Left and right margin
     */
    public void setWindow(int w, int h, int gravity, int lrMargin) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = gravity;
        // The screen width is only used when w is MATCH_PARENT.
        int sw = FContext.get().getScreenWidth();
        if (lrMargin > 0) {
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the width becomes the screen width
            // minus both margins. For example, a 1080 screen with a margin of 40 gives 1000.
            if (w == -1) {
                //ViewGroup.MATCH_PARENT
                params.width = sw - lrMargin * 2;
            } else if (w > 0) {
                // An explicit pixel width also loses both margins. For example, 600 with a margin
                // of 50 gives 500.
                params.width = w - lrMargin * 2;
            } else {
                //ViewGroup.WRAP_CONTENT
                params.width = w;
            }
        } else {
            // Without a positive margin, every width, including WRAP_CONTENT (-2), is applied as
            // given.
            params.width = w;
        }
        params.height = h;
        // The edited attributes are written back so the window picks up the new size and gravity.
        getWindow().setAttributes(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDownEvent;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key's handled result comes from onMenuPressed. That returns false here,
                // so the event is not consumed unless a subclass overrides it.
                onKeyDownEvent = onMenuPressed();
                break;
            default:
                onKeyDownEvent = super.onKeyDown(keyCode, event);
                break;
        }
        return onKeyDownEvent;
    }

    protected boolean onMenuPressed() {
        return false;
    }

    /**
     * Use FToast display the default message
     *
     * @param msg Message text
     */
    @Override
    public void showToast(@NonNull String msg) {
        // All toast overloads and getToast forward to the host FUIEnhance.
        enhance.showToast(msg);
    }

    /**
     * Use FToast display the default setting message
     *
     * @param msg      Message text
     * @param duration Show the duration of the message
     * @see android.widget.Toast.LENGTH_LONG
     * @see android.widget.Toast.LENGTH_SHORT
     */
    @Override
    public void showToast(@NonNull String msg, int duration) {
        enhance.showToast(msg, duration);
    }

    /**
     * Use FToast display the default setting message
     *
     * @param msg      Message text
     * @param gravity  Gravity within the message box
     * @param duration Show the duration of the message
     */
    @Override
    public void showToast(@NonNull String msg, int gravity, int duration) {
        enhance.showToast(msg, gravity, duration);
    }

    /**
     * Use FToast display the default setting message
     *
     * @param msg      Message text
     * @param gravity  Gravity within the message box
     * @param resId    Icon on the left hand side of the message box
     * @param duration Show the duration of the message
     */
    @Override
    public void showToast(@NonNull String msg, int gravity, @DrawableRes int resId, int duration) {
        enhance.showToast(msg, gravity, resId, duration);
    }

    /**
     * Use FToast display the default setting message
     *
     * @param msg      Message text
     * @param gravity  Gravity within the message box
     * @param icon     Icon on the left hand side of the message box
     * @param duration Show the duration of the message
     * @see android.widget.Toast.LENGTH_LONG
     * @see android.widget.Toast.LENGTH_SHORT
     */
    @Override
    public void showToast(@NonNull String msg, int gravity, Drawable icon, int duration) {
        enhance.showToast(msg, gravity, icon, duration);
    }

    /**
     * Get to the toast object and to meet the needs of the user-defined message
     *
     * @return Meet user needs of the user defined message
     */
    @Override
    public Toast getToast() {
        return enhance.getToast();
    }

    @Override
    public void onViewComplete() {

    }

    @Override
    public void setTitle(int resourceId) {
        // Resolves the string through FContext and reuses the CharSequence overload.
        setTitle(FContext.get().getString(resourceId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Every title, back, left and right-item setter and getter forwards to the ViewHolder, so
        // these calls need onCreate to have run.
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
    public void setTitleBackground(Drawable background) {
        mHolder.setTitleBackground(background);
    }

    @Override
    public void setTitleBackground(@DrawableRes int background) {
        mHolder.setTitleBackground(background);
    }

    @Override
    public void setTitleDrawable(Drawable right) {
        mHolder.setTitleDrawable(right);
    }

    @Override
    public void onTitleClick(View view) {

    }

    @Override
    public void setBack(@StringRes int back) {
        mHolder.setBack(back);
    }

    @Override
    public void setBack(CharSequence back) {
        mHolder.setBack(back);
    }

    @Override
    public void setBackDrawable(Drawable background) {
        mHolder.setBackDrawable(background);
    }

    @Override
    public FTextView getBack() {
        return mHolder.getBack();
    }

    @Override
    public void setLeft(@StringRes int left) {
        mHolder.setLeft(left);
    }

    @Override
    public void setLeft(CharSequence left) {
        mHolder.setLeft(left);
    }

    @Override
    public void setLeftDrawable(Drawable left) {
        mHolder.setLeftDrawable(left);
    }

    @Override
    public FTextView getLeft() {
        return mHolder.getLeft();
    }
    
    @Override
    public void onBackClick(View view) {

    }

    @Override
    public void onLeftClick(View view) {

    }

    @Override
    public void setRightA(@StringRes int right) {
        mHolder.setRightA(right);
    }

    @Override
    public void setRightA(CharSequence right) {
        mHolder.setRightA(right);
    }

    @Override
    public FTextView getRightA() {
        return mHolder.getRightA();
    }

    @Override
    public void setRightADrawable(Drawable right) {
        mHolder.setRightADrawable(right);
    }


    @Override
    public void setRightB(@StringRes int right) {
        mHolder.setRightB(right);
    }

    @Override
    public void setRightB(CharSequence right) {
        mHolder.setRightB(right);
    }

    @Override
    public void setRightBDrawable(Drawable right) {
        mHolder.setRightBDrawable(right);
    }

    @Override
    public FTextView getRightB() {
        return mHolder.getRightB();
    }


    @Override
    public void setRightC(@StringRes int right) {
        mHolder.setRightC(right);
    }

    @Override
    public void setRightC(CharSequence right) {
        mHolder.setRightC(right);
    }

    @Override
    public void setRightCDrawable(Drawable right) {
        mHolder.setRightCDrawable(right);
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
    public int getViewTypeCount() {
        // The default is a single item view type: the count is 1 and every position reports type
        // 0.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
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
    public void onRightItemClick(View view, int status) {

    }
    
    @Override
    public void hideStateBar() {
        // Status bar and orientation calls act on the host screen, not on this dialog's window.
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

    @Deprecated
    @Override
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
        // This is null until onCreate has run.
        return mHandler;
    }

    @Override
    public void sendMessage(int what) {
        // Each message sent here reaches onHandlerMessage through HandlerMessage, on the thread
        // that ran onCreate.
        mHandler.sendEmptyMessage(what);
    }

    @Override
    public void sendMessage(Message message) {
        mHandler.sendMessage(message);
    }

    @Override
    public void useStatusPlaceholder() {
        enhance.useStatusPlaceholder();
    }

    @Override
    public void sendMessage(int what, long delayMills) {
        mHandler.sendEmptyMessageDelayed(what, delayMills);
    }

    @Override
    public void sendMessage(Message message, long delayMills) {
        mHandler.sendMessageDelayed(message, delayMills);
    }

    @Override
    public void removeMessage(int what) {
        mHandler.removeMessages(what);
    }

    @Override
    public void postRunnable(Runnable run) {
        mHandler.post(run);
    }

    @Override
    public void postRunnable(Runnable run, long delayMills) {
        mHandler.postDelayed(run, delayMills);
    }

    @Override
    public void onHandlerMessage(int what, Bundle data, int arg1, int arg2, Object obj, Message msg) {

    }
    
    @Override
    public void openBroadcastReceiver() {
        // The registration lasts until dismiss, when the listener from onCreate unregisters this
        // window.
        ReceiverManager.get().registerReceiver(FWindow.this);
    }

    @Override
    public void setBroadcastSubjoinTag(String subjoin) {
        // null is stored as an empty string, so getBroadcastSubjoinTag never returns null.
        mBroadcastTag = subjoin;
        if (mBroadcastTag == null) {
            mBroadcastTag = "";
        }
    }

    @Override
    public String getBroadcastSubjoinTag() {
        return mBroadcastTag;
    }

    @Override
    public void sendBroadcastMessage(String warp) {
        // Sends a new empty Intent along with warp.
        sendBroadcastMessage(new Intent(), warp);
    }

    @Override
    public void sendBroadcastMessage(Intent intent, String warp) {
        ReceiverManager.get().sendBroadcastMessage(FWindow.this, intent, warp);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {

    }

    @Override
    public void openCamera(String tag) {
        // Picture requests are forwarded to the host unchanged.
        enhance.openCamera(tag);
    }

    @Override
    public void openCameraWithCrop(int outputW, int outputH, String tag) {
        enhance.openCameraWithCrop(outputW, outputH, tag);
    }

    @Override
    public void openGallery(String tag) {
        enhance.openGallery(tag);
    }

    @Override
    public void openGalleryWithCrop(int outputW, int outputH, String tag) {
        enhance.openGalleryWithCrop(outputW, outputH, tag);
    }

    @Override
    public void openPictureCrop(Uri uri, int outputW, int outputH, String outPath, String tag) {
        enhance.openPictureCrop(uri, outputW, outputH, outPath, tag);
    }

    @Deprecated
    @Override
    public void onPictureSelected(String path, String tag) {
        
    }


    @Override
    public H onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Override
    public void onBindItemView(H holder, int position, D adapterData, int viewType) {

    }


    @Override
    public <T> Call request(final HttpParams params, HttpUtils.OnHttpListener<T> listener) {
        // The started runnable records the request and, for a hint request, shows the indicator.
        // The complete runnable removes the record and may hide the indicator.
        listener.started(new Runnable() {

            @Override
            public void run() {
                // A non-null value marks a hint request and null marks a silent one, so the list
                // tells the two kinds apart without any other field.
                String activate = params.isShowHint() ? "" : null;
                if (params.isShowHint()) {
                    if (mOnCustomListener != null) {
                        mOnCustomListener.onHttpCustomProgress(params, true);
                    } else {
                        // Without a custom listener, the host shows its own loading dialog. A host
                        // that is not an FActivity is cast to FCptActivity.
                        if (enhance instanceof FActivity) {
                            ((FActivity) enhance).showNetLoadingDialog();
                        } else {
                            ((FCptActivity)enhance).showNetLoadingDialog(); //定制
                        }
                    }
                }
                // Silent requests are recorded as well, so isHttpActivate counts every request in
                // flight.
                ACTIVATE_HTTP.add(activate);
            }
        });
        listener.complete(new Runnable() {

            @Override
            public void run() {
                // The entry removed matches the kind this request added, so the list counts per
                // request.
                removeHttp(params.isShowHint());
                // The indicator is hidden only when no other hint request remains. With two hint
                // requests started, the list holds two non-null markers: the first completion
                // leaves one and the indicator stays, and the second empties the list and hides
                // it.
                if (params.isShowHint() && !isHttpActivateShowHint()) {
                    if (mOnCustomListener != null) {
                        mOnCustomListener.onHttpCustomProgress(params, false);
                    } else {
                        // Checking first means hide is only called on a dialog that is showing.
                        if (isNetLoadingDialogShowing()) {
                            if (enhance instanceof FActivity) {
                                ((FActivity) enhance).hideNetLoadingDialog();
                            } else {
                                ((FCptActivity)enhance).hideNetLoadingDialog();
                            }
                        }
                    }
                }
            }
        });
        // Returns the okhttp Call that HttpUtils creates for this request.
        return HttpUtils.get().request(params, listener);
    }

    /**
     * Removes only the first entry of the requested kind (non-null when activate is true, null
     * otherwise). With no match, the list is left unchanged.
     */
    private synchronized void removeHttp(boolean activate) {
        for (int i = 0; i < ACTIVATE_HTTP.size(); i++) {
            // 验证状态
            if ((ACTIVATE_HTTP.get(i) == null && !activate) ||
                    (ACTIVATE_HTTP.get(i) != null && activate)) {
                ACTIVATE_HTTP.remove(i);
                break;
            }
        }

    }

    public boolean isNetLoadingDialogShowing() {
        // Reads the dialog state from the host: FActivity if it is one, otherwise FCptActivity.
        return enhance instanceof FActivity ?
                ((FActivity) enhance).isNetLoadingDialogShowing() :
                ((FCptActivity)enhance).isNetLoadingDialogShowing();
    }

    @Override
    public boolean isHttpActivate() {
        // True while any request, hinted or silent, is in flight.
        return ACTIVATE_HTTP.size() > 0;
    }

    @Override
    public boolean isHttpActivateShowHint() {
        // True if any in-flight request shows a hint; the null entries of silent requests are
        // skipped.
        boolean activate = false;
        for (int i = 0; i < ACTIVATE_HTTP.size(); i++) {
            if (ACTIVATE_HTTP.get(i) != null) {
                activate = true;
                break;
            }
        }
        return activate;
    }


    @Override
    public void setOnCustomListener(FUINetwork.OnCustomProgressListener l) {
        mOnCustomListener = l;
    }
}
