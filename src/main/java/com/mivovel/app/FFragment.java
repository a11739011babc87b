/*
 * A base fragment that implements the FUIEnhance contract. Most calls go either to the hosting
 * activity, cast to FUIEnhance, or to a ViewHolder built over the fragment's root view.
 * onCreateView inflates the layout given to setContentView, or takes the root view that ViewInject
 * returns. onViewCreated then sets up enhance, the image selector, the message handler and the
 * holder before it calls the subclass hook, so title, toast and handler methods work only after
 * that point. Running network requests are tracked as markers in a list, so a shared loading
 * indicator stays up until the last request that asked for it finishes.
 */
package com.mivovel.app;

import android.app.Activity;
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
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivovel.R;
import com.mivovel.annotation.view.ViewInject;
import com.mivovel.common.interfaces.FUIEnhance;
import com.mivovel.common.interfaces.FUINetwork;
import com.mivovel.net.HttpParams;
import com.mivovel.net.HttpUtils;
import okhttp3.Call;
import com.mivovel.ui.adapter.FBaseAdapter;
import com.mivovel.ui.view.pull.base.PullBase;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.mivovel.ui.window.toast.Toast;

import java.util.ArrayList;

/**
 * V, H and D pass through to the holder and adapter hooks, so a list screen overrides
 * onMakeViewHolder and onBindItemView, which return null or do nothing here.
 */
@SuppressWarnings("ALL")
public abstract class FFragment<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> extends Fragment implements FUIEnhance<V, H, D> {

    /**
     * Zero means setContentView was not called by the end of onCreatePre, and
     * ViewInject.inject(this) must then return the root view.
     */
    private int layoutId;
    private View mView;

    /**
     * If a subclass overrides onCreateView so this stays false, onViewCreated falls back to
     * getView() and injects there.
     */
    private boolean injected;
    private HandlerMessage mHandler;
    private ViewHolder<V, H, D> mHolder;
    private FUIEnhance enhance;

    private SelectImage mSelectImage;

    /**
     * One marker per running request: an empty string for one that shows the loading hint, null
     * for one that does not. Only null versus non-null matters, so removal takes any entry of the
     * right kind.
     */
    private final ArrayList<Object> ACTIVATE_HTTP = new ArrayList<>();

    private FUINetwork.OnCustomProgressListener mOnCustomListener;
    private String mBroadcastTag;

    /**
     * Order matters: the broadcast tag is read and onCreatePre runs before inflation, so
     * onCreatePre is the last point where setContentView can still choose the layout.
     */
    @Deprecated
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        injected = true;
        // getIntent never returns null, so a fragment whose activity has no tag gets an empty tag.
        setBroadcastSubjoinTag(getIntent().getStringExtra("broadcast_tag"));

        onCreatePre(savedInstanceState);

        if (layoutId != 0) {
            mView = FContext.get().inflate(layoutId, container);
            ViewInject.inject(this);
        } else {
            mView = ViewInject.inject(this);
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!injected) {
            mView = super.getView();
            ViewInject.inject(this);
        }

        // init runs after injection so the ViewHolder sees the final root view, and before the
        // subclass hook so the helpers are ready inside it.
        init();

        onViewCreated(savedInstanceState);
    }

    private void init() {
        // Throws ClassCastException if the host activity does not implement FUIEnhance, and every
        // delegating method below relies on this field.
        enhance = (FUIEnhance) getActivity();
        mSelectImage = new SelectImage();

        mHandler = new HandlerMessage(this);
        mHolder = new ViewHolder<>(this, mView);
    }

    protected abstract void onViewCreated(Bundle savedInstanceState);

    @Override
    public void onViewComplete() {
    }

    @Override
    public FUIEnhance getEnhance() {
        return enhance;
    }

    /**
     * Returns a new empty Intent when the fragment is detached or the activity has no intent, so
     * callers can read extras without a null check.
     */
    public Intent getIntent() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null)
                return intent;
        }
        return new Intent();
    }

    protected InteractionDialog tips(String msg) {
        return tips(null, msg);
    }

    protected InteractionDialog tips(String title, String msg) {
        return tips(title, msg, new InteractionDialog(getActivity()));
    }

    protected InteractionDialog tips(String title, String msg, InteractionDialog dialog) {
        // A null title becomes the tips string. Touch-outside cancel is turned off, and show is
        // not called, so the caller decides when the dialog appears.
        dialog.setTitle(title == null ? getString(R.string.tips) : title);
        dialog.setMessageText(msg);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setContentView(int resId) {
        this.layoutId = resId;
    }

    protected void onCreatePre(Bundle savedInstanceState) {
    }

    protected View findViewById(int resId) {
        return mView.findViewById(resId);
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
    public void startActivity(Intent intent) {
        // Only a non-empty tag is copied, so activities started from here inherit the tag this
        // fragment's activity was launched with.
        if (!mBroadcastTag.equals(""))
            intent.putExtra("broadcast_tag", mBroadcastTag);
        super.startActivity(intent);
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
    public <T> okhttp3.Call request(final HttpParams params, HttpUtils.OnHttpListener<T> l) {
        l.started(new Runnable() {
            @Override
            public void run() {
                // Example: one request with hint and one without leave the list as ["", null].
                Object h = params.isShowHint() ? "" : null;
                if (params.isShowHint()) {
                    if (mOnCustomListener != null)
                        mOnCustomListener.onHttpCustomProgress(params, true);
                    else if (getActivity() instanceof FActivity)
                        ((FActivity) getActivity()).showNetLoadingDialog();
                    else
                        ((FCptActivity) getActivity()).showNetLoadingDialog();
                }
                ACTIVATE_HTTP.add(h);
            }
        });

        l.complete(new Runnable() {
            @Override
            public void run() {
                // Removes one entry of the same kind that started() added for this request.
                removeHttp(params.isShowHint());
                // Hides the indicator only when no hinting request remains. With ["", ""], the
                // first completion leaves [""] and the dialog stays up, and the second empties the
                // list and hides it.
                if (params.isShowHint() && !isHttpActivateShowHint()) {
                    if (mOnCustomListener != null)
                        mOnCustomListener.onHttpCustomProgress(params, false);
                    else if (isNetLoadingDialogShowing()) {
                        if (getActivity() instanceof FActivity)
                            ((FActivity) getActivity()).hideNetLoadingDialog();
                        else
                            ((FCptActivity) getActivity()).hideNetLoadingDialog();
                    }
                }
            }
        });
        // Both wrapper runnables are registered on the listener before the request is sent, and
        // the Call from HttpUtils is returned to the caller.
        return HttpUtils.get().request(params, l);
    }

    /**
     * 是否有网络请求被激活
     */
    @Override
    public boolean isHttpActivate() {
        return ACTIVATE_HTTP.size() > 0;
    }

    /**
     * True once any non-null marker exists, so requests without the hint never keep the indicator
     * up.
     */
    @Override
    public boolean isHttpActivateShowHint() {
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
    public void setOnCustomListener(FUINetwork.OnCustomProgressListener l) {
        mOnCustomListener = l;
    }

    /**
     * Makes the same host-type assumption as the request wrappers: FActivity, or else
     * FCptActivity.
     */
    public boolean isNetLoadingDialogShowing() {
        if (getActivity() instanceof FActivity)
            return ((FActivity) getActivity()).isNetLoadingDialogShowing();
        else
            return ((FCptActivity) getActivity()).isNetLoadingDialogShowing();
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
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
    public void onTitleClick(View view) {
    }

    @Override
    public void onBackClick(View view) {
    }

    @Override
    public void onLeftClick(View view) {
    }

    @Override
    public void onRightItemClick(View view, int position) {
    }

    /**
     * These defaults describe one item type, with every position reporting type 0, so a subclass
     * should override both together.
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
    public void onBindItemView(H holder, int position, D data, int viewType) {
    }

    @Override
    public void useStatusPlaceholder() {
        enhance.useStatusPlaceholder();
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

    /**
     * Reads the orientation from the host through enhance after super has applied the new
     * configuration, then reports it to the onOrientationChanged hook.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = isLandscape();
        int orientation = getCurrentOrientation();
        onOrientationChanged(orientation, isLandscape);
    }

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

    //Handler

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * mHandler is null until init runs in onViewCreated, so these handler calls throw if made
     * earlier.
     */
    @Override
    public void sendMessage(int what) {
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
    public void postRunnable(Runnable r) {
        mHandler.post(r);
    }

    @Override
    public void postRunnable(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    @Override
    public void onHandlerMessage(int what, Bundle bundle, int arg1, int arg2, Object obj, Message msg) {
    }

    /**
     * Unregisters before super.onDestroy, pairing with openBroadcastReceiver, which must be called
     * for this fragment to be registered at all.
     */
    @Override
    public void onDestroy() {
        ReceiverManager.get().unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void openBroadcastReceiver() {
        ReceiverManager.get().registerReceiver(this);
    }

    @Override
    public void setBroadcastSubjoinTag(String tag) {
        // Null becomes an empty string, which startActivity relies on when it calls equals on the
        // tag.
        mBroadcastTag = tag;
        if (mBroadcastTag == null)
            mBroadcastTag = "";
    }

    @Override
    public String getBroadcastSubjoinTag() {
        return mBroadcastTag;
    }

    @Override
    public void sendBroadcastMessage(String filter) {
        sendBroadcastMessage(new Intent(), filter);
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
        return super.getContext();
    }

    /**
     * The picture entry points share the one mSelectImage made in init, and onActivityResult
     * passes that same object back to Helper with the result.
     */
    @Override
    public void openCamera(String tag) {
        Helper.get().openCamera(this, mSelectImage, tag);
    }

    @Override
    public void openCameraWithCrop(int outputW, int outputH, String tag) {
        Helper.get().openCameraWithCrop(this, mSelectImage, outputW, outputH, tag);
    }

    @Override
    public void openGallery(String tag) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.get().onActivityResult(this, mSelectImage, requestCode, resultCode, data);
    }

    /**
     * Removes at most the first entry of the matching kind and then stops, so a list with no match
     * stays unchanged. Example: ["", null] with isShowHint false becomes [""].
     */
    private synchronized void removeHttp(boolean isShowHint) {
        for (int i = 0; i < ACTIVATE_HTTP.size(); i++) {
            // A request without the hint removes a null marker, and a request with the hint
            // removes a non-null one.
            if ((ACTIVATE_HTTP.get(i) == null && !isShowHint) || (ACTIVATE_HTTP.get(i) != null && isShowHint)) {
                ACTIVATE_HTTP.remove(i);
                break;
            }
        }
    }
}
