/*
 * Runs MyCustomWebviewActivity's openFileChooseProcessAction only when the camera and
 * external-storage permissions are held, using the PermissionsDispatcher library. If both are
 * already granted, the action runs at once. If a rationale should be shown, the activity gets a
 * PermissionRequest it can proceed with or cancel; otherwise the permissions are requested
 * directly with code 0. onRequestPermissionsResult handles that code: it runs the action when
 * every permission is granted, and otherwise calls the never-ask or denied handler on the
 * activity.
 */
package cn.com.fensanix.vxia.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class MyCustomWebviewActivityPermissionsDispatcher {
    /**
     * The direct request, the rationale proceed path and the result switch all use this code;
     * results with any other code are ignored.
     */
    private static final int REQUEST_OPENFILECHOOSEPROCESSACTION = 0;

    private static final String[] PERMISSION_OPENFILECHOOSEPROCESSACTION = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private MyCustomWebviewActivityPermissionsDispatcher() {
    }

    static String[] getPermissions() {
        return PERMISSION_OPENFILECHOOSEPROCESSACTION;
    }

    static void onRequestPermissionsResult(@NonNull MyCustomWebviewActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENFILECHOOSEPROCESSACTION:
                // verifyPermissions requires every result to be granted. After a denial, a false
                // rationale flag means the system will not ask again, so the never-ask handler is
                // called instead of the denied one.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openFileChooseProcessAction();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENFILECHOOSEPROCESSACTION)) {
                        target.showNeverAskForCameraAndStorage();
                    } else {
                        target.showDeniedForCameraAndStorage();
                    }
                }
                break;
            default:
                break;
        }
    }

    static void openFileChooseProcessActionWithPermissionCheck(@NonNull MyCustomWebviewActivity target) {
        String[] PERMISSIONS = PERMISSION_OPENFILECHOOSEPROCESSACTION;
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.openFileChooseProcessAction();
        } else {
            // This branch does not request anything yet; the request is made only if the activity
            // calls proceed on the object it is given.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
                target.showRationaleForCameraAndStorage(new MyCustomWebviewActivityOpenFileChooseProcessActionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_OPENFILECHOOSEPROCESSACTION);
            }
        }
    }

    private static final class MyCustomWebviewActivityOpenFileChooseProcessActionPermissionRequest implements permissions.dispatcher.PermissionRequest {
        /**
         * A weak reference, so a pending rationale does not keep the activity alive. If the
         * activity has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<MyCustomWebviewActivity> weakTarget;

        private MyCustomWebviewActivityOpenFileChooseProcessActionPermissionRequest(@NonNull MyCustomWebviewActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MyCustomWebviewActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, MyCustomWebviewActivityPermissionsDispatcher.getPermissions(), REQUEST_OPENFILECHOOSEPROCESSACTION);
        }

        @Override
        public void cancel() {
            MyCustomWebviewActivity target = weakTarget.get();
            if (target == null) return;
            // Cancelling the rationale is handled the same way as a denial.
            target.showDeniedForCameraAndStorage();
        }
    }
}
