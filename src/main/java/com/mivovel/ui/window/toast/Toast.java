/*
 * Wraps the platform android.widget.Toast: it replaces the toast's content with the app's inflated
 * layout and passes show, cancel, duration and gravity on to it. The constructor sizes the message
 * view, sets default offsets, and uses reflection to set the window animation style inside the
 * platform toast. The text, image and background setters act on the message view and return this
 * for chaining.
 */
package com.mivovel.ui.window.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.common.Util;
import com.mivovel.ui.view.ViewUtils;
import com.mivovel.ui.view.widget.FTextView;

import java.lang.reflect.Field;

public class Toast {

	/**
	 * These match the platform Toast constants, so setDuration passes them through unchanged.
	 */
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;

	private android.widget.Toast mToast;

	private View mView;
	private FTextView mMessage;

	private int mToastOffsetX;
	private int mToastOffsetY;

	public Toast(Context cxt) {
		// The empty text only serves to create the toast; setView below replaces its view.
		mToast = android.widget.Toast.makeText(cxt, "", LENGTH_SHORT);
		mView = LayoutInflater.from(cxt).inflate(R.layout.toast_widget_base, null);
		mMessage = (FTextView) mView.findViewById(R.id.message);

		// The message spans the full screen width at a fixed height of 48 dp.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(FContext
				.get().getScreenWidth(), Util.dipToPx(48.0F));
		mMessage.setLayoutParams(ll);
		mToast.setView(mView);

		mToastOffsetX = 0;
		// The default y offset is 49 dp, used by setGravity whenever the y offset passed is zero
		// or negative.
		mToastOffsetY = Util.dipToPx(49.0F);
		initTN();
	}

	public void show() {
		mToast.show();
	}

	public void setDuration(int duration) {
		mToast.setDuration(duration);
	}

	public void setGravity(int gravity) {
		setGravity(gravity, 0, 0);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		// Offsets of zero or less are replaced by the stored defaults; e.g.
		// setGravity(Gravity.BOTTOM) places the toast at x 0 and y 49 dp.
		if (xOffset <= 0) {
			xOffset = mToastOffsetX;
		}
		if (yOffset <= 0) {
			yOffset = mToastOffsetY;
		}
		mToast.setGravity(gravity, xOffset, yOffset);
	}

	public Toast setImage(Bitmap bitmap, int gravity) {
		if (mMessage != null) {
			ViewUtils.get().setTextViewImage(mMessage, bitmap, gravity);
		}
		return this;
	}

	public Toast setImage(Drawable drawable, int gravity) {
		if (mMessage != null) {
			ViewUtils.get().setTextViewImage(mMessage, drawable, gravity);
		}
		return this;
	}

	public Toast setMessage(int resId) {
		return setMessage(mView.getContext().getText(resId));
	}

	public Toast setMessage(CharSequence msg) {
		if (mMessage != null) {
			mMessage.setText(msg);
		}
		return this;
	}

	public Toast setMessage(Spanned spanned) {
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

	public Toast setTextColor(@ColorInt int color) {
		if (mMessage != null) {
			mMessage.setTextColor(color);
		}
		return this;
	}

	public Toast setTextSize(@DimenRes int size) {
		if (mMessage != null) {
			mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mView.getContext().getResources().getDimension(size));
		}
		return this;
	}

	public Toast setTextSize(float size) {
		if (mMessage != null) {
			mMessage.setTextSize(size);
		}
		return this;
	}

	/**
	 * 设置吐司偏移量
	 */
	public void setToastOffset(int offsetX, int offsetY) {
		mToastOffsetX = offsetX;
		mToastOffsetY = offsetY;
		// Re-applies the current gravity with zero offsets, so the new stored offsets take effect
		// at once.
		setGravity(mToast.getGravity());
	}

	public Toast setBackgroundColor(@ColorInt int resId) {
		// Every int is a color (opaque white is -1), so each one is set as the background.
		Drawable drawable = new ColorDrawable(resId);

		return this.setBackground(drawable);
	}

	public Toast setBackground(@DrawableRes int resId) {

		Drawable drawable = null;
		if (resId != -1) {// 默认化-1
			drawable = mView.getContext().getResources().getDrawable(resId);
		}
		return this.setBackground(drawable);
	}

	public Toast setBackground(Bitmap bitmap) {

		Drawable drawable = null;
		if (bitmap != null) {
			drawable = new BitmapDrawable(bitmap);
		}
		return this.setBackground(drawable);
	}

	public void cancel() {
		mToast.cancel();
	}

	/**
	 * The background goes on the message view rather than on the root layout.
	 */
	public Toast setBackground(Drawable background) {
		if (mMessage != null) {
			mMessage.setBackgroundDrawable(background);
		}
		return this;
	}

	/**
	 * Reads the platform toast's private mTN object and its mParams window parameters to set the
	 * window animation style. If a field is missing or can't be accessed, the error is printed and
	 * the default animation stays.
	 */
	private void initTN() {
		try {
			Field field = android.widget.Toast.class.getDeclaredField("mTN");
			field.setAccessible(true);
			Object obj = field.get(mToast);
			field = obj.getClass().getDeclaredField("mParams");

			if (field != null) {
				field.setAccessible(true);
				Object objectWP = field.get(obj);
				if ((objectWP != null) && (objectWP instanceof WindowManager.LayoutParams)) {
					WindowManager.LayoutParams params = (WindowManager.LayoutParams) objectWP;
					params.windowAnimations = R.style.Toast;
				}
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
