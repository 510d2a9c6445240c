// Stand-in for umeng's UMShareAPI: WeChat is not installed on this device, so sign-in and its revoking answer with an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    static final String NOT_INSTALLED = "没有安装微信";
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(platform, ACTION_AUTHORIZE, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(platform, ACTION_DELETE, listener);
    }

    // onStart at once, then onError on the main thread.
    private static void fail(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        listener.onStart(platform);
        // Fails even where WeChat is installed, so sign-in never completes; umeng's calls go to
        // the platform app.
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(platform, action, new Throwable(NOT_INSTALLED)));
    }
}
