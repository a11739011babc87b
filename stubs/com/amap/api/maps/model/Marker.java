// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model): a marker kept by the stand-in AMap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public Bitmap getIconBitmap() {
        return options.icon == null ? null : options.icon.bitmap;
    }
}
