/*
 * Shows a shop's position on an AMap 2D map and offers navigation through an external map app. The
 * coordinates, shop name and optional shop id arrive as string extras. onCreate hands the saved
 * state to the MapView before initMap uses it, and the lifecycle overrides forward resume, pause,
 * save and destroy to the MapView. A marker tap leads to the shop page only when a shop id was
 * supplied. The navigation button opens an action sheet that hands off to AMap or Baidu Maps, or
 * opens the store page when that app is absent.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.util.LogUtil;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_map_detail)
public class MapDetailActivity extends BaseActivity implements AMap.OnMarkerClickListener {

    @ViewInject(R.id.map_detail)
    private MapView mapView;

    private AMap aMap;
    private String lat="";
    private String lng="";
    private String shopName="";
    /**
     * Stays empty unless the intent carries "shop_id"; initMap then skips registering the marker
     * click listener, so marker taps do nothing.
     */
    private String shopId="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView must receive its own onCreate with the saved state before initMap calls
        // getMap.
        mapView.onCreate(savedInstanceState);
        init();
        initMap();
    }

    private void init() {
        setMode(modeTitleBar);
        setTitle("店铺位置");
        Intent intent= getIntent();
        lat=intent.getStringExtra("lat");
        lng=intent.getStringExtra("lng");
        shopName=intent.getStringExtra("shop_name");
        if(intent.hasExtra("shop_id")){
            shopId=intent.getStringExtra("shop_id");
        }
    }

    private void initMap() {
        // Only empty strings are rejected here. A missing or non-numeric coordinate instead makes
        // Double.valueOf throw inside the try below, which only logs it, leaving the map without a
        // marker.
        if(!"".equals(lat)&&!"".equals(lng)){
            // The map object is fetched once and kept in aMap.
            if (aMap == null) {
                aMap = mapView.getMap();
            }
            try{
                UiSettings settings = aMap.getUiSettings();
                settings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);//设置缩放按钮位置
                if(!"".equals(shopId)){
                    aMap.setOnMarkerClickListener(this);//设置自定义覆盖物点击事件
                }
                // Centres the camera on the shop at zoom level 14; the same coordinate strings are
                // parsed again for the marker position.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(// 显示地图缩放状态
                        new LatLng(Double.valueOf(lat), Double
                                .valueOf(lng)), 14f));// 设置缩放等级
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(Double.valueOf(lat), Double
                        .valueOf(lng)));
                markerOptions.visible(true);
                markerOptions.icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(
                                this.getResources(), R.drawable.yy_ico_dianpu)));// 设置自定义覆盖物
                aMap.addMarker(markerOptions);// 在地图上添加marker
            }catch (Exception e){
                LogUtil.logError(e.toString());
            }
        }else{
            showToast("未获取到店铺坐标,请稍后重试!");
            LogUtil.logError("未获取到店铺坐标");
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Intent intent=new Intent();
        intent.putExtra("id",shopId);
        openActivityWithIntent(intent, ShowShopActivity.class);
        // Returning false leaves the tap unconsumed, so the map's default marker handling still
        // runs after the shop page is opened.
        return false;
    }

    @Event(R.id.tv_navigation)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.tv_navigation:
                (new AlertView("开始导航", null, "取消", null,
                        new String[]{"高德地图", "百度地图"}, this,
                        AlertView.Style.ActionSheet, new OnItemClickListener(){
                    // Positions follow the item array: 0 is AMap and 1 is Baidu; any other
                    // position does nothing.
                    public void onItemClick(Object o,int position){
                        switch (position){
                            case 0:
                                navigateByAmap();
                                break;
                            case 1:
                                navigateByBaidu();
                                break;
                        }
                    }
                })).show();
                break;
        }
    }

    // 高德地图
    private void navigateByAmap() {
        // The installed check decides between launching the navigation URI and falling back to the
        // store page.
        String pkgName="com.autonavi.minimap";
        if(isAppInstalled(this,pkgName)){
            try{
                // Shop name (encoded) and coordinates go into the URI. Any failure to build or
                // start the intent is only logged.
                Intent intent = Intent.getIntent("androidamap://navi?poiname="+ Uri.encode(shopName) +"&lat="+ lat +"&lon="+ lng);
                this.startActivity(intent);
            }catch (Exception e){
                LogUtil.logError(e.toString());
            }
        }else{
            showToast("您尚未安装高德地图");
            // When the package is missing, its store page is opened instead, if a store is there.
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent( Intent.ACTION_VIEW, uri);
            try {
                this.startActivity(intent);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }
    }


    // 百度地图
    private void navigateByBaidu() {
        String pkgName="com.baidu.BaiduMap";
        if(isAppInstalled(this,pkgName)){
            try{
                Intent intent = new Intent();
                // Unlike the AMap URI, this one carries only the encoded shop name as the query,
                // not the coordinates.
                intent.setData(Uri.parse("baidumap://map/navi?query=" + Uri.encode(shopName)));
                startActivity(intent);
            }catch (Exception e){
                LogUtil.logError(e.toString());
            }
        }else{
            showToast("您尚未安装百度地图");
            // Same store-page fallback as the AMap path, with any start failure only logged.
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent( Intent.ACTION_VIEW, uri);
            try {
                this.startActivity(intent);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle override calls super first and then forwards the same event to the
        // MapView, which keeps the map in step with the activity.
        mapView.onDestroy();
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
        // Saving the map's state here pairs with the mapView.onCreate(savedInstanceState) call in
        // onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
