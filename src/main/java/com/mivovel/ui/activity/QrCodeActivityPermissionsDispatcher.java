/*
 * Checks and requests the CAMERA permission for QrCodeActivity and routes the outcome to open,
 * notPermission or neverPermission.
 */
package com.mivovel.ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class QrCodeActivityPermissionsDispatcher {
    /**
     * The same one-element array is used for the check, the request and the rationale query.
     */
    private static final String[] PERMISSION_OPEN = new String[]{"android.permission.CAMERA"};

    /**
     * Results arriving with any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_OPEN = 5;

    private QrCodeActivityPermissionsDispatcher() {
    }

    /**
     * If already granted, open runs immediately; otherwise the system request is made and the
     * answer arrives later through onRequestPermissionsResult.
     */
    static void openWithPermissionCheck(QrCodeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPEN)) {
            target.open();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPEN, REQUEST_OPEN);
        }
    }

    static void onRequestPermissionsResult(QrCodeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPEN:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.open();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPEN)) {
                    target.neverPermission();
                } else {
                    target.notPermission();
                }
                break;
            default:
                break;
        }
    }
}
