package com.mivovel.io.media.bean;

/**
 * A scanned audio file.
 */
public class Audio extends MediaFile {
    /**ms*/
    private long duration;

    /**
     * In milliseconds. Audio has no getter, but MediaFile.copy still carries the value over.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }
}
