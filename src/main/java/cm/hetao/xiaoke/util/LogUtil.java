package cm.hetao.xiaoke.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private static final String TAG = "xiaoke";

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        logError(msg);
    }
}
