/*
 * Runs the runtime permission flow that guards InfoActivity's camera and image features, which
 * need camera access and external storage read and write. requestCameraPermission either reports
 * success at once, routes through the activity's rationale dialog, or asks the system with request
 * code 1. The activity must forward its permission results to onRequestPermissionsResult, which
 * turns request code 1 into camera outcomes and code 2 into storage outcomes by calling back into
 * the activity. The rationale callback holds the activity only weakly, so a dialog left open does
 * not keep a finished activity in memory.
 */
package cm.hetao.xiaoke.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class CameraPermissionHelper {
    private static final String[] cameraPermissions =
        {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Holds the same three entries as cameraPermissions, so the code 2 branch tests the rationale
     * flag on exactly the same permissions as the code 1 branch.
     */
    private static final String[] storagePermissions =
        {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The checks run in a fixed order. If everything is already granted, the activity is told at
     * once. If the system wants a rationale shown, the activity shows it and the callback decides
     * later. Otherwise the system dialog opens with request code 1, and its answer comes back
     * through onRequestPermissionsResult.
     */
    static void requestCameraPermission(InfoActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            activity.onCameraPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) {
            activity.showPermissionRationale(new CameraPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, cameraPermissions, 1);
        }
    }

    /**
     * The requestCode passed here must be the one used in requestPermissions; any code other than
     * 1 or 2 is ignored.
     */
    static void onRequestPermissionsResult(InfoActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onCameraPermissionGranted();
                } else {
                    // A denial that still wants a rationale means the user refused without
                    // choosing "don't ask again". A false flag after a denial means the refusal is
                    // permanent, so the activity gets the never-ask-again callback instead.
                    if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) {
                        activity.onPermissionDenied();
                    } else {
                        activity.onPermissionNeverAskAgain();
                    }
                }
                break;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStoragePermissionGranted();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                        activity.onPermissionDenied();
                    } else {
                        activity.onPermissionNeverAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bridges the activity's rationale dialog to the permission request. If the activity has
     * already been collected, proceed and cancel do nothing.
     */
    private static final class CameraPermissionCallback implements PermissionRequest {
        private final WeakReference<InfoActivity> activityRef;

        private CameraPermissionCallback(InfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            InfoActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, cameraPermissions, 1);
            }
        }

        @Override
        public void cancel() {
            InfoActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPermissionDenied();
            }
        }
    }
}
