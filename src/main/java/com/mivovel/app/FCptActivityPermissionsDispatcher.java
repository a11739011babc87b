/*
 * Wraps FCptActivity's two camera-opening calls in a runtime CAMERA permission check. Each
 * ...WithPermissionCheck method calls the activity at once when the permission is already held.
 * Otherwise it stores a pending request in a static slot and asks the system for the permission
 * under its own request code. The activity must pass its permission result to
 * onRequestPermissionsResult. That method matches the code, runs the stored request's grant() only
 * when every result was granted, and clears that slot whatever the outcome.
 */
package com.mivovel.app;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class FCptActivityPermissionsDispatcher {

    /**
     * If the permission is missing, the tag is kept in the pending request and the activity method
     * is not called on that path.
     */
    static <V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> void openCameraPermissionWithPermissionCheck(FCptActivity<V, H, D> target, String tag) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERAPERMISSION)) {
            target.openCameraPermission(tag);
        } else {
            // Replaces any earlier pending request for this code, so if this runs twice before the
            // user answers, only the latest tag is delivered.
            PENDING_OPENCAMERAPERMISSION = new FCptActivityOpenCameraPermissionPermissionRequest<>(target, tag);
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERAPERMISSION, REQUEST_OPENCAMERAPERMISSION);
        }
    }

    /**
     * Static so it lasts from the request until the result callback, while the request itself
     * holds the activity only weakly.
     */
    private static GrantableRequest PENDING_OPENCAMERAPERMISSION;

    static <V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> void openCameraWithCropPermissionWithPermissionCheck(FCptActivity<V, H, D> target, int outputW, int outputH, String tag) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERAWITHCROPPERMISSION)) {
            target.openCameraWithCropPermission(outputW, outputH, tag);
        } else {
            // Same pattern as the plain camera path, but also keeps the crop size (for example 300
            // by 300) so the delayed call gets it unchanged.
            PENDING_OPENCAMERAWITHCROPPERMISSION = new FCptActivityOpenCameraWithCropPermissionPermissionRequest<>(target, outputW, outputH, tag);
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERAWITHCROPPERMISSION, REQUEST_OPENCAMERAWITHCROPPERMISSION);
        }
    }

    private static GrantableRequest PENDING_OPENCAMERAWITHCROPPERMISSION;

    /**
     * Codes 2 and 3 pick the pending slot, and any other code falls to default and is ignored.
     */
    static <V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> void onRequestPermissionsResult(FCptActivity<V, H, D> target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENCAMERAPERMISSION:
                // verifyPermissions fails if any entry was denied, and the pending call is then
                // dropped, since nothing here calls cancel().
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_OPENCAMERAPERMISSION != null) {
                        PENDING_OPENCAMERAPERMISSION.grant();
                    }
                }
                // Cleared on both grant and denial, so a stale request cannot fire on a later
                // result with the same code.
                PENDING_OPENCAMERAPERMISSION = null;
                break;
            case REQUEST_OPENCAMERAWITHCROPPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_OPENCAMERAWITHCROPPERMISSION != null) {
                        PENDING_OPENCAMERAWITHCROPPERMISSION.grant();
                    }
                }
                PENDING_OPENCAMERAWITHCROPPERMISSION = null;
                break;
            default:
                break;
        }
    }

    /**
     * Both paths ask for the same permission, and only their distinct request codes keep the two
     * pending slots apart.
     */
    private static final String[] PERMISSION_OPENCAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_OPENCAMERAPERMISSION = 2;

    private static final String[] PERMISSION_OPENCAMERAWITHCROPPERMISSION = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_OPENCAMERAWITHCROPPERMISSION = 3;

    private FCptActivityPermissionsDispatcher() {
    }

    private static final class FCptActivityOpenCameraPermissionPermissionRequest<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> implements GrantableRequest {
        /**
         * If the activity has been collected by the time the user answers, proceed and grant
         * return without doing anything.
         */
        private final WeakReference<FCptActivity<V, H, D>> weakTarget;

        private final String tag;

        private FCptActivityOpenCameraPermissionPermissionRequest(FCptActivity<V, H, D> target, String tag) {
            this.weakTarget = new WeakReference<>(target);
            this.tag = tag;
        }

        /**
         * Sends the system request again with the same code, so the answer comes back through
         * onRequestPermissionsResult.
         */
        @Override
        public void proceed() {
            FCptActivity<V, H, D> target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERAPERMISSION, REQUEST_OPENCAMERAPERMISSION);
        }

        @Override
        public void cancel() {
        }

        /**
         * Reached only from the result handler after a full grant, and it replays the original
         * call with the stored tag.
         */
        @Override
        public void grant() {
            FCptActivity<V, H, D> target = weakTarget.get();
            if (target == null) return;
            target.openCameraPermission(tag);
        }
    }

    private static final class FCptActivityOpenCameraWithCropPermissionPermissionRequest<V extends View, H extends com.mivovel.ui.adapter.ViewHolder, D> implements GrantableRequest {
        private final WeakReference<FCptActivity<V, H, D>> weakTarget;

        private final int outputW;

        private final int outputH;

        private final String tag;

        private FCptActivityOpenCameraWithCropPermissionPermissionRequest(FCptActivity<V, H, D> target, int outputW, int outputH, String tag) {
            this.weakTarget = new WeakReference<>(target);
            this.outputW = outputW;
            this.outputH = outputH;
            this.tag = tag;
        }

        @Override
        public void proceed() {
            FCptActivity<V, H, D> target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERAWITHCROPPERMISSION, REQUEST_OPENCAMERAWITHCROPPERMISSION);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            FCptActivity<V, H, D> target = weakTarget.get();
            if (target == null) return;
            target.openCameraWithCropPermission(outputW, outputH, tag);
        }
    }
}
