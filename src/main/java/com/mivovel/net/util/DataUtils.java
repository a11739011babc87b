package com.mivovel.net.util;

import android.location.Address;
import android.location.Geocoder;

import com.mivovel.FUtil;

import java.util.List;
import java.util.Locale;

/**
 * Location data helpers.
 */
public final class DataUtils {
    private static final DataUtils INSTANCE = new DataUtils();

    private DataUtils() {
    }

    public static DataUtils get() {
        return INSTANCE;
    }

    /**
     * Reverse geocodes a GPS point on the calling thread with the platform Geocoder.
     *
     * @param index      which of the results to return
     * @param maxResults how many results to ask for
     * @param lngLat     longitude, latitude
     * @return the address lines of that result, or null when there is none
     */
    public String getGpsAddressSync(int index, int maxResults, double[] lngLat) throws Exception {
        // With no geocoding backend this gives null instead of an exception.
        if (!Geocoder.isPresent()) return null;
        List<Address> list = new Geocoder(FUtil.get().app(), Locale.getDefault())
                .getFromLocation(lngLat[1], lngLat[0], maxResults);
        // An index past the results gives null; a negative index throws.
        if (list == null || list.size() <= index) return null;
        Address address = list.get(index);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            // Lines are joined with no separator.
            text.append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : null;
    }
}
