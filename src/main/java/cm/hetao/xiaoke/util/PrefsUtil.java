package cm.hetao.xiaoke.util;

import android.content.Context;
import android.content.SharedPreferences;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;

/**
 * SharedPreferences 存取；putString/putInt 值在前，putBoolean 键在前
 */
public class PrefsUtil {

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(ApiUrls.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String value, String key) {
        prefs().edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putInt(int value, String key) {
        prefs().edit().putInt(key, value).commit();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
