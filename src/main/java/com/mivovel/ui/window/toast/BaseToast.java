/*
 * Shows a toast-style message by adding an inflated view straight to the WindowManager as a
 * TYPE_TOAST window, without going through the platform Toast. BaseToast holds the view and the
 * duration and offers chained setters, while the nested TN holds placement and window parameters
 * and does the actual add and remove. show() and cancel() only send messages to ToastHandler.
 * ToastHandler gives the current view to TN, posts TN's show runnable, and queues a delayed hide
 * unless the duration is LENGTH_ALWAYS. TN's mIsShowing flag decides whether show() must hide
 * first.
 */
package com.mivovel.ui.window.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.common.Util;
import com.mivovel.ui.view.ViewUtils;
import com.mivovel.ui.view.widget.FTextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class BaseToast {

	public static final String BROADCAST_TOAST_PERMISSIONS = "Broadcast_Toast_Permissions";
	/**
	 * The length codes are zero or negative, so setDuration can tell them apart from a duration in
	 * milliseconds.
	 */
	public static final int LENGTH_LONG = -1;
	public static final int LENGTH_SHORT = -2;
	public static final int LENGTH_ALWAYS = 0;

	private final Context mContext;
	/**
	 * These are the message codes for ToastHandler, and removeMessages(0) in the handler depends
	 * on HANDLER_HIDE being 0.
	 */
	private final int HANDLER_SHOW = 1;
	private final int HANDLER_HIDE = 0;

	/**
	 * This is the time in milliseconds until the automatic hide; 0 means the toast stays up until
	 * cancel().
	 */
	private int mDuration = 2000;
	private int mToastOffset;
	private int mStyleResId;

	private TN mTN;
	private View mView;
	private ViewUtils mUiUtils;
	private ToastHandler mToastHandler;
	private FTextView mMessage;

	public BaseToast(@NonNull Context context) {
		this(context, R.style.Toast);
	}

	public BaseToast(@NonNull Context context, @StyleRes int styleResId) {
		mContext = context;
		mStyleResId = styleResId;
		mUiUtils = ViewUtils.get();
		// The default y offset is the status bar height passed through Util.pxToDip, plus 12; e.g.
		// if the conversion gives 24, the offset is 36.
		mToastOffset = Util.pxToDip(ViewUtils.get().getStateBarHeight());
		mToastOffset += 12;
		mTN = new TN();
		mTN.mY = mToastOffset;
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If inflation fails, mView and mMessage stay null, and then every text setter and
		// setBackground does nothing.
		try {
			mView = inflate.inflate(R.layout.toast_widget_base, null);
			mMessage = (FTextView) mView.findViewById(R.id.message);
		} catch (InflateException e) {
		}
		mToastHandler = new ToastHandler();
	}

	public void show() {
		// A message that is empty or only whitespace raises a RuntimeException; the check is
		// skipped when no message view exists.
		if (mMessage != null && mMessage.getText().toString().trim().equals("")) {
			throw new RuntimeException();
		}
		// Both messages go to the same handler queue, so the hide runs first: it drops the old
		// timer and removes the window before the show adds it again.
		if (isShowing()) {
			mToastHandler.sendEmptyMessage(HANDLER_HIDE);
		}

		mToastHandler.sendEmptyMessage(HANDLER_SHOW);
	}

	public void cancel() {
		mToastHandler.sendEmptyMessage(HANDLER_HIDE);
	}

	public BaseToast setDuration(int duration) {

		// Examples: LENGTH_LONG gives 3500 ms, LENGTH_ALWAYS gives 0, LENGTH_SHORT or any value
		// below 2000 such as 1500 gives 2000, and 5000 stays 5000. LENGTH_ALWAYS must be tested
		// before the below-2000 branch, or 0 would become 2000.
		if (duration == LENGTH_LONG) {
			mDuration = 3500;
		} else if (duration == LENGTH_ALWAYS) {
			mDuration = 0;
		} else if (duration < 2000 || duration == LENGTH_SHORT) {
			mDuration = 2000;
		} else {
			mDuration = duration;
		}
		return BaseToast.this;
	}

	/**
	 * Replaces the root view passed to TN on the next show; mMessage still points to the inflated
	 * layout, so the text setters only change what is shown if the new view contains that widget.
	 */
	protected void setContentView(View contentView) {
		mView = contentView;
	}

	public BaseToast setMargin(float horizontalMargin, float verticalMargin) {
		mTN.mHorizontalMargin = horizontalMargin;
		mTN.mVerticalMargin = verticalMargin;
		return BaseToast.this;
	}

	public BaseToast setGravity(int gravity) {
		return setGravity(gravity, 0, 0);
	}

	/**
	 * The offsets are stored in TN and copied into the window parameters on the next show; a y
	 * offset of exactly 0 falls back to mToastOffset.
	 */
	public BaseToast setGravity(int gravity, int xOffset, int yOffset) {
		mTN.mGravity = gravity;
		mTN.mX = xOffset;
		mTN.mY = yOffset;
		if (yOffset == 0) {
			mTN.mY = mToastOffset;
		}
		return this;
	}

	public BaseToast setMessage(int resId) {
		return setMessage(mContext.getText(resId));
	}

	public BaseToast setMessage(CharSequence msg) {
		if (mMessage != null) {
			mMessage.setText(msg);
		}
		return BaseToast.this;
	}

	public BaseToast setMessage(Spanned spanned) {
		if (mMessage != null) {
			mMessage.setText(spanned);
		}
		return this;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		if (mMessage != null) {
			mMessage.setPadding(left, top, right, bottom);
		}
	}

	public void setDrawablePadding(int loadingIconPadding) {
		if (mMessage != null) {
			mMessage.setCompoundDrawablePadding(loadingIconPadding);
		}
	}

	public BaseToast setImage(@DrawableRes int resId, int gravity) {
		if (mMessage != null) {
			mUiUtils.setTextViewImage(mMessage, resId, gravity);
		}
		return BaseToast.this;
	}

	public BaseToast setImage(Bitmap bitmap, int gravity) {
		if (mMessage != null) {
			mUiUtils.setTextViewImage(mMessage, bitmap, gravity);
		}
		return this;
	}

	public BaseToast setImage(Drawable drawable, int gravity) {
		if (mMessage != null) {
			mUiUtils.setTextViewImage(mMessage, drawable, gravity);
		}
		return BaseToast.this;
	}

	public BaseToast setTextColor(@ColorInt int color) {
		if (mMessage != null) {
			mMessage.setTextColor(color);
		}
		return this;
	}

	/**
	 * size names a dimension resource, which is read in pixels and applied with COMPLEX_UNIT_PX,
	 * while setTextSize(float) uses the view's default unit.
	 */
	public BaseToast setTextSize(@DimenRes int size) {
		if (mMessage != null) {
			mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(size));
		}
		return this;
	}

	public BaseToast setTextSize(float size) {
		if (mMessage != null) {
			mMessage.setTextSize(size);
		}
		return BaseToast.this;
	}

	public BaseToast setBackgroundColor(@ColorInt int resId) {
		// Every int is a color (opaque white is -1), so each one is set as the background.
		Drawable drawable = new ColorDrawable(resId);
		return setBackground(drawable);
	}

	public BaseToast setBackground(@DrawableRes int resId) {

		Drawable drawable = null;
		if (resId != -1) {// 默认化-1
			drawable = mContext.getResources().getDrawable(resId);
		}
		return this.setBackground(drawable);
	}

	public BaseToast setBackground(Bitmap bitmap) {
		Drawable drawable = null;
		if (bitmap != null) {
			drawable = new BitmapDrawable(bitmap);
		}
		return this.setBackground(drawable);
	}

	/**
	 * Applies to the root view, so the background covers the whole toast, not just the message
	 * text.
	 */
	public BaseToast setBackground(Drawable background) {
		if (mView != null) {
			mView.setBackgroundDrawable(background);
		}
		return BaseToast.this;
	}

	public boolean isShowing() {
		return mTN.mIsShowing;
	}

	public View getContentView() {
		return mView;
	}

	public float getHorizontalMargin() {
		return mTN.mHorizontalMargin;
	}

	public float getVerticalMargin() {
		return mTN.mVerticalMargin;
	}

	public int getGravity() {
		return mTN.mGravity;
	}

	public int getXOffset() {
		return mTN.mX;
	}

	public int getYOffset() {
		return mTN.mY;
	}

	/**
	 * Owns the window parameters and placement, and adds or removes the window on the thread whose
	 * Handler it created; mView is the attached view and mNextView the one the next show asks for.
	 */
	private static class TN {

		/**
		 * Runs on mHandler's thread; the flag is set only after the view has been added.
		 */
		final Runnable mShow = new Runnable() {
			@Override
			public void run() {
				TN.this.handleShow();
				mIsShowing = true;
			}
		};

		@SuppressWarnings("unused")
		private static boolean isXiaoMiV6() {
			try {
				Properties prop = new Properties();
				FileInputStream inStream = new FileInputStream(new File(
						Environment.getRootDirectory(), "build.prop"));
				prop.load(inStream);
				inStream.close();
				String ver = prop.getProperty("ro.miui.ui.version.name", "");
				int v = Integer.parseInt(ver.substring(1, ver.length()));
				return v >= 8;
			} catch (Exception e) {
				return false;
			}
		}

		final Runnable mHide = new Runnable() {
			@Override
			public void run() {
				TN.this.handleHide();
				// mIsShowing is cleared here and also after the direct handleHide() call in
				// ToastHandler.
				mIsShowing = false;
				// Don't do this in handleHide() because it is also invoked by
				// handleShow()
				mNextView = null;
			}
		};

		private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		/**
		 * Created during construction, so it is bound to the looper of the thread that builds the
		 * BaseToast.
		 */
		final Handler mHandler = new Handler();

		WindowManager mWM;
		int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		int mX, mY;
		float mHorizontalMargin;
		float mVerticalMargin;

		View mView;
		View mNextView;
		public boolean mIsShowing = false;
		private Context showContext;

		TN() {
			WindowManager.LayoutParams params = mParams;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Width is the screen width minus the margin on each side; e.g. a 1080 px screen with
			// a 24 px margin gives 1032 px.
			params.width = FContext.get().getScreenWidth()
					- FContext.get().getDimensionPixelSize(R.dimen.message_pop_margin) * 2;
			// Not touchable and not focusable, so touches and keys reach the window below; the
			// screen stays on while the toast is attached.
			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.format = PixelFormat.TRANSLUCENT;
			params.windowAnimations = R.style.Toast;
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
			params.setTitle("Toast");
		}

		/**
		 * schedule handleShow into the right thread
		 */
		public void show() {
			mHandler.post(mShow);
		}

		/**
		 * schedule handleHide into the right thread
		 */
		public void hide() {
			mHandler.post(mHide);
		}

		public void handleShow() {
			// Acts only when a different view is asked for; after a hide mView is null, so showing
			// the same view again still passes.
			if (mView != mNextView) {
				// remove the old view if necessary
				this.handleHide();
				mView = mNextView;
				// The window manager is kept so that handleHide removes the view through the same
				// manager.
				mWM = (WindowManager) mView.getContext().getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
				final int gravity = mGravity;
				this.mParams.gravity = gravity;

				// A fill gravity on an axis needs a weight of 1 for the window to stretch along
				// that axis.
				if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
					mParams.horizontalWeight = 1.0f;
				}
				if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
					mParams.verticalWeight = 1.0f;
				}

				mParams.x = mX;
				mParams.y = mY;
				mParams.verticalMargin = mVerticalMargin;
				mParams.horizontalMargin = mHorizontalMargin;
				// A view still attached to a window can't be added again, so it is removed first.
				if (mView.getParent() != null) {
					mWM.removeView(mView);
				}
				mWM.addView(mView, this.mParams);
			}
		}

		/**
		 * Only detaches the view and clears mView; the callers reset mIsShowing and mNextView
		 * themselves.
		 */
		public void handleHide() {
			if (mView != null) {
				if (mView.getParent() != null) {
					mWM.removeView(mView);
				}
				mView = null;
			}
		}

	}

	private class ToastHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLER_SHOW:
				// The view is read at show time, so a setContentView before show takes effect.
				mTN.mNextView = mView;
				mTN.show();

				// Each show schedules its own delayed hide, which carries arg1 = 1.
				if (mDuration != LENGTH_ALWAYS) {
					Message m = new Message();
					m.what = HANDLER_HIDE;
					m.arg1 = 1;
					this.sendMessageDelayed(m, mDuration);
				}
				break;

			case HANDLER_HIDE:
				// 0 is HANDLER_HIDE, so this drops any delayed auto-hide still queued, e.g. when
				// cancel() comes before the timer fires.
				this.removeMessages(0);
				// Calls handleHide directly instead of posting mHide, so mNextView stays set.
				mTN.handleHide();
				mTN.mIsShowing = false;
				break;
			}

		}

	}

}
