/*
 * Runs the runtime permission flow that asks HomePageActivity for fine and coarse location access.
 * requestLocationPermission grants at once when access is already held. Otherwise it either shows
 * the activity's rationale dialog through a weakly held callback, or issues a system request with
 * code 0. The activity must pass its results to onRequestLocationResult, which turns a code 0
 * result into granted, denied or never-ask-again callbacks.
 */
package cm.hetao.xiaoke.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class LocationPermissionHelper {
    private static final String[] locationPermissions =
        {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Both location permissions must be held for the immediate grant path. Holding only coarse
     * access still leads to a rationale or a system request.
     */
    static void requestLocationPermission(HomePageActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, locationPermissions)) {
            activity.onPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, locationPermissions)) {
            activity.showPermissionRationale(new LocationPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, locationPermissions, 0);
        }
    }

    /**
     * Only request code 0 is handled, which matches the code used by requestLocationPermission and
     * the callback's proceed. Results for other codes fall through untouched.
     */
    static void onRequestLocationResult(HomePageActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onPermissionGranted();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(activity, locationPermissions)) {
                        /**
                         * 如果用户勾选了“不再提示“选项，则该方法返回false 用户会再次弹出窗口 再次之后
                         * 如果用户没有勾选“不再提示”，该方法返回true 窗口一直提示
                         */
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
     * Weakly references the activity so that a rationale dialog still showing after the activity
     * is destroyed does not keep it alive. Both actions become no-ops once the reference is
     * cleared.
     */
    private static final class LocationPermissionCallback implements PermissionRequest {
        private final WeakReference<HomePageActivity> activityRef;

        private LocationPermissionCallback(HomePageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // Proceeding repeats the system request with code 0, so the answer goes back through
            // onRequestLocationResult.
            HomePageActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, locationPermissions, 0);
            }
        }

        @Override
        public void cancel() {
            // Cancelling the rationale is treated as a plain denial.
            HomePageActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPermissionDenied();
            }
        }
    }
}
