package com.mivovel.entity;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Glide key of an image, identified by its url.
 */
public class ImageCacheKey implements Key {
    private final String url;

    public ImageCacheKey(String url) {
        this.url = url;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // String.valueOf makes a null url hash as "null", consistent with equals and hashCode, so
        // it never throws.
        messageDigest.update(String.valueOf(url).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageCacheKey && String.valueOf(url).equals(String.valueOf(((ImageCacheKey) o).url));
    }

    @Override
    public int hashCode() {
        return String.valueOf(url).hashCode();
    }
}
