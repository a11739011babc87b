/*
 * Runs scanMedia behind a READ_EXTERNAL_STORAGE check. scanMediaWithPermissionCheck calls
 * scanMedia at once if the permission is held, or asks the system using request code 4. The answer
 * arrives in onRequestPermissionsResult, which calls scanMedia, neverPermission or notPermission.
 */
package com.mivovel.ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class GalleryActivityPermissionsDispatcher {
    private static final String[] PERMISSION_SCANMEDIA = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_SCANMEDIA = 4;

    private GalleryActivityPermissionsDispatcher() {
    }

    static void scanMediaWithPermissionCheck(GalleryActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANMEDIA)) {
            target.scanMedia();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SCANMEDIA, 4);
        }
    }

    static void onRequestPermissionsResult(GalleryActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 4:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.scanMedia();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANMEDIA)) {
                    target.neverPermission();
                } else {
                    target.notPermission();
                }
            default:
                break;
        }
    }
}
