/*
 * Keeps one process-wide FUtil that ties the framework to an FApplication and an AppConfig. init
 * builds it once, and the constructor loads country and MIME data up front when the config asks
 * for them, then logs JVM memory figures and how long setup took. get returns that instance; if
 * nothing has set it up yet, it tries to build one from the layout preview renderer's current
 * context, and otherwise it throws. release reads the same config flags to undo those loads and
 * deletes the image-compression cache directory.
 */
package com.mivovel;

import android.content.Context;

import com.mivovel.app.FApplication;
import com.mivovel.common.FLog;
import com.mivovel.config.AppConfig;
import com.mivovel.data.Country;
import com.mivovel.data.FMime;
import com.mivovel.data.FPath;
import com.mivovel.io.IOUtils;

import java.io.File;
import java.lang.reflect.Method;

public class FUtil {
    /**
     * Declared volatile so a thread that reads a non-null value in the unlocked first check also
     * sees a fully constructed object.
     */
    private static volatile FUtil FUTIL;
    /**
     * init and get lock on different objects, and get calls init while holding this one, so the
     * two are taken in the order LOCK_GET then LOCK.
     */
    private static final Object LOCK_GET = new Object();
    private static final Object LOCK = new Object();
    private FApplication application;
    private AppConfig mAppConfig;

    public FApplication app() {
        if (application == null) {
            throw new ExceptionInInitializerError(
                    "Please invoke Futils(app) on Application#onCreate() and register your Application in manifest.");
        }
        return application;
    }

    private FUtil(FApplication app, AppConfig config) {
        // An exception here is thrown before FUTIL is assigned, so it stays null and a later init
        // can try again. The message prints both arguments to show which one was null.
        if (app == null || config == null) {
            throw new NullPointerException("FUtils init parameter is null:"
                    + "\napp = " + app
                    + "\nconfig = " + config
                    + "\n<F>--------------------------------------------------------------------<F>\n");
        }
        FLog.d("\n<F>--------------------------------------------------------------------<F>\n");
        FLog.d("Start to init the FUtils framework ...");
        long time = System.currentTimeMillis();
        this.application = app;
        this.mAppConfig = config;


        /*
         * 在初始化的时候需要初始化的数据
         */
        // 国家信息
        if (config.isUseCountry()) {
            // get is called only for its side effect, which loads the country data now instead of
            // on first use. It is skipped when the config flag is off.
            Country.get();
        }
        // MIME类型
        if (config.isUseMimeType()) {
            // The MIME table is loaded up front in the same way, under its own flag.
            FMime.get();
        }

        // 打印获取到的JVM参数 =============
        long maxMemory = (long) Runtime.getRuntime().maxMemory();//获取系统分配的最大内存  
        long totalMemory = (long) Runtime.getRuntime().totalMemory();//获取系统分配的内存  
        long freeMemory = (long) Runtime.getRuntime().freeMemory();
        // The byte counts use integer division, so 268435456 bytes prints as 256MB and anything
        // under 1MB prints as 0MB.
        FLog.d("The JVM parameter:"
                + "\ntotalMemory = " + totalMemory / 1024 / 1024 + "MB"
                + "\nfreeMemory = " + freeMemory / 1024 / 1024 + "MB"
                + "\nmaxMemory = " + maxMemory / 1024 / 1024 + "MB");
        // ========================

        /*
         * 初始化完成
         */
        long time2 = System.currentTimeMillis();
        FLog.d("FUtils framework init is complete.\nTotal time:" + (time2 - time) + "ms");
        FLog.d("\n<F>--------------------------------------------------------------------<F>\n");
    }

    public synchronized void release() {
        FLog.d("\n<F>--------------------------------------------------------------------<F>\n");
        FLog.d("Start to release the FUtils framework ...");

        // These are the same flags the constructor checked, read from the stored config.
        if (mAppConfig.isUseCountry()) {
            Country.release();
        }
        if (mAppConfig.isUseMimeType()) {
            FMime.release();
        }
        // The compress cache directory is deleted on every release, whatever the config flags say.
        IOUtils.delete(new File(FPath.get().SDCARD_CACHE_IMAGE_COMPRESS));

        FLog.d("FUtils release init is complete");
        FLog.d("\n<F>--------------------------------------------------------------------<F>\n");
    }

    public static void init(FApplication app, AppConfig appConfig) {
        // The first test avoids locking once setup is done, and the second stops two racing
        // callers from both constructing. After the first success, later calls are ignored even if
        // they pass different arguments.
        if (FUTIL == null) {
            synchronized (LOCK) {
                if (FUTIL == null) {
                    FUTIL = new FUtil(app, appConfig);
                }
            }
        }
    }

    /**
     * 单例获取当前实例
     * <p>
     * 注意：这个方法在非初始化前调用会抛出异常
     *
     * @throws ExceptionInInitializerError
     */
    public static final FUtil get() {
        if (FUTIL == null) {
            synchronized (LOCK_GET) {
                if (FUTIL == null) {
                    // 在布局预览（layoutlib）环境下使用模拟的application初始化
                    try {
                        // Looks up the layout preview renderer by name. On a device the class is
                        // absent, so the lookup throws and the error below is raised instead.
                        Class<?> clazz
                                = Class.forName("com.android.layoutlib.bridge.impl.RenderAction");
                        Method method = clazz.getDeclaredMethod("getCurrentContext");
                        Context context = (Context) method.invoke(null);
                        // init checks FUTIL again under LOCK, so this cannot replace an instance
                        // that another thread created in the meantime.
                        init(new MockApplication(context), new AppConfig());
                    } catch (Throwable e) {
                        // 初始化失败
                        throw new ExceptionInInitializerError(
                                "The FUtils framework is not initialize, It is recommended that you initialize in the onCreate method in Application.");
                    }
                }
            }
        }
        return FUTIL;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    /**
     * Minimal FApplication for the preview path. It wraps the renderer's context through
     * attachBaseContext and supplies a default AppConfig.
     */
    private static class MockApplication extends FApplication {
        public MockApplication(Context app) {
            attachBaseContext(app);
        }

        @Override
        protected AppConfig getAppConfig() {
            // Returns a new default config on each call, so a change made to one result is not
            // seen by the next call.
            return new AppConfig();
        }
    }
}
