// Stand-in for the AMap 3D map SDK (com.amap.api.maps): converts between the map view's pixels and latitude/longitude,
// on a flat projection centred on the camera target (360 / (256 * 2^zoom) degrees per pixel).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /**
     * Unlike AMap's Web Mercator, latitude is scaled like longitude, so north-south distances
     * differ.
     */
    public LatLng fromScreenLocation(Point point) {
        double d = degreesPerPixel(camera.zoom);
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) * d,
                camera.target.longitude + (point.x - width / 2.0) * d);
    }

    public Point toScreenLocation(LatLng latLng) {
        double d = degreesPerPixel(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) / d),
                (int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) / d));
    }
}
