package com.ly.buildhome;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The host's geocoder: every position lies in the province, city and district set here. */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Shared by every Geocoder instance. Null until set is called, and then lookups give an empty
     * list.
     */
    private static Address address;

    public static void set(String province, String city, String district) {
        address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (address == null) {
            return Collections.emptyList();
        }
        // The same Address object is returned each time with its coordinates overwritten, so an
        // earlier result changes with later lookups. maxResults is ignored.
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
