// Stand-in for the version-check library's AllenChecker: starts the check service named in the params.
package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.Intent;

public class AllenChecker {

    public static void startVersionCheck(Context context, VersionParams params) {
        Intent intent = new Intent(context, params.service);
        intent.putExtra(VersionParams.KEY, params);
        context.startService(intent);
    }
}
