/*
 * Generic player wrapper exposing its view as type V and its player as type P, plus cover and
 * auto-orientation setters.
 */
package com.mivovel.ui.view.widget.video;

public interface VideoInterface<V,P> {
    void setCover(String cover);
    void setAutoOrientation(boolean isAuto);
    V getVideoView();
    P getMediaPlayer();
}
