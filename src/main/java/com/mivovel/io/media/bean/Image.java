/*
 * Media file entry that also records whether the image is a GIF.
 */
package com.mivovel.io.media.bean;

public class Image extends MediaFile {

    private boolean isGif;

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

}
