/*
 * Gates two camera-opening actions of an FActivity on the CAMERA runtime permission. Each
 * WithPermissionCheck method runs the action at once when the permission is already held.
 * Otherwise it stores the call's arguments in a static pending request and asks the system. The
 * activity must forward its permission result to onRequestPermissionsResult, which runs the stored
 * action only when the grant succeeded and clears the slot either way. Pending requests hold the
 * activity weakly, so a destroyed activity is not kept alive by a static field.
 */
package com.mivovel.app;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.mivovel.ui.adapter.ViewHolder;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class FActivityPermissionsDispatcher {

    /**
     * The two request codes must stay distinct, because onRequestPermissionsResult uses them to
     * pick which pending slot the result belongs to.
     */
    private static final int REQUEST_OPENCAMERAPERMISSION = 0;

    private static final int REQUEST_OPENCAMERAWITHCROPPERMISSION = 1;

    /**
     * Both arrays hold the same single permission; each is paired only with its own request code.
     */
    private static final String[] PERMISSION_OPENCAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

    private static final String[] PERMISSION_OPENCAMERAWITHCROPPERMISSION = new String[]{"android.permission.CAMERA"};

    /**
     * One static slot per action, holding the arguments of the latest call that had to ask; a
     * second call before the result arrives overwrites the first, and null means nothing is
     * pending.
     */
    private static GrantableRequest PENDING_OPENCAMERAPERMISSION;

    private static GrantableRequest PENDING_OPENCAMERAWITHCROPPERMISSION;

    private FActivityPermissionsDispatcher() {
    }

    static <V extends View, H extends ViewHolder, D> void openCameraPermissionWithPermissionCheck(FActivity<V, H, D> target, String path) {
        // Fast path: with the permission already granted, nothing is stored and no dialog is
        // shown.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERAPERMISSION)) {
            target.openCameraPermission(path);
        } else {
            // The pending request is stored before asking, so that the result callback can find
            // it.
            PENDING_OPENCAMERAPERMISSION = new FActivityOpenCameraPermissionPermissionRequest<>(target, path);
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERAPERMISSION, REQUEST_OPENCAMERAPERMISSION);
        }
    }

    static <V extends View, H extends ViewHolder, D> void openCameraWithCropPermissionWithPermissionCheck(FActivity<V, H, D> target, int width, int height, String path) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERAWITHCROPPERMISSION)) {
            target.openCameraWithCropPermission(width, height, path);
        } else {
            PENDING_OPENCAMERAWITHCROPPERMISSION = new FActivityOpenCameraWithCropPermissionPermissionRequest<>(target, width, height, path);
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERAWITHCROPPERMISSION, REQUEST_OPENCAMERAWITHCROPPERMISSION);
        }
    }

    /**
     * A result such as {PERMISSION_GRANTED} for code 0 runs openCameraPermission with the stored
     * path, while a denial drops it; unknown request codes leave both slots untouched.
     */
    static <V extends View, H extends ViewHolder, D> void onRequestPermissionsResult(FActivity<V, H, D> target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENCAMERAPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_OPENCAMERAPERMISSION != null) {
                    PENDING_OPENCAMERAPERMISSION.grant();
                }
                // Cleared even after a denial, so a later result with the same code cannot replay
                // an old action.
                PENDING_OPENCAMERAPERMISSION = null;
                break;

            case REQUEST_OPENCAMERAWITHCROPPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_OPENCAMERAWITHCROPPERMISSION != null) {
                    PENDING_OPENCAMERAWITHCROPPERMISSION.grant();
                }
                PENDING_OPENCAMERAWITHCROPPERMISSION = null;
                break;

            default:
                break;
        }
    }

    /**
     * Carries the path argument of a deferred openCameraPermission call until the permission
     * result arrives.
     */
    private static final class FActivityOpenCameraPermissionPermissionRequest<V extends View, H extends ViewHolder, D> implements GrantableRequest {

        private final WeakReference<FActivity<V, H, D>> weakTarget;
        private final String path;

        private FActivityOpenCameraPermissionPermissionRequest(FActivity<V, H, D> target, String path) {
            weakTarget = new WeakReference<>(target);
            this.path = path;
        }

        @Override
        public void proceed() {
            FActivity<V, H, D> target = weakTarget.get();
            if (target == null) return;
            // Asks again with the same request code, so the answer comes back through
            // onRequestPermissionsResult and the same pending slot.
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERAPERMISSION, REQUEST_OPENCAMERAPERMISSION);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            FActivity<V, H, D> target = weakTarget.get();
            // If the activity has already been collected, the deferred action is silently dropped.
            if (target == null) return;
            target.openCameraPermission(path);
        }
    }

    /**
     * Same pattern as the single-path request, but it also keeps the crop width and height for the
     * deferred call.
     */
    private static final class FActivityOpenCameraWithCropPermissionPermissionRequest<V extends View, H extends ViewHolder, D> implements GrantableRequest {

        private final WeakReference<FActivity<V, H, D>> weakTarget;
        private final int width;
        private final int height;
        private final String path;

        private FActivityOpenCameraWithCropPermissionPermissionRequest(FActivity<V, H, D> target, int width, int height, String path) {
            weakTarget = new WeakReference<>(target);
            this.width = width;
            this.height = height;
            this.path = path;
        }

        @Override
        public void proceed() {
            FActivity<V, H, D> target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERAWITHCROPPERMISSION, REQUEST_OPENCAMERAWITHCROPPERMISSION);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            FActivity<V, H, D> target = weakTarget.get();
            if (target == null) return;
            target.openCameraWithCropPermission(width, height, path);
        }
    }
}
