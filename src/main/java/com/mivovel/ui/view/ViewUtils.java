/*
 * Groups Android UI helpers behind a lazily created singleton: TextView compound drawables,
 * toasts, window bar flags and sizes, share intents, view measuring, soft keyboard control and
 * scroll glow colour. Instance helpers use the application Context captured when the singleton is
 * built, so FUtil must supply it before the first get(). Several helpers reach hidden framework
 * fields or classes by reflection. When those lookups fail they print or swallow the exception and
 * return -1, false or nothing. The only state carried between calls is the timestamp used by the
 * press-twice check.
 */
package com.mivovel.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovel.FUtil;
import com.mivovel.R;
import com.mivovel.common.FLog;
import com.mivovel.io.IOUtils;
import com.mivovel.ui.view.pull.base.PullBase;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

public class ViewUtils {

    /**
     * volatile is what lets the double-checked locking in get() publish a fully constructed
     * instance to other threads.
     */
    private static volatile ViewUtils UIUTILS = null;
    private ViewUtils(){}
    public static ViewUtils get() {
        if(UIUTILS == null) {
            synchronized(ViewUtils.class) {
                if (UIUTILS == null) {
                    UIUTILS = new ViewUtils();
                }
            }
        }
        
        return UIUTILS;
    } 

    private Context mContent;
    private Resources mResources;
    private long killTempTime;

    {
        // Runs inside the first get() call, so the singleton can only be built once
        // FUtil.get().app() returns a Context.
        mContent = FUtil.get().app();
        mResources = mContent.getResources();
    }

    /**
     * A drawableId of -1 means no drawable, which lets callers clear the image through the same
     * path.
     */
    public void setTextViewImage(TextView tv, @DrawableRes int drawableId, int gravity) {
        Drawable drawable = null;
        if(drawableId != -1) {
            drawable = mContent.getResources().getDrawable(drawableId);
        }
        ViewUtils.get().setTextViewImage(tv, drawable, gravity);
    }

    public void setTextViewImage(TextView tv, Bitmap bitmap, int gravity) {
        Drawable drawable = null;
        if(bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
        }
        ViewUtils.get().setTextViewImage(tv, drawable, gravity);
    }

    public void setTextViewImage(TextView tv, Drawable drawable, int gravity) {
        if(drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
        switch (gravity) {
            case Gravity.LEFT:
                tv.setCompoundDrawables(drawable, null, null, null);
                break;
            case Gravity.RIGHT:
                tv.setCompoundDrawables(null, null, drawable, null);
                break;
            case Gravity.TOP:
                tv.setCompoundDrawables(null, drawable, null, null);
                break;
            case Gravity.BOTTOM:
                tv.setCompoundDrawables(null, null, null, drawable);
                break;
            default:
                throw new RuntimeException("不支持的Gravity参数，请尝试更换其他方向参数或参阅文档注释。");
        }
    }

    public void toastForAndroid(String msg) {
        toastForAndroid(msg, Gravity.NO_GRAVITY, false).show();
    }

    /**
     * Returns the toast without showing it, so the caller must call show(). The one-argument
     * overload passes NO_GRAVITY with zero offsets.
     */
    public Toast toastForAndroid(String msg, int gravity, boolean isLong) {
        Toast toast = Toast.makeText(mContent, msg, Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        return toast;
    }

    public void setActivityTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // requestFeature must run before the activity sets its content view, otherwise the
        // framework throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void showStateBar(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clearing only the fullscreen bit keeps every other window flag, and setAttributes pushes
        // the change to the window.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(lp);
    }

    public void hideStateBar(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags |=  WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(lp);
    }

    public int getStateBarHeight() {
        int h = -1;
        try {
            // The resource id of the internal status_bar_height dimen is read by reflection from
            // the internal R$dimen class. Any failure leaves the result at -1.
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            h = mContent.getResources().getDimensionPixelSize(x);
        }catch (Exception e) {
            FLog.e("Get status bar height fail!");
            e.printStackTrace();
        }

        return h;
    }


    public boolean hasNavigationBar() {
        // check theme attrs
        boolean hasNavigationBar = false;
        Resources rs = mContent.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // check override flag
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {}
        return hasNavigationBar;
    }

    public int getNavigationHeight() {
        int navigationHeight = -1;
        int rid = mContent.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // Only the existence of config_showNavigationBar is checked, not its value. So the
        // navigation_bar_height dimen is returned whenever the platform defines that flag, and -1
        // otherwise.
        if (0 != rid) {
            int resourceId = mContent.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            navigationHeight = mContent.getResources().getDimensionPixelSize(resourceId);
        }
        return navigationHeight;
    }

    public void shared(Context context, String content, String mimeType, String title) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Appending an empty string turns a null content into the text "null" instead of a null
        // extra.
        shareIntent.putExtra(Intent.EXTRA_TEXT, content + "");
        shareIntent.setType(mimeType);//此处可发送多种格式
        context.startActivity(Intent.createChooser(shareIntent, title));
    }

    public void shared(Context context, Uri uri, String mimeType, String title) {
        // URIs that IOUtils does not treat as files are shared as their string form with
        // text/plain, ignoring the given mimeType.
        if(!IOUtils.isFile(uri)) {
            shared(context, uri.toString(), "text/plain", title);
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(mimeType);//此处可发送多种格式
        context.startActivity(Intent.createChooser(shareIntent, title));
    }

    public static int[] measureView(View view) {
        int[] wh = new int[2];
        // UNSPECIFIED on both axes lets the view report its desired size regardless of any parent.
        // The result array is {width, height}.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        wh[0] = view.getMeasuredWidth();
        wh[1] = view.getMeasuredHeight();
        return wh;
    }

    public boolean doubleKillActivity(String hint, long delayMillis) {
        return doubleKillActivity(hint, delayMillis, new com.mivovel.ui.window.toast.Toast(FUtil.get().app()));
    }

    /**
     * The hint is shown and its time stored only when more than delayMillis have passed since the
     * last shown hint, and the method then returns false. For example, with a 2000 ms delay, a
     * call at t=10000 shows the hint, and a call at t=11500 returns true, because 10000 < 9500 is
     * false. Since killTempTime starts at 0, the first call with an ordinary delay shows the hint.
     */
    public boolean doubleKillActivity(String hint, long delayMillis, com.mivovel.ui.window.toast.Toast toast) {
        toast.setMessage(hint);
        if (killTempTime< System.currentTimeMillis()-delayMillis) {
            toast.show();
            killTempTime= System.currentTimeMillis();
            return false;
        } else {
            return true;
        }
    }

    public static void holdDialog(DialogInterface dialog) {
        try {
            // mShowing is looked up on the immediate superclass of the dialog's runtime class, so
            // it only works when that class declares it. Setting it to false makes Dialog's
            // dismiss path return early, so the dialog stays open.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void freeHoldDialog(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // mShowing is restored to true before dismiss() so the dismissal is no longer skipped.
            field.set(dialog, true);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isVisibleSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) FUtil.get().app().getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive(view) reports whether the input method is currently serving this view, and the
        // method uses that as its visibility answer.
        return imm.isActive(view);
    }

    public void hideSoftKeyboard(View view){
        final InputMethodManager imm = (InputMethodManager) FUtil.get().app().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftKeyboard(View view) {
        final InputMethodManager imm = (InputMethodManager) FUtil.get().app().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 设置Activity的状态栏darkMode(黑色模式)
     * @param isDark 设置黑色(还有个explicit模式 xiaomi+flyme)
     */
    public static boolean setStatusBarIconStyle(Activity activity, boolean isDark) {
        // Stays false unless one of the two reflective paths completes without an exception.
        boolean result = false;
        //MIUI6+ 设置黑色模式 只支持MIUIV6以上
        Window window = activity.getWindow();
        // Requires the version parsed by isXiaoMi from build.prop to be at least 6.
        if(isXiaoMi(6)) {
            Class windowClass = window.getClass();
            try {
                String darkFlagField = "EXTRA_FLAG_STATUS_BAR_DARK_MODE";
                Class localClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // Both flag values are static fields, so the object passed to get is ignored.
                int mExtraFlagStatusBarTransparentFlagField = (int)localClass.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").get(localClass);
                int darkMode = (int)localClass.getField(darkFlagField).get(localClass);
                Method setExtraFlagsMethod = ((Class) windowClass).getMethod("setExtraFlags", int.class, int.class);
                if (isDark) {
                    // setExtraFlags takes (value, mask): the dark call sets both bits, while the
                    // light call passes 0 under the dark bit only, which clears dark mode and
                    // leaves the transparent bit as it was.
                    setExtraFlagsMethod.invoke(window, darkMode|mExtraFlagStatusBarTransparentFlagField, darkMode|mExtraFlagStatusBarTransparentFlagField);//状态栏透明和黑色字体
                } else {
                    setExtraFlagsMethod.invoke(window, 0, darkMode);//清除黑色字体
                }
                result=true;
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //修改flyme状态栏字体颜色
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The meizuFlags field exists only on some builds. Where it is missing the
                // exception is swallowed and the result stays false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                int newFlag = darkFlag.getInt(lp)|0x00000200;
                if (!isDark){
                    newFlag = darkFlag.getInt(lp)&~0x00000200;
                }
                darkFlag.set(lp, newFlag);
                window.setAttributes(lp);
                result=true;
            } catch (Exception e) {}
        }

        return result;
    }

    private static boolean isXiaoMi(int miuiVersion){
        boolean result = true;
        try {
            Properties prop = new Properties();
            FileInputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(inputStream);
            inputStream.close();
            // The property value loses its first character and the rest is parsed as an int, e.g.
            // "V12" gives 12. A missing or empty property makes substring throw, and an unreadable
            // file also throws, so either case returns false.
            String str = prop.getProperty("ro.miui.ui.version.name", "");
            int version = Integer.parseInt(str.substring(1,str.length()));
            if (version>=miuiVersion){
                return result;
            }else{
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 向上查找id为rootView的父控件
     * @param tempView 您拥有的控件
     */
    public View getRootView(View tempView) {
        View findView = null;
        // Walks up the parent chain until a view with id rootView is reached. findView keeps the
        // last non-null ancestor, so with no match the topmost View ancestor is returned. A start
        // view that itself has the id returns null because the loop never runs.
        while (tempView!=null && tempView.getId() != R.id.rootView) {
            tempView = tempView.getParent() instanceof View ? (View) tempView.getParent() : null;
            if(tempView != null)
                findView = tempView;
        }

        return findView;
    }



    public void setEdgeGlowColor(View source, @ColorInt int color) {
        Context context = source.getContext();
        try {
            View target = null;
            if(source instanceof PullBase) {
                View tmp = ((PullBase)source).getPullView();
                if(tmp instanceof AbsListView || tmp instanceof ScrollView) {
                    target = tmp;
                }
            } else if (source instanceof AbsListView || source instanceof ScrollView) {
                target = source;
            }

            // mEdgeGlowTop and mEdgeGlowBottom are private fields of the framework class, so they
            // are read from AbsListView or ScrollView rather than from the runtime subclass.
            Class absListViewClass = (target instanceof AbsListView) ? AbsListView.class : ScrollView.class;
            Field mEdgeGlowTopFld = absListViewClass.getDeclaredField("mEdgeGlowTop");
            Field mEdgeGlowBottomFld = absListViewClass.getDeclaredField("mEdgeGlowBottom");
            EdgeEffect newEffectTop;
            EdgeEffect newEffectBottom;

            // A zero color installs EdgeEffectNull, which removes the glow instead of
            // tinting it.
            if(color == 0) {
                newEffectTop = new EdgeEffectNull(context);
                newEffectBottom = new EdgeEffectNull(context);
            } else {
                newEffectTop = new EdgeEffect(context);
                newEffectBottom = new EdgeEffect(context);
                // EdgeEffect draws with its private mPaint, so swapping in a coloured Paint tints
                // the glow without subclassing.
                Field paintFld = EdgeEffect.class.getDeclaredField("mPaint");
                Paint top = new Paint();
                Paint bottom = new Paint();
                top.setAntiAlias(true);
                bottom.setAntiAlias(true);
                top.setColor(color);
                bottom.setColor(color);
                paintFld.setAccessible(true);
                paintFld.set(newEffectTop, top);
                paintFld.set(newEffectBottom, bottom);
                paintFld.setAccessible(false);
            }

            mEdgeGlowTopFld.setAccessible(true);
            mEdgeGlowBottomFld.setAccessible(true);
            mEdgeGlowTopFld.set(target, newEffectTop);
            mEdgeGlowBottomFld.set(target, newEffectBottom);
            mEdgeGlowTopFld.setAccessible(false);
            mEdgeGlowBottomFld.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * draw returning false tells the caller that no further frames are needed, and nothing is
     * painted, so the glow never appears.
     */
    private class EdgeEffectNull extends EdgeEffect {

        public EdgeEffectNull(Context context) {
            super(context);
        }

        @Override
        public boolean draw(Canvas canvas) {
            return false;
        }
    }
}
