/*
 * Lazily created singleton that configures and drives the location client held in
 * BuildHomeApplication.mLocationClient. startLocation builds a fresh option for a single low-power
 * fix with address lookup, applies it, then starts the client. stopLocation and destoryLocation
 * act on the same shared client and skip the call when it is null.
 */
package com.ly.buildhome.util;

import com.amap.api.location.AMapLocationClientOption;
import com.ly.buildhome.applicaition.BuildHomeApplication;

/**
 * 定位工具类
 */
public class LocationUtils {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    public static LocationUtils locationUtils;
    public AMapLocationClientOption mLocationOption = null;

    public static LocationUtils getInstance() {
        if (null == locationUtils) {
            locationUtils = new LocationUtils();
        }
        return locationUtils;
    }

    /**
     * 启动定位
     */
    public void startLocation() {
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        //获取最近3s内精度最高的一次定位结果
        //设置setOnceLocationLatest(boolean b)接口为true，
        //启动定位时SDK会返回最近3s内精度最高的一次定位结果。如果设置其为true，
        //setOnceLocation(boolean b)接口也会被设置为true，反之不会，默认为false。
        mLocationOption.setOnceLocationLatest(true);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(true);
        //单位是毫秒
        mLocationOption.setHttpTimeOut(20000);
        // mLocationClient must already exist here, since this method calls it without a null
        // check; the option is set before starting so this request uses it.
        BuildHomeApplication.mLocationClient.setLocationOption(mLocationOption);
        //启动定位客户端
        BuildHomeApplication.mLocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // Stops only a client that exists and reports itself started, so a second call, or a call
        // before startLocation, does nothing.
        if (null != BuildHomeApplication.mLocationClient && BuildHomeApplication.mLocationClient.isStarted()) {
            BuildHomeApplication.mLocationClient.stopLocation();
        }
    }

    /**
     * 销毁定位
     */
    public void destoryLocation() {
        if (null != BuildHomeApplication.mLocationClient) {
            BuildHomeApplication.mLocationClient.onDestroy();
        }
    }


}
