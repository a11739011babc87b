package com.mivovel.io.media.bean;

/**
 * A scanned video.
 */
public class Video extends MediaFile {
    /**ms*/
    private long duration;

    /**
     * Milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
