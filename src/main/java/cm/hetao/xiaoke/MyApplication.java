/*
 * Process-wide state for the app: the server address, the storage path, the current location and
 * order tab, and the open activities. The static URL builders join baseUrl with an ApiUrls path.
 * buildUserUrl also appends the user id and token held by PrefsUtil, so logins must write, and
 * logout clears, the same "user_id" and "user_token" keys. The instance is set only in onCreate,
 * so getInstance returns null until the application object has been created.
 */
package cm.hetao.xiaoke;

import android.app.Activity;
import android.app.Application;

import cm.hetao.xiaoke.util.AppUtil;
import cm.hetao.xiaoke.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyApplication extends Application {

    // 服务器地址（可用系统属性 xiaoke.baseUrl 覆盖）
    public static String baseUrl = System.getProperty("xiaoke.baseUrl", "http://localhost:18080/");
    // 图片路径是相对服务器地址的
    public static String imageBaseUrl = baseUrl;
    // 下载与缓存目录
    public static String storageDir = AppUtil.getExternalPath() + "/xiaoke/";

    // 为 true 时，版本检查没有新版本也提示“已经是最新版本”
    public static boolean manualVersionCheck = false;
    public static boolean relaxedChecks = false;
    // 微信登录取得的 openid
    public static String weixinOpenId = "";

    private static MyApplication instance;
    // 订单列表当前的标签（OrderAdapter 读取）
    private static int orderTab = 0;
    // 当前位置，Double.MIN_VALUE 表示尚未定位
    private static double latitude = Double.MIN_VALUE;
    private static double longitude = Double.MIN_VALUE;

    /**
     * Filled by addActivity and emptied only by exitApp, after exitApp has finished each entry.
     */
    private final List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 关闭所有页面
    public void exitApp() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    // 清除保存的用户和令牌
    public static void logout() {
        // After this, getStoredUserId returns 0 and buildUserUrl sends user=0 with an empty token.
        PrefsUtil.putInt(0, "user_id");
        PrefsUtil.putString("", "user_token");
        weixinOpenId = "";
    }

    public static int getStoredUserId() {
        return PrefsUtil.getInt("user_id");
    }

    public static int getOrderTab() {
        return orderTab;
    }

    public static void setOrderTab(int tab) {
        orderTab = tab;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double lat) {
        latitude = lat;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double lng) {
        longitude = lng;
    }

    public static String buildUrl(String path) {
        return baseUrl + path;
    }

    // 附加保存的用户 id 和令牌
    public static String buildUserUrl(String path) {
        // Example: with base B, stored id 7 and token "t", the path "api/order/list" becomes B +
        // "api/order/list?user=7&token=t".
        return baseUrl + path + (path.contains("?") ? "&" : "?")
                + "user=" + PrefsUtil.getInt("user_id") + "&token=" + PrefsUtil.getString("user_token");
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public String getCachePath() {
        return storageDir + "cache/";
    }
}
