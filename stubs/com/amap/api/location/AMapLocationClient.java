// Stand-in for the AMap location SDK (com.amap.api.location): reports Android's last known fix, with Geocoder's
// province, city and district, to the listener on the main thread once per startLocation; an error code when there is none.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = locate();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started && listener != null) {
                            listener.onLocationChanged(location);
                        }
                    }
                });
            }
        }).start();
    }

    public boolean isStarted() {
        return started;
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    /**
     * No new fix is requested: the newest cached fix of any enabled provider is reported, however
     * old, where AMap would locate afresh.
     */
    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "no location fix");
        }
        AMapLocation location = new AMapLocation(best);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.setProvince(address.getAdminArea());
                    location.setCity(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
                    location.setDistrict(address.getSubLocality());
                }
            } catch (IOException e) {
                // no address: the fix is reported without province, city and district
            }
        }
        return location;
    }
}
