package com.ly.buildhome.componet.popup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗：Builder 按布局 id 生成内容，交给 ViewInterface 绑定；显示时按 level 调暗所在 Activity，关闭时恢复。
 * Wraps a PopupWindow rather than extending it: PopupWindow's hidden showAtLocation(IBinder, ...) would make the
 * callers' showAtLocation(findViewById(..), ...) ambiguous against the generic findViewById.
 */
public class CommonPopupWindow {

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    private PopupWindow popupWindow;
    private Activity activity;
    private float backGroundLevel = 1.0f;

    private CommonPopupWindow(View contentView, int width, int height) {
        // Focusable, so the back key and outside touches go to the popup first.
        popupWindow = new PopupWindow(contentView, width, height, true);
        // Without a background, a PopupWindow does not dismiss on an outside touch on older
        // platform versions. A transparent drawable keeps the look unchanged.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Any dismissal, whether by touch, back key or dismiss(), restores full brightness. This
        // prevents the activity from staying dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowLevel(1.0f);
            }
        });
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        // Dimming is applied only after the popup is shown, so a show that fails leaves the window
        // alpha unchanged.
        setWindowLevel(backGroundLevel);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
        setWindowLevel(backGroundLevel);
    }

    private void setWindowLevel(float level) {
        // Without an Activity (see Builder.create), the popup still shows but nothing is dimmed.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = level;
        activity.getWindow().setAttributes(params);
    }

    public static class Builder {
        private Context context;
        private int layoutResId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float level = 1.0f;
        private int animationStyle = -1;
        private ViewInterface viewInterface;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(@LayoutRes int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            this.level = level;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface viewInterface) {
            this.viewInterface = viewInterface;
            return this;
        }

        public CommonPopupWindow create() {
            // Inflated with no parent, so the root's layout_width and layout_height are ignored.
            // The popup's size comes only from setWidthAndHeight, which defaults to wrap_content.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            CommonPopupWindow popupWindow = new CommonPopupWindow(view, width, height);
            // -1 means no style was set, so the PopupWindow keeps its default animation.
            if (animationStyle != -1) {
                popupWindow.popupWindow.setAnimationStyle(animationStyle);
            }
            popupWindow.backGroundLevel = level;
            Context c = context;
            // The context may be a wrapper around an Activity. Unwrapping it finds the window to
            // dim, and stops at the first Activity or non-wrapper.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            popupWindow.activity = c instanceof Activity ? (Activity) c : null;
            if (viewInterface != null) {
                // Called last, after the window exists, so the callback can bind views inside the
                // inflated layout.
                viewInterface.getChildView(view, layoutResId);
            }
            return popupWindow;
        }
    }
}
