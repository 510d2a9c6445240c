/*
 * Robolectric tests that drive the app's nearby map, shop list, service page, shop page, shop map
 * and service web page against the demo server data, checking shown text, started intents and
 * toasts. Each test logs in first and, where a screen needs a position, sets it before starting
 * the screen. The private helpers work on the started activity: locate sets both the device fix
 * and the coordinates held by MyApplication, tap sends a down/up pair of touch events to a
 * MapView, and row/rowText read RecyclerView rows that may not be laid out yet. Intents are
 * checked one at a time in the order the clicks started them.
 */
package cm.hetao.xiaoke.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.AppTest;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.NearShopInfo;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import java.time.Duration;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby map, shop list, service page, shop page, shop map and service web page. */
public class ShopTest extends AppTest {

    /**
     * Toast text the service page shows when it could not load the shop. The tests expect it both
     * when the page opens and again on every click that needs the missing data.
     */
    private static final String FAIL = "店铺信息获取失败,请重新启动页面尝试!";

    /** The device's position, and the app's as the home page stores it after locating. */
    private void locate(double lat, double lng) {
        // Setting MyApplication as well lets a screen that reads the stored coordinates start with
        // a known position without first passing through a screen that locates.
        setPosition(lat, lng);
        MyApplication.setLatitude(lat);
        MyApplication.setLongitude(lng);
    }

    /**
     * The id must belong to a MapView, or the cast throws ClassCastException.
     */
    private static AMap map(Activity activity, int id) {
        return ((MapView) activity.findViewById(id)).getMap();
    }

    /** A finger tap on the map: on a marker's icon (just above its point, whichever anchor), or on a view it shows. */
    private static void tap(Activity activity, int mapId, Marker marker, View target) {
        View map = activity.findViewById(mapId);
        float x, y;
        if (target == null) {
            // Projects the marker's geographic position to pixels within the map view. Moving up 8
            // px puts the tap on the icon, which sits above its point. For example, a marker
            // projected to (400, 300) is tapped at (400, 292).
            Point p = ((MapView) map).getMap().getProjection().toScreenLocation(marker.getPosition());
            x = p.x;
            y = p.y - 8;
        } else {
            int[] at = new int[2], origin = new int[2];
            target.getLocationInWindow(at);
            map.getLocationInWindow(origin);
            // Converts the target's centre into the map view's own coordinates by subtracting the
            // two window origins. For example, a 100×40 target at window (120, 200) inside a map
            // at window (0, 80) is tapped at (170, 140).
            x = at[0] - origin[0] + target.getWidth() / 2f;
            y = at[1] - origin[1] + target.getHeight() / 2f;
        }
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and the up event comes 50 ms later, so the map reads them
        // as a short tap rather than a long press.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper for 500 ms lets the map's click handling and anything it posts
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View row(RecyclerView list, int position) {
        // Gives null while the row is not laid out. This is why row and rowText return null rather
        // than throwing, so wait conditions simply stay false until the list has drawn.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        View row = row(list, position);
        // Passes null on, so a check such as "¥22".equals(rowText(...)) stays false rather than
        // failing while the list is still empty.
        return row == null ? null : text(row, id);
    }

    // region nearby map

    @Test
    @Config(qualifiers = "w1600dp-h800dp")
    public void nearbyMapMarksShopsAndOpensTheTappedOne() {
        // The large screen qualifier gives the map enough visible area for the on-screen marker
        // count to include every shop plus the own-position marker.
        loginDemo();
        locate(34.755, 113.675);
        NearbyActivity nearby = start(NearbyActivity.class);
        AMap map = map(nearby, R.id.map_nearby);
        // Five markers are expected: the four shops and the marker titled 我的位置, which marks the
        // device's position.
        waitFor(() -> map.getMapScreenMarkers().size() == 5);
        // The camera must centre on the located position, within 1e-4 degrees.
        assertEquals(34.755, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(113.675, map.getCameraPosition().target.longitude, 1e-4);
        TreeSet<String> shops = new TreeSet<>();
        Marker zhongyuan = null;
        for (Marker marker : map.getMapScreenMarkers()) {
            NearShopInfo shop = (NearShopInfo) marker.getObject();
            // Only the own-position marker has no NearShopInfo object, so it adds its title while
            // shops add their ids. TreeSet then sorts the digits ahead of the CJK title, giving
            // "[1, 2, 3, 4, 我的位置]".
            shops.add(shop == null ? marker.getTitle() : shop.getShop_id());
            if (shop != null && shop.getShop_id().equals("2")) {
                zhongyuan = marker;
            }
        }
        assertEquals("[1, 2, 3, 4, 我的位置]", shops.toString());

        // The first tap, on shop 2's icon, must open its info window with the shop name and wash
        // price.
        tap(nearby, R.id.map_nearby, zhongyuan, null);
        assertEquals("小蝌美车(中原路店)", text(nearby, R.id.inforwindow_shop));
        assertEquals("洗车22元", text(nearby, R.id.inforwindow_price));
        // The second tap lands on the info window itself (the parent of the name view), which must
        // open the service page for shop "2" and shop service 201.
        tap(nearby, R.id.map_nearby, zhongyuan, (View) nearby.findViewById(R.id.inforwindow_shop).getParent());
        Intent detail = waitForStarted(nearby);
        assertOpened(ShopDetailActivity.class, detail);
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals(201, detail.getIntExtra("shop_service_id", 0));

        // The prompt view leads to the shop list.
        click(nearby, R.id.tvPrompt);
        assertOpened(ShopListActivity.class, waitForStarted(nearby));
    }

    @Test
    public void nearbyWithoutPositionOffersSettingsThenLocatesOnce() {
        loginDemo();
        LocationManager locationManager = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With GPS off, the screen must offer the location settings through a dialog; clicking 去设置
        // starts the settings intent for a result.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NearbyActivity nearby = start(NearbyActivity.class);
        clickInDialog("去设置");
        ShadowActivity.IntentForResult settings = shadowOf(nearby).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setPosition(34.756, 113.665);
        // Turning GPS back on and returning from settings must make the screen locate at the new
        // fix and store it in MyApplication.
        shadowOf(nearby).receiveResult(settings.intent, Activity.RESULT_OK, null);
        AMap map = map(nearby, R.id.map_nearby);
        waitFor(() -> map.getMapScreenMarkers().size() == 2);
        assertEquals(34.756, MyApplication.getLatitude(), 0);
        // Eleven more seconds of idle time must leave two markers. This shows the screen locates
        // only once after the first fix and does not add markers again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(2, map.getMapScreenMarkers().size());
    }

    @Test
    public void nearbyWithLocatingAllowedLocatesAndMarksShops() {
        loginDemo();
        // With the fine-location permission granted, the screen locates straight away, with no
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setPosition(34.756, 113.665);
        NearbyActivity nearby = start(NearbyActivity.class);
        AMap map = map(nearby, R.id.map_nearby);
        waitFor(() -> map.getMapScreenMarkers().size() == 2);
        assertEquals(34.756, MyApplication.getLatitude(), 0);
    }

    @Test
    public void nearbyLocationMistakes() {
        loginDemo();
        NearbyActivity nearby = start(NearbyActivity.class);
        // Without the permission, starting the screen only toasts a request to grant it.
        assertEquals("没有打开定位权限,请检查并授权小蝌美车定位权限", ShadowToast.getTextOfLatestToast());

        LocationManager locationManager = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The controller is kept so the test can later take this screen through pause, stop and
        // destroy while it is still locating.
        ActivityController<NearbyActivity> closing = Robolectric.buildActivity(NearbyActivity.class, new Intent(context, NearbyActivity.class)).setup();
        nearby = closing.get();
        clickInDialog("去设置");
        setPosition(34.756, 113.665);
        // Cancelling the settings screen must give the toast warning that locating may fail with
        // the location switch off.
        shadowOf(nearby).receiveResult(shadowOf(nearby).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitForToast("未打开位置开关，可能导致定位失败或定位不准，请打开位置开关后重启该页面,否则将无法获取到数据!");
        // closed while still locating: it locates no more
        closing.pause().stop().destroy();
        // The reset clears the last toast, so the null check below catches any toast the destroyed
        // screen might still post during the six idle seconds.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // endregion

    // region shop list

    @Test
    public void shopListSortsFiltersAndOpensARow() {
        loginDemo();
        locate(34.755, 113.675);
        ShopListActivity list = start(ShopListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_nearby);
        // The default list has ¥22 as its first price.
        waitFor(() -> "¥22".equals(rowText(rows, 0, R.id.tv_service_price)));

        click(list, R.id.ns_vehicleType);
        // Choosing the third vehicle-type item reloads the list with waxing (¥110) at the top.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> "¥110".equals(rowText(rows, 0, R.id.tv_service_price)));
        assertEquals("打蜡", rowText(rows, 0, R.id.tv_service_name));
        // Each click on price sort flips the order. The first click puts ¥680 first and the second
        // puts ¥110 first.
        click(list, R.id.rl_sort_price);
        waitFor(() -> "¥680".equals(rowText(rows, 0, R.id.tv_service_price)));
        click(list, R.id.rl_sort_price);
        waitFor(() -> "¥110".equals(rowText(rows, 0, R.id.tv_service_price)));
        // Distance sort also flips on each click, giving ¥680 and then ¥140 at the top.
        click(list, R.id.rl_sort_distance);
        waitFor(() -> "¥680".equals(rowText(rows, 0, R.id.tv_service_price)));
        click(list, R.id.rl_sort_distance);
        waitFor(() -> "¥140".equals(rowText(rows, 0, R.id.tv_service_price)));

        // After the second distance sort, the top row must open shop "3", service 305.
        row(rows, 0).performClick();
        Intent detail = waitForStarted(list);
        assertOpened(ShopDetailActivity.class, detail);
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals(305, detail.getIntExtra("shop_service_id", 0));
    }

    @Test
    public void shopListFarFromEveryShopSaysSo() {
        loginDemo();
        // This position is far from every demo shop, so the list loads empty and shows the no-shop
        // text.
        locate(39.9, 116.4);
        ShopListActivity list = start(ShopListActivity.class);
        waitFor(() -> list.findViewById(R.id.tv_not_shop).getVisibility() == View.VISIBLE);
        RecyclerView rows = list.findViewById(R.id.rv_nearby);
        assertEquals(0, rows.getAdapter().getItemCount());
        // back among the shops, the next load lists them without the text
        locate(34.755, 113.675);
        // The sort click reloads the list from the position now stored, which brings rows back and
        // hides the text.
        click(list, R.id.rl_sort_price);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertFalse(list.findViewById(R.id.tv_not_shop).getVisibility() == View.VISIBLE);
    }

    // endregion

    // region service page

    private ShopDetailActivity openService(String shopId, int shopServiceId) {
        // The shop id goes as a String extra and the service id as an int, the same types the
        // nearby map and the list send.
        return start(ShopDetailActivity.class, new Intent().putExtra("id", shopId).putExtra("shop_service_id", shopServiceId));
    }

    @Test
    public void servicePageShowsTheServiceClaimsACouponAndLeadsOn() {
        // Uses another account than the demo login, one that can see and claim the coupon checked
        // below.
        login("13900000001", "654321");
        locate(34.755, 113.675);
        ShopDetailActivity detail = openService("1", 104);
        // Waits for both the coupon count and the distance line before asserting on the other
        // fields of the page.
        waitFor(() -> text(detail, R.id.tv_coupon_count).equals("共1张") && text(detail, R.id.tv_distance_when1).startsWith("距离"));
        assertEquals("打蜡", text(detail, R.id.tv_service_name));
        assertEquals("￥120元", text(detail, R.id.tv_service_price));
        assertEquals("门市价：150", text(detail, R.id.tv_counterPrice));
        assertEquals("已售41", text(detail, R.id.tv_soldOut));
        assertEquals("小蝌美车(金水路店)", text(detail, R.id.tv_shopName));
        assertEquals("地址：郑州市金水区金水路118号", text(detail, R.id.tv_location));
        assertEquals(5f, ((RatingBar) detail.findViewById(R.id.rb_score)).getRating(), 0);
        assertEquals("1人评价", text(detail, R.id.tv_comment_count1));
        assertEquals("距离: 1km(到店用时3分钟)", text(detail, R.id.tv_distance_when1));
        RecyclerView comments = detail.findViewById(R.id.rv_evaluate);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        assertEquals("美容满100减20", text(detail, R.id.tv_coupon_condition));

        click(detail, R.id.ll_get_coupon);
        // The coupon list opens in a PopupWindow, so its rows are found through Robolectric's
        // latest popup, not through the activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView coupons = popup.getContentView().findViewById(R.id.rv_coupon_list);
        waitFor(() -> row(coupons, 0) != null);
        TextView claim = row(coupons, 0).findViewById(R.id.tv_xrvitem_receive);
        claim.performClick();
        // The claim button's text changing to 已领取 is the sign the claim finished. The server's
        // member coupon list must then contain the coupon.
        waitFor(() -> claim.getText().toString().equals("已领取"));
        assertTrue(get(ApiUrls.memberCouponListUrl).getString("data").contains("美容满100减20"));

        // Each entry is {view id, activity it must open, extra key, expected value}. Value types
        // matter: the extra is compared with equals, so the Integer 4 would not match a String
        // "4".
        Object[][] leads = {{R.id.tv_lookAtTheStore, OrderUnderActivity.class, "service_id", 4},
                {R.id.rl_shop, ShowShopActivity.class, "id", "1"}, {R.id.iv_location, MapDetailActivity.class, "lat", "34.758"},
                {R.id.ll_service_detail, ServiceDetailActivity.class, "service_id", 4},
                {R.id.ll_show_evaluate, CommentActivity.class, "id", 104}};
        // Each waitForStarted takes the intent this click started, so every click is checked
        // against its own entry in order.
        for (Object[] lead : leads) {
            click(detail, (Integer) lead[0]);
            Intent next = waitForStarted(detail);
            assertOpened((Class<?>) lead[1], next);
            assertEquals(lead[3], next.getExtras().get((String) lead[2]));
        }
        click(detail, R.id.iv_phone);
        Intent dial = waitForStarted(detail);
        // Action and data are joined into one string so a single assertion shows both.
        assertEquals(Intent.ACTION_DIAL + " tel:0371-65550101", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void servicePageWithoutItsDataSaysSo() {
        loginDemo();
        // Without a shop_service_id extra, the service load fails and the page toasts FAIL.
        ShopDetailActivity detail = start(ShopDetailActivity.class, new Intent().putExtra("id", "1"));
        assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.tv_lookAtTheStore, R.id.rl_shop, R.id.ll_service_detail, R.id.iv_phone}) {
            // Every click would show the same text, so the toast is reset first; the assertion
            // then proves this click toasted again.
            ShadowToast.reset();
            click(detail, id);
            assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
        }
        // The location icon gives its own toast and, like the other views here, must start
        // nothing.
        click(detail, R.id.iv_location);
        assertEquals("未获取到地址信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    // endregion

    // region shop page

    @Test
    public void shopPageShowsPhotosServicesAndLeadsOn() {
        loginDemo();
        ShowShopActivity shop = start(ShowShopActivity.class, new Intent().putExtra("id", "1"));
        // The photo count is the last text checked on load: 3张 for shop "1".
        waitFor(() -> text(shop, R.id.tv_image).equals("3张"));
        assertEquals("小蝌美车(金水路店)", text(shop, R.id.tv_shop_name));
        assertEquals("服务(5)", text(shop, R.id.tv_service_number));
        assertEquals(4.5f, ((RatingBar) shop.findViewById(R.id.rb_score)).getRating(), 0);
        RecyclerView names = shop.findViewById(R.id.rv_service);
        // The fifth service name row (position 4) exists only once the list has laid out five
        // rows, matching 服务(5).
        waitFor(() -> row(names, 4) != null);
        assertEquals("内饰清洗", text(row(names, 4), R.id.tv_service));

        RecyclerView services = shop.findViewById(R.id.rv_shopservice);
        waitFor(() -> row(services, 1) != null);
        // The second service row must open shop "1", service 102. The id is a String extra and the
        // service id an int.
        row(services, 1).performClick();
        Intent detail = waitForStarted(shop);
        assertOpened(ShopDetailActivity.class, detail);
        assertEquals("1 102", detail.getStringExtra("id") + " " + detail.getIntExtra("shop_service_id", 0));
        click(shop, R.id.iv_phone);
        assertEquals("tel:0371-65550101", waitForStarted(shop).getData().toString());
        // rl_phone leads to the map screen, passing the shop's longitude and id as String extras.
        click(shop, R.id.rl_phone);
        Intent map = waitForStarted(shop);
        assertOpened(MapDetailActivity.class, map);
        assertEquals("113.686 1", map.getStringExtra("lng") + " " + map.getStringExtra("shop_id"));
    }

    @Test
    public void shopPageWithoutPhotosCountsNone() {
        loginDemo();
        // Removing the images field from stored shop 2 before the page loads must make the count
        // read 0张.
        stored("shops", 2).remove("images");
        ShowShopActivity shop = start(ShowShopActivity.class, new Intent().putExtra("id", "2"));
        waitFor(() -> text(shop, R.id.tv_image).equals("0张"));
        assertEquals("小蝌美车(中原路店)", text(shop, R.id.tv_shop_name));
    }

    @Test
    public void shopPageOfAnUnknownShopSaysSo() {
        loginDemo();
        // Id "9" matches no shop, so loading toasts 店铺不存在.
        ShowShopActivity shop = start(ShowShopActivity.class, new Intent().putExtra("id", "9"));
        waitForToast("店铺不存在");
        // With no shop loaded, the phone and map views each toast their own message and start
        // nothing.
        click(shop, R.id.iv_phone);
        assertEquals("未查询到该手机号", ShadowToast.getTextOfLatestToast());
        click(shop, R.id.rl_phone);
        assertEquals("未获取到地址信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    // endregion

    // region shop map and service web page

    private MapDetailActivity openMap(String lat, String lng, String shopId) {
        Intent intent = new Intent().putExtra("lat", lat).putExtra("lng", lng).putExtra("shop_name", "小蝌美车(金水路店)");
        // When shopId is null, no shop_id extra is added at all, which is the no-shop case below.
        return start(MapDetailActivity.class, shopId == null ? intent : intent.putExtra("shop_id", shopId));
    }

    @Test
    public void shopMapMarksTheShopAndOffersNavigation() {
        loginDemo();
        MapDetailActivity mapScreen = openMap("34.758", "113.686", "1");
        List<Marker> markers = map(mapScreen, R.id.map_detail).getMapScreenMarkers();
        // The map screen places exactly one marker, at the longitude it was given.
        assertEquals(1, markers.size());
        assertEquals(113.686, markers.get(0).getPosition().longitude, 1e-6);
        // Tapping the marker opens the shop page for the shop_id it was given.
        tap(mapScreen, R.id.map_detail, markers.get(0), null);
        Intent shop = waitForStarted(mapScreen);
        assertEquals(ShowShopActivity.class.getName() + " 1", shop.getComponent().getClassName() + " " + shop.getStringExtra("id"));

        click(mapScreen, R.id.tv_navigation);
        clickInDialog("高德地图");
        // The AMap app is not installed, so choosing it toasts the hint and then starts the
        // app-store link for its package.
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.autonavi.minimap", waitForStarted(mapScreen).getDataString());
    }

    @Test
    public void shopMapRules() {
        loginDemo();
        // Empty coordinate strings only give the toast that the coordinates are missing.
        openMap("", "", "1");
        assertEquals("未获取到店铺坐标,请稍后重试!", ShadowToast.getTextOfLatestToast());

        MapDetailActivity noShop = openMap("34.758", "113.686", null);
        tap(noShop, R.id.map_detail, map(noShop, R.id.map_detail).getMapScreenMarkers().get(0), null);
        // Without a shop_id, tapping the marker starts nothing.
        assertNull(shadowOf(noShop).getNextStartedActivity());

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Once the Baidu package is installed, choosing it starts a baidumap navi URI whose query
        // parameter is the shop name passed in.
        shadowOf(context.getPackageManager()).installPackage(baidu);
        click(noShop, R.id.tv_navigation);
        clickInDialog("百度地图");
        Uri navigation = waitForStarted(noShop).getData();
        assertEquals("baidumap://map/navi", navigation.getScheme() + "://" + navigation.getHost() + navigation.getPath());
        assertEquals("小蝌美车(金水路店)", navigation.getQueryParameter("query"));

        // with no map app and no store to get one, only the hint shows
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric fails to start any intent that no activity
        // resolves. The app-store link therefore cannot open, and only the hint toast remains.
        click(noShop, R.id.tv_navigation);
        clickInDialog("高德地图");
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noShop).getNextStartedActivity());
    }

    @Test
    public void serviceWebPageLoadsTheServersPage() throws Exception {
        loginDemo();
        ServiceDetailActivity web = start(ServiceDetailActivity.class, new Intent().putExtra("service_id", 4));
        // The web view must load the server's service-detail URL with service_id as its query.
        String url = shadowOf((WebView) web.findViewById(R.id.wv_details)).getLastLoadedUrl();
        assertEquals(MyApplication.baseUrl + ApiUrls.serviceDetailsUrl + "?service_id=4", url);
        // page fetches what the server answers at that URL, which must be the HTML for 打蜡.
        assertTrue(page(url).contains("<h2>打蜡</h2>"));
    }

    // endregion
}
