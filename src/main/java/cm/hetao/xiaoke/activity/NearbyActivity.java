/*
 * Shows a map centred on the stored user position with a marker for each nearby shop, and falls
 * back to locating the device when no position is stored. initMap is the hub. With coordinates in
 * MyApplication it sets up the map and posts the nearby-shop request, and ShopListCallback adds
 * one marker per shop. Without coordinates it checks GPS and permission and may send the user to
 * the location settings screen. onActivityResult with request code 0 starts a LocationClient, and
 * MyLocationListener stores the first usable fix, stops the client and calls initMap again. Marker
 * clicks fill the bubble from the shop attached to the marker, and a click on the bubble opens
 * that shop's detail screen.
 */
package cm.hetao.xiaoke.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.ShopInfoWindowAdapter;
import cm.hetao.xiaoke.entity.NearShopInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.HttpHelper.ResponseListener;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_nearby)
public class NearbyActivity extends BaseActivity implements AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {

    @ViewInject(R.id.map_nearby)
    private MapView mapView;

    /**
     * Taken from mapView the first time initMap has coordinates, and reused when initMap runs
     * again.
     */
    private AMap aMap;
    private LocationManager locationManager;
    /**
     * Created anew in onActivityResult for request code 0; stopped after the first usable fix and
     * again in onDestroy.
     */
    private LocationClient locationClient;
    private BDLocationListener locationListener;

    /**
     * Filled by ShopListCallback; each shop marker also holds its own entry through setObject.
     */
    private List<NearShopInfo> shops = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure in the map view's own onCreate is only logged, so the title bar and map setup
        // still run.
        try {
            mapView.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
        initViews();
        initMap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Permission results are handed on to NearbyPermissionHelper together with this activity.
        NearbyPermissionHelper.onRequestLocationResult(this, requestCode, results);
    }

    void onLocationEnabled() {
    }

    void onLocationDisabled() {
    }

    void onLocationUnavailable() {
    }

    private void initViews() {
        rightText = (TextView) findViewById(R.id.tvPrompt);
        setMode(modeRightButton);
        setBackVisible(false);
        setTitle("附近");
        setRightVisibility(View.VISIBLE);
        setRightText("列表");
        mapView.setVisibility(View.VISIBLE);
        setRightListener(new RightClickListener() {
            @Override
            public void onRightClick() {
                openActivity(ShopListActivity.class);
            }
        });
    }

    private void initMap() {
        // Double.MIN_VALUE in either coordinate is treated as "no position yet" and sends control
        // to the locating branch.
        if (MyApplication.getLatitude() != Double.MIN_VALUE && MyApplication.getLongitude() != Double.MIN_VALUE) {
            if (aMap == null) {
                aMap = mapView.getMap();
            }
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
            aMap.setInfoWindowAdapter(new ShopInfoWindowAdapter(this));
            // 设置当前屏幕中心点的地理坐标
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.getLatitude(),
                    MyApplication.getLongitude()), 14));
            // The own-position marker gets no attached object, which is how onMarkerClick and
            // onInfoWindowClick tell it apart from shop markers.
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(MyApplication.getLatitude(), MyApplication.getLongitude()));
            markerOptions.title("我的位置");
            markerOptions.snippet("当前位置");
            markerOptions.visible(true);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ditu_dingwei)));
            aMap.addMarker(markerOptions);

            // Request body for the nearby list: the stored position, ranked by price in descending
            // order, with service_type "0"; the reply goes to ShopListCallback.
            Map<String, String> params = new HashMap<String, String>();
            params.put("lat", String.valueOf(MyApplication.getLatitude()));
            params.put("lng", String.valueOf(MyApplication.getLongitude()));
            params.put("rank_field", "price");
            params.put("rank_mode", "DESC");
            params.put("service_type", "0");
            HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.mapNearListUrl),
                    params, this, new ShopListCallback());
        } else {
            // Reached when no position is stored; nothing more is drawn on the map until a fix
            // arrives and initMap runs again.
            locationManager = (LocationManager) getSystemService(android.content.Context.LOCATION_SERVICE);
            // With GPS on but fine location not granted, only a 2000 ms toast appears. No shops
            // are loaded. With it granted, locating starts as after the settings screen.
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToastForDuration("没有打开定位权限,请检查并授权小蝌美车定位权限", 2000);
                } else {
                    // Calls the result handler directly with request code 0, the same code the
                    // settings screen returns with, so locating starts without leaving this
                    // screen.
                    onActivityResult(0, RESULT_OK, null);
                }
            } else {
                AlertView alertView = new AlertView("定位服务出错", "定位服务出错，可能导致定位失败或定位不准，" +
                        "请打开位置开关后重启该页面,否则将无法获取到数据!", "返回", new String[]{"去设置"}, null, this,
                        AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position >= 0) {
                            LocationManager alm = (LocationManager) getSystemService(android.content.Context.LOCATION_SERVICE);
                            // The GPS state is only logged here; the settings screen opens either
                            // way.
                            if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                                LogUtil.logError("GPS模块正常");
                            }
                            // Returning from the settings screen triggers onActivityResult with
                            // request code 0, which starts locating whatever the result code.
                            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(locationIntent, 0);
                        }
                    }
                });
                alertView.show();
            }
        }
    }

    /**
     * 点击marker对象后进行的事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Fills the bubble's title and price line from the attached shop just before it opens; a
        // shop priced 25 shows "洗车25元". For the own-position marker getObject gives null, the
        // exception is logged and the marker keeps "我的位置".
        try {
            NearShopInfo shopInfo = (NearShopInfo) marker.getObject();
            marker.setTitle(shopInfo.getName());
            marker.setSnippet("洗车" + shopInfo.getPrice() + "元");
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
        // Returning false keeps the map's default handling of the click, which opens the info
        // window.
        return false;
    }

    /**
     * 点击到对应气泡的事件
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        NearShopInfo shopInfo = (NearShopInfo) marker.getObject();
        // The own-position marker carries no shop.
        if (shopInfo == null) {
            return;
        }
        Intent intent = new Intent();
        // The shop id and its service id are the extras ShopDetailActivity is opened with.
        intent.putExtra("id", shopInfo.getId());
        intent.putExtra("shop_service_id", shopInfo.getShop_service_id());
        openActivityWithIntent(intent, ShopDetailActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, and each call builds a fresh client and listener before
        // starting.
        if (requestCode == 0) {
            locationClient = new LocationClient(getApplicationContext());
            locationListener = new MyLocationListener();
            locationClient.registerLocationListener(locationListener);
            setLocationOption();
            locationClient.start();
        }
    }

    /**
     * 设置位置信息
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // Applied before start in onActivityResult. Fixes are asked for in "gcj02" coordinates,
        // the system AMap draws in, so a stored fix can serve directly as a map position. While
        // the client runs it asks for a new fix every 5000 ms and for an address string.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
    }

    private class ShopListCallback implements ResponseListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String response) {
            try {
                // Parse failures are only logged; on a first load shops then stays null and no
                // shop markers are added.
                String shopStr = parseDataField(response);
                shops = JSON.parseArray(shopStr, NearShopInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            if (shops != null) {
                for (NearShopInfo shopInfo : shops) {
                    MarkerOptions markerOption = new MarkerOptions();
                    // Each marker is centred on its point and carries no title; onMarkerClick
                    // supplies one when it is clicked.
                    markerOption.anchor(0.5f, 0.5f).position(new LatLng(shopInfo.getLat(),
                            shopInfo.getLng())).draggable(true);

                    Marker marker = aMap.addMarker(markerOption);
                    try {
                        // Attaching the shop is what lets onMarkerClick and onInfoWindowClick find
                        // it; if this fails, the error is logged and the marker stays on the map
                        // without a shop.
                        marker.setObject(shopInfo);
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.yy_ico_dianpu));
                    } catch (Exception e) {
                        LogUtil.logError(e.toString());
                    }
                }
            }
        }
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String locationDescription = null;
                LocationManager alm = (LocationManager) getSystemService(android.content.Context.LOCATION_SERVICE);
                boolean gps_enabled = alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                // With GPS off the fix is ignored and only a toast is shown; the client keeps
                // running, so later fixes are checked again.
                if (!gps_enabled) {
                    showToast("未打开位置开关，可能导致定位失败或定位不准，请打开位置开关后重启该页面,否则将无法获取到数据!");
                } else {
                    try {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        locationDescription = location.getAddrStr();
                        if (locationDescription != null && locationDescription.indexOf("市") > locationDescription.indexOf("省")) {
                            String stringProvince = locationDescription.substring(locationDescription.indexOf("省") + 1, locationDescription.indexOf("市") + 1);
                        }

                        // Stored application-wide, so the Double.MIN_VALUE check in initMap passes
                        // on the next call.
                        MyApplication.setLatitude(latitude);
                        MyApplication.setLongitude(longitude);

                        // The isStarted check makes this run once: the client is stopped before
                        // initMap reloads the map and shops, so later callbacks do not reload
                        // again.
                        if (locationClient.isStarted()) {
                            locationClient.stop();
                            initMap();
                        }
                    } catch (Exception e) {
                        // Any exception while storing the fix or reloading the map ends in this
                        // toast and a log line.
                        showToast("定位服务出错,请检查您是否已开启定位权限!");
                        LogUtil.logError("定位服务出错!" + e.toString());
                    }
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        // The map view's lifecycle is forwarded here and in onResume, onPause and
        // onSaveInstanceState; the location client exists only if locating was started, hence the
        // null check.
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

}
