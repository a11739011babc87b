// Stand-in for the AMap 3D map SDK (com.amap.api.maps): which gestures the stand-in MapView accepts.
package com.amap.api.maps;

public final class UiSettings {
    boolean zoomControls = true;
    boolean scrollGestures = true;
    boolean zoomGestures = true;

    /**
     * No zoom buttons are drawn here.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
