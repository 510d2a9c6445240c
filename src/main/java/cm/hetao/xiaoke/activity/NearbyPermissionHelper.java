/*
 * Turns location permission results delivered to NearbyActivity with request code 3 into one of
 * three callbacks: enabled, disabled or unavailable.
 */
package cm.hetao.xiaoke.activity;

import permissions.dispatcher.PermissionUtils;

final class NearbyPermissionHelper {
    private static final String[] locationPermissions =
        {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    static void onRequestLocationResult(NearbyActivity requester, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    requester.onLocationEnabled();
                } else {
                    // The rationale flag is tested negated here. False after a denial means a
                    // permanent refusal, which maps to onLocationUnavailable. True means the user
                    // can still be asked again, which maps to onLocationDisabled.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(requester, locationPermissions)) {
                        requester.onLocationUnavailable();
                    } else {
                        requester.onLocationDisabled();
                    }
                }
                break;
            default:
                break;
        }
    }
}
