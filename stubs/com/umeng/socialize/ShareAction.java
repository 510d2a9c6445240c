// Stand-in for umeng's ShareAction: WeChat is not installed on this device, so a share answers with an error.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    // onStart at once, then onError on the main thread.
    public void share() {
        if (callback != null) {
            callback.onStart(platform);
            // Nothing is shared, not even the withMedia page, and onResult never comes; umeng's
            // share sends it to the platform.
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(platform, new Throwable(UMShareAPI.NOT_INSTALLED)));
        }
    }
}
