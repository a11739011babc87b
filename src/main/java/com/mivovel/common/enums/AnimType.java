package com.mivovel.common.enums;

/**
 * Transition styles selectable for activity switching.
 */
public enum AnimType {
    /**
     * outer slide display
     */
    ACT_HORIZONTAL_SIDE,
    /**
     * scale and fade in
     */
    ACT_SCALE_FADE_IN,
}
