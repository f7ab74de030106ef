/*
 * Runs the runtime permission flow for LuMainActivity over five permissions: camera, internet,
 * Wi-Fi state, and coarse and fine location. permissionSucceedWithPermissionCheck calls
 * permissionSucceed at once when all five are held. It hands a PermissionRequest to
 * permissionShowRationable when a rationale should be shown, and otherwise asks the system with
 * request code 0. The activity must forward onRequestPermissionsResult here, which turns the grant
 * results into one of three callbacks.
 */
package mykj.muchun.com.Activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LuMainActivityPermissionsDispatcher {
    /**
     * Results with any other request code are ignored.
     */
    private static final int REQUEST_PERMISSIONSUCCEED = 0;

    private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[]{"android.permission.CAMERA", "android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Only has static entry points, so it is never instantiated.
     */
    private LuMainActivityPermissionsDispatcher() {
    }

    static void permissionSucceedWithPermissionCheck(LuMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
            target.permissionSucceed();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
            target.permissionShowRationable(new LuMainActivityPermissionSucceedPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
        }
    }

    static void onRequestPermissionsResult(LuMainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            default:
                break;
            case REQUEST_PERMISSIONSUCCEED:
                // Grant means every requested permission was granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionSucceed();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
                    target.permissionAskAgain();
                } else {
                    target.permissionDenied();
                }
        }
    }

    /**
     * Holds the activity weakly, so a pending request does not keep a destroyed activity alive.
     * proceed asks the system again and cancel reports a denial. Both do nothing once the activity
     * has been collected.
     */
    private static final class LuMainActivityPermissionSucceedPermissionRequest implements PermissionRequest {
        private final WeakReference<LuMainActivity> weakTarget;

        private LuMainActivityPermissionSucceedPermissionRequest(LuMainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            LuMainActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
            }
        }

        public void cancel() {
            LuMainActivity target = this.weakTarget.get();
            if (target != null) {
                target.permissionDenied();
            }
        }
    }
}
