package com.mivovel.common.enums;

/**
 * Media category filter; the two last values combine the single types.
 */
public enum MediaType {
    /**
     * picture
     */
    IMAGE,
    /**
     * video
     */
    VIDEO,
    /**
     * audio
     */
    AUDIO,
    /**
     * Picture and video
     */
    IMAGE_AND_VIDEO,
    /**
     * All
     */
    ALL,
}
