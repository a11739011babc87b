/*
 * Application subclass that sets up SDKs at startup, exposes itself and the screen size through
 * static fields, and turns location fixes into stored preferences and an EventBus event. onCreate
 * initializes RongIM, MobSDK and WeChat registration, loads the province list from assets, then
 * creates the location client wired to mLocationListener. Each non-null fix writes coordinates and
 * a province record to PerfHelper, posts a MessageEvent and stops location through LocationUtils.
 * The province id lookup depends on listArea having been loaded by initCountrys first.
 */
package com.ly.buildhome.applicaition;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.mivovel.FUtil;
import com.mivovel.app.FApplication;
import com.mivovel.config.AppConfig;
import com.mivovel.data.Country;
import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.util.CrashHandler;
import com.ly.buildhome.util.GetAssetsUtil;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.LocationUtils;
import com.ly.buildhome.util.PerfHelper;
import com.mob.MobSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BuildHomeApplication extends FApplication {
    /**
     * Filled from json/province.json by initCountrys. It stays empty if parsing fails, and
     * getProvinceId then returns "".
     */
    private List<AreaModel> listArea = new ArrayList<>();

    /**
     * Assigned in onCreate and static, so other code can reach the application without being
     * handed a Context.
     */
    public static Context context;
    public static BuildHomeApplication app;
    public static Country countrys;
    public static int width;
    public static int height;
    public static AMapLocationClient mLocationClient = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        app = this;
        RongIM.init(this);
        MobSDK.init(this);
        initWeChatPay();
        initCountrys();
        if (Build.VERSION.SDK_INT >= 19) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // mLocationListener is set by a field initializer, so it is already assigned when it is
        // wired in here. The client is created here but not started.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels, read once at startup.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

    }

    private void initWeChatPay() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this.context, null);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * On a JsonException the stack trace is printed and listArea keeps its earlier contents.
     */
    public void initCountrys() {
        countrys = Country.get();
        String data = GetAssetsUtil.getJson("json/province.json", getApplicationContext());
        try {
            listArea = JsonUtils.jsonToArray(data, AreaModel.class);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected AppConfig getAppConfig() {
        AppConfig config = new AppConfig();
        return config;
    }

    /*
     * 定位信息监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null fix is ignored entirely: no preference is written, no event is posted and
            // location is not stopped.
            if (aMapLocation != null) {
                PerfHelper.setInfo("longitude", "" + aMapLocation.getLongitude());
                PerfHelper.setInfo("latitude", "" + aMapLocation.getLatitude());

                // When had_chose is false, current_city is overwritten with the located province.
                // local_city is written whenever the province is non-empty, whatever the flag is.
                Boolean temp = PerfHelper.getBooleanData("had_chose");
                if (!TextUtils.isEmpty(aMapLocation.getProvince())) {

                    AreaModel areaModel = new AreaModel();
                    areaModel.setId(getProvinceId(aMapLocation.getProvince()));
                    areaModel.setRegion_name(aMapLocation.getProvince());
                    areaModel.setLat("" + aMapLocation.getLatitude());
                    areaModel.setLng("" + aMapLocation.getLongitude());

                    try {
                        if (!temp) {
                            PerfHelper.setInfo("current_city", JsonUtils.objectToJson(areaModel));
                        }
                        PerfHelper.setInfo("local_city", JsonUtils.objectToJson(areaModel));
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }

                // Event code 3030 carries the raw location. It is posted even when the province
                // was empty, and location is stopped after each non-null fix.
                MessageEvent messageEvent = new
                        MessageEvent(3030, "", aMapLocation);
                EventBus.getDefault().post(messageEvent);
                LocationUtils.getInstance().stopLocation();
            }
        }
    };

    /**
     * Scans every area and keeps the last one whose region_name contains the given province. For
     * example, if entries 2 and 5 both match, entry 5's id is returned; if nothing matches, the
     * result is "".
     */
    private String getProvinceId(String province) {
        String id = "";
        for (AreaModel areaModel : listArea) {
            if (areaModel.getRegion_name().contains(province)) {
                id = areaModel.getId();
            }
        }
        return id;
    }


    /**
     * Casts whatever application FUtil holds, so it relies on that being this class.
     */
    public static BuildHomeApplication get() {
        return (BuildHomeApplication) FUtil.get().app();
    }
}
