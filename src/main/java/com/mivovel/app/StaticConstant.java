/*
 * Three distinct consecutive int flags, 360, 361 and 362, derived from one base value.
 */
package com.mivovel.app;

final class StaticConstant {
    private StaticConstant() {
    }

    static final int INTENT_OPEN_CAMERA_FLAG = 360;
    static final int INTENT_OPEN_GALLERY_FLAG = INTENT_OPEN_CAMERA_FLAG + 1;
    static final int INTENT_OPEN_CROP_FLAG = INTENT_OPEN_CAMERA_FLAG + 2;

}
