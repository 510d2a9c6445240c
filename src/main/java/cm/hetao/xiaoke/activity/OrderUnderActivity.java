/*
 * Confirmation screen for ordering one shop service. It reads the shop, the service and the shop's
 * coordinates from the launching intent, gets a device fix from the Baidu location client, and
 * asks AMap for a driving route whose duration later sets the order's time limit. Each resume
 * loads the default car, then the live price, then the count of usable coupons, in that order.
 * Choices made in the coupon, experience-code and vehicle pickers come back through
 * onActivityResult and are shown on the next resume. Submitting checks the price, the car and
 * whether the car size fits the service, posts the order and opens the payment screen.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.CouponCollectionAdapter;
import cm.hetao.xiaoke.entity.CarInfo;
import cm.hetao.xiaoke.entity.CouponInfo;
import cm.hetao.xiaoke.entity.CouponListInfo;
import cm.hetao.xiaoke.entity.OrderInfo;
import cm.hetao.xiaoke.entity.PriceInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Activity that joins location, route timing, car, price and discount state into one order
 * request; the layout and the annotated views are injected by xUtils.
 */
@ContentView(R.layout.activity_order_under)
public class OrderUnderActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {

    @ViewInject(R.id.under_order_root)
    private RelativeLayout rootLayout;

    @ViewInject(R.id.tv_cars)
    private TextView carsText;
    @ViewInject(R.id.tv_cost)
    private TextView costText;
    /**
     * Built once by showCouponPopup and reused after that; onKeyDown and the popup's finish button
     * both check it for null before use.
     */
    private PopupWindow couponPopup;
    private RecyclerView couponRecyclerView;
    private TextView finishCouponButton;
    /**
     * Claimable coupons for this service, filled by CouponListCallback and read by the adapter by
     * position; if parsing fails the previous list stays in place.
     */
    private List<CouponListInfo> coupons;
    private BDLocationListener locationListener;
    private LocationClient locationClient;
    private RouteSearch routeSearch;
    @ViewInject(R.id.tv_discountCoupon)
    private TextView discountCouponText;
    @ViewInject(R.id.tv_total)
    private TextView totalText;
    @ViewInject(R.id.tv_coupon)
    private TextView couponText;
    @ViewInject(R.id.tv_discountCode)
    private TextView discountCodeText;
    @ViewInject(R.id.iv_shop)
    private ImageView shopImage;
    @ViewInject(R.id.tv_service_name)
    private TextView serviceNameText;
    @ViewInject(R.id.tv_price)
    private TextView priceText;

    private Double lastPrice = 0D;

    private String shopId = "";
    private Integer serviceId = 0;//服务ID
    private Integer shopServiceId = 0;
    private String carId = "";//车辆ID
    private String shopName = "";//当前店名
    private String serviceName = "";//当前服务名称
    private String carTypeText = "";//车型（大、小）
    private Double price = 0D;//价格
    private String servicePic = "";//服务图片
    private Double couponPrice = 0D;//优惠券优惠价格
    private String couponId = "";//优惠券ID
    /**
     * "选取" marks that no coupon is chosen; any other value is the picker's discount text, which
     * the screen shows with "张可用" after it.
     */
    private String discountText = "选取";//优惠文本
    /**
     * Size the service demands ("大" or "小"), taken from the service name in initData; "选取" means
     * any car is accepted at submit.
     */
    private String carSize = "选取";//车辆尺寸
    /**
     * Type text of a car picked in the vehicle picker; while it is empty, the default car's
     * carTypeText is used in the size check instead.
     */
    private String selectedCarType = "";//车型（小，大）
    private String discountCode = "";//优惠码
    private String discountCodeValue = "";//选中优惠码的code
    /**
     * "选取" marks that no experience code is chosen; the coupon and experience-code click handlers
     * each refuse to open when the other one is set.
     */
    private String discountCodeName = "选取";//优惠码名称
    private String discountCodeId = "";//优惠码ID
    /**
     * Price still to pay when an experience code is used, kept as text and parsed with
     * Double.valueOf wherever it is needed; with price 50 and amount "30", the discount shown is
     * 20.
     */
    private String discountAmount = "0";//优惠码金额
    /**
     * A car picked in the vehicle picker; when it is not empty, submitOrder sends it in place of
     * the default carId.
     */
    private String selectedCarId = "";
    private Boolean firstCar = false;
    private Boolean carLoaded = false;
    /**
     * distance and duration come from the first driving path, cut to int; duration feeds the order
     * time limit.
     */
    private Integer distance = 0;//距离
    private Integer duration = 0;//耗时
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Set once a coupon comes back from the picker; after that PriceCallback stops fetching the
     * coupon count, so the count label is no longer updated.
     */
    private boolean couponApplied = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lat and lng extras hold the shop's position as numeric strings; Double.valueOf
        // throws if either is missing or not a number.
        String lat = getIntent().getStringExtra("lat");
        String lng = getIntent().getStringExtra("lng");
        latitude = Double.valueOf(lat);
        longitude = Double.valueOf(lng);

        // The location listener starts a route search for each fix it gets, so the route can still
        // be computed if no position is known yet.
        startLocation();

        initData();//页面初始化数据

        // If the application already holds a position, the route search starts at once instead of
        // waiting for the first fix.
        if (MyApplication.getLatitude() != 0 && MyApplication.getLongitude() != 0) {
            searchDriveRoute();
        }
    }


    private void initData() {

        Intent intent = getIntent();
        shopId = intent.getStringExtra("id");
        servicePic = intent.getStringExtra("service_pic");
        shopName = intent.getStringExtra("shop_name");
        serviceName = intent.getStringExtra("service_name");
        shopServiceId = intent.getIntExtra("shop_service_id", 0);
        serviceId = intent.getIntExtra("service_id", 0);

        // Derives carSize from the service name. For example, "洗车(大)" gives "大"; a name holding
        // both markers ends with "小", because that check runs second.
        if (!firstCar) {
            if (serviceName.contains("洗车(大)") || serviceName.contains("洗车(小)")) {
                if (serviceName.contains("洗车(大)")) {
                    carSize = "大";
                }
                if (serviceName.contains("洗车(小)")) {
                    carSize = "小";
                }
            } else {
                carSize = "选取";
            }
        }


        setMode(modeTitleBar);
        // With an empty shop name the title falls back to "订单"; a missing extra would give null
        // here, and equals(null) is false.
        setTitle("".equals(shopName) ? "订单" : shopName);

        serviceNameText.setText(serviceName);

        HttpHelper.getInstance().bindImage(shopImage, MyApplication.imageBaseUrl + servicePic, false);
    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {

        // Only rCode 1000 is treated as a result; any other code shows a toast and leaves duration
        // at its old value.
        if (rCode == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    // Only the first path is used, and its duration and distance overwrite the
                    // earlier values each time a search finishes.
                    final DrivePath drivePath = driveRouteResult.getPaths()
                            .get(0);
                    duration = (int) drivePath.getDuration();
                    distance = (int) drivePath.getDistance();
                    LogUtil.logError("时间 " + duration + "  距离 " + distance);
                }
            }
        } else {
            showToast("未获取到到店时间");
            LogUtil.logError("ErrorCode: " + rCode + " -> 未获取到驾车路径规划");
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    private void searchDriveRoute() {
        synchronized (OrderDetailsActivity.class) {
            // A new RouteSearch is made on each call; onCreate and every location fix can each
            // start one, and the last result to arrive wins.
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
            // The route runs from the device position held by MyApplication to the shop
            // coordinates taken from the intent.
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(MyApplication.getLatitude(), MyApplication.getLongitude()),
                    new LatLonPoint(latitude, longitude));
            final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo,
                    4,
                    null,
                    null,
                    "");
            routeSearch.calculateDriveRouteAsyn(query);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onResume() {
        super.onResume();

        // The default car is reloaded on every resume, which then requests the price and the
        // coupon count, so returning from a picker refreshes the totals.
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.carDefaultUrl), null, this, new CarInfoCallback());


        // The labels use values a picker returned earlier; couponText here may be replaced once
        // PriceCallback runs.
        if (!"选取".equals(discountText)) {
            discountCouponText.setText(discountText + "张可用");//优惠券总数
            couponText.setText("优惠: " + couponPrice + "元");//可优惠多少钱
        } else {
            discountCouponText.setText("选取");//优惠券总数
            couponText.setText("优惠: 0元");//可优惠多少钱
        }

        if (!"选取".equals(discountCodeName)) {
            discountCodeText.setText(discountCodeName);//体验券名称
            // price here is the value from the last PriceCallback (0 before the first one); with
            // price 50 and amount "30", couponPrice becomes 20.
            couponPrice = price - Double.valueOf(discountAmount);//计算体验券优惠价格
            couponText.setText("优惠: " + (price - Double.valueOf(discountAmount)) + "元");
        } else {
            discountCodeText.setText("选取");//体验券名称
            if ("选取".equals(discountText)) {
                couponText.setText("优惠: 0元");//可优惠多少钱
            }
        }

    }

    /**
     * One handler for every listed clickable view; each case either opens a screen, opens a picker
     * for a result, or sends a request.
     */
    @Event({R.id.ll_cars, R.id.ll_discountCoupon, R.id.tv_confirm, R.id.ll_discountCode, 2131230979, R.id.iv_shop, R.id.ll_get_coupon, R.id.ll_second_detail})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_second_detail://当前服务
                Intent serviceIntent = new Intent();
                serviceIntent.putExtra("service_id", serviceId);
                openActivityWithIntent(serviceIntent, ServiceDetailActivity.class);
                break;
            case R.id.iv_shop://商家详情
                Intent shopIntent = new Intent();
                shopIntent.putExtra("id", shopId);
                shopIntent.putExtra("shop_service_id", shopServiceId);
                openActivityWithIntent(shopIntent, ShopDetailActivity.class);
                break;
            // Opens the vehicle picker in order mode with the required size; the result arrives as
            // request code 3.
            case R.id.ll_cars://车辆
                Intent intent = new Intent(this, MyVehicleActivity.class);
                intent.putExtra("type", "order");
                intent.putExtra("car_type", carSize);
                startActivityForResult(intent, 3);
                break;
            // Coupons and experience codes cannot be combined, so the coupon picker opens only
            // while no experience code is chosen.
            case R.id.ll_discountCoupon://优惠券
                if (!"选取".equals(discountCodeName)) {
                    new AlertView("错误提示", "优惠券和体验券只能选一个",
                            null, new String[]{"知道了"},
                            null, OrderUnderActivity.this,
                            AlertView.Style.Alert, null).show();
                    break;
                }
                Intent couponIntent = new Intent(this, MyCouponActivity.class);
                couponIntent.putExtra("type", "myorder");
                // The current price and the service id go to the coupon picker; its result arrives
                // as request code 1.
                couponIntent.putExtra("information", price);
                couponIntent.putExtra("service_id", serviceId + "");
                startActivityForResult(couponIntent, 1);
                break;
            case R.id.ll_discountCode://体验券
                // An empty service name means the intent gave none, and the experience-code picker
                // filters by that name.
                if ("".equals(serviceName)) {
                    showToast("未获取到服务类型，请退出重试");
                    break;
                }
                if (!"选取".equals(discountText)) {
                    new AlertView("错误提示", "优惠券和体验券只能选一个",
                            null, new String[]{"知道了"},
                            null, OrderUnderActivity.this,
                            AlertView.Style.Alert, null).show();
                    break;
                }
                // The result arrives as request code 2 and fills the discountAmount,
                // discountCodeId, discountCodeValue and discountCodeName fields.
                Intent codeIntent = new Intent(this, MyCompenSationActivity.class);
                codeIntent.putExtra("service_name", serviceName);
                startActivityForResult(codeIntent, 2);
                break;

            case R.id.tv_confirm://提交
                // The code label text is passed on as is; submitOrder treats "选取" as no experience
                // code.
                discountCode = discountCodeText.getText().toString().trim();
                // A price of 0 means PriceCallback has not set it yet.
                if (price == 0) {
                    showToast("未获取到实时价格,请稍后重试!");
                    break;
                }
                // carId is set only by CarInfoCallback and cleared when a mismatch dialog is
                // cancelled; picking a car sets selectedCarId instead.
                if ("".equals(carId)) {
                    showToast("请选择车辆");
                    break;
                }

                // Size check before submitting. "选取" submits at once. "大" rejects a "小车" and "小"
                // rejects a "大车", checking the picked car's type if there is one and otherwise the
                // default car's type.
                switch (carSize) {
                    case "选取":
                        submitOrder(discountCode);
                        break;
                    case "大":
                        if ("".equals(selectedCarType)) {
                            if (("小车").equals(carTypeText)) {
                                new AlertView("提醒通知", "车型和服务不匹配，请重新选择服务或更换车辆",
                                        "取消", new String[]{"确定"},
                                        null, this,
                                        AlertView.Style.Alert, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        // A non-negative position means the confirm button, which
                                        // reopens the vehicle picker; any other position clears
                                        // the car, so submitting is blocked until a car is set
                                        // again.
                                        if (position >= 0) {
                                            Intent intent = new Intent(OrderUnderActivity.this, MyVehicleActivity.class);
                                            intent.putExtra("type", "order");
                                            intent.putExtra("car_type", carSize);
                                            startActivityForResult(intent, 3);
                                        } else {
                                            carsText.setText("");
                                            carId = "";
                                        }

                                    }
                                }).show();
                            } else {
                                submitOrder(discountCode);
                            }
                        } else {
                            // A car was picked in the picker, so its type text decides the match
                            // instead of the default car's type.
                            if (("小车").equals(selectedCarType)) {
                                new AlertView("提醒通知", "车型和服务不匹配，请重新选择服务或更换车辆",
                                        "取消", new String[]{"确定"},
                                        null, this,
                                        AlertView.Style.Alert, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        if (position >= 0) {
                                            Intent intent = new Intent(OrderUnderActivity.this, MyVehicleActivity.class);
                                            intent.putExtra("type", "order");
                                            intent.putExtra("car_type", carSize);
                                            startActivityForResult(intent, 3);
                                        } else {
                                            carsText.setText("");
                                            carId = "";
                                        }
                                    }
                                }).show();
                            } else {
                                submitOrder(discountCode);
                            }
                        }
                        break;
                    case "小":
                        // Mirror of the "大" case: only a "大车" counts as a mismatch here.
                        if ("".equals(selectedCarType)) {
                            if (("大车").equals(carTypeText)) {
                                new AlertView("提醒通知", "车型和服务不匹配，请重新选择服务或更换车辆",
                                        "取消", new String[]{"确定"},
                                        null, this,
                                        AlertView.Style.Alert, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        if (position >= 0) {
                                            Intent intent = new Intent(OrderUnderActivity.this, MyVehicleActivity.class);
                                            intent.putExtra("type", "order");
                                            intent.putExtra("car_type", carSize);
                                            startActivityForResult(intent, 3);
                                        } else {
                                            carsText.setText("");
                                            carId = "";
                                        }
                                    }
                                }).show();
                            } else {
                                submitOrder(discountCode);
                            }
                        } else {
                            if (("大车").equals(selectedCarType)) {
                                new AlertView("提醒通知", "车型和服务不匹配，请重新选择服务或更换车辆",
                                        "取消", new String[]{"确定"},
                                        null, this,
                                        AlertView.Style.Alert, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        if (position >= 0) {
                                            Intent intent = new Intent(OrderUnderActivity.this, MyVehicleActivity.class);
                                            intent.putExtra("type", "order");
                                            intent.putExtra("car_type", carSize);
                                            startActivityForResult(intent, 3);
                                        } else {
                                            carsText.setText("");
                                            carId = "";
                                        }
                                    }
                                }).show();
                            } else {
                                submitOrder(discountCode);
                            }
                        }
                        break;
                }


                break;
            case R.id.ll_get_coupon://领取优惠卷>>
                // The list of claimable coupons is fetched for this service; CouponListCallback
                // opens or refreshes the popup.
                String couponUrl = MyApplication.buildUserUrl(ApiUrls.availableCouponUrl);
                Map<String, String> parm = new HashMap<>();
                parm.put("service_id", serviceId + "");
                HttpHelper.getInstance().getWithDialogLogged(couponUrl, parm, this,
                        new CouponListCallback());

                break;
        }
    }

    /**
     * 可领取优惠卷
     */
    private void showCouponPopup() {
        // Inflates the popup and keeps its list and finish button in fields, so refreshCouponList
        // can reuse them.
        View view = getLayoutInflater().inflate(R.layout.under_order_get_coupon, null);
        couponRecyclerView = (RecyclerView) view.findViewById(R.id.rv_coupon_list);
        finishCouponButton = (TextView) view.findViewById(R.id.tv_finish_get_coupon);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The popup fills the screen below the status bar; for a screen 1920 px tall with the
        // visible frame top at 72, its height is 1848.
        Rect frame = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        couponPopup = new PopupWindow(view, width, height - statusBarHeight);
        couponPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.translucent_black_90)));
        couponPopup.setAnimationStyle(R.style.CouponWindowAnimStyle);
        couponPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        // Closing the popup counts the member's coupons again, so coupons just claimed show in the
        // "张可用" label.
        finishCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (couponPopup != null && couponPopup.isShowing()) {
                    couponPopup.dismiss();
                    Map<String, String> params = new HashMap<>();
                    params.put("status", "-1");
                    HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.memberCouponListUrl), params, hostContext, new CouponCountCallback());
                }
            }
        });
        refreshCouponList();
    }


    //刷新可领优惠券
    private void refreshCouponList() {
        // A new adapter is built on each call over the current coupons list, so a reload from
        // CouponListCallback shows the fresh list.
        initRecyclerViewLinear(couponRecyclerView);//初始化RecyclerView列表
        CouponCollectionAdapter couponAdapter = new CouponCollectionAdapter(coupons, this);
        couponRecyclerView.setAdapter(couponAdapter);
        couponAdapter.setOnReceiveClickListener(new CouponCollectionAdapter.OnReceiveClickListener() {
            @Override
            public void onReceiveClick(int position, final TextView orderPayText,
                                       final TextView collectionStatusText) {
                Map<String, Object> map = new HashMap<>();
                // The clicked row's position selects the coupon whose id is sent in the claim
                // request.
                map.put("coupon", coupons.get(position).getId() + "");
                HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.memberCouponAddUrl), map,
                        hostContext, new HttpHelper.ResponseListener() {
                            @Override
                            public void onResult2(String response) {
                                // code starts empty, so if parsing fails the "{}" test below is
                                // false and nothing changes in the row.
                                String code = "";
                                try {
                                    code = parseResponse(response, String.class);
                                } catch (Exception e) {
                                    LogUtil.logError(e.toString());
                                }
                                try {
                                    // A parsed value of "{}" is treated as a successful claim; the
                                    // row is greyed out and disabled, and the list is fetched
                                    // again.
                                    if (code.equals("{}")) {
                                        //领取成功
                                        collectionStatusText.setText("已领取");
                                        collectionStatusText.setBackgroundResource(R.drawable.coupon_collection_hui);
                                        collectionStatusText.setEnabled(false);

                                        String couponUrl = MyApplication.buildUserUrl(ApiUrls.availableCouponUrl);
                                        Map<String, String> map = new HashMap<>();
                                        map.put("service_id", serviceId + "");
                                        HttpHelper.getInstance().getWithDialogLogged(couponUrl, map, OrderUnderActivity.this, new CouponListCallback());
                                    }
                                } catch (Exception e) {
                                    LogUtil.logError(e.toString());
                                }
                            }
                        });
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back first closes an open coupon popup; only when no popup is showing does it reach the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && couponPopup != null && couponPopup.isShowing()) {
            couponPopup.dismiss();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * 提交订单
     */
    private void submitOrder(String codeLabel) {
        // An order needs a known position; without one the user is told and location is restarted,
        // and nothing is sent.
        if (MyApplication.getLatitude() != 0 && MyApplication.getLongitude() != 0) {
            Map<String, Object> map = new HashMap<>();
            // The time limit is 600 plus 1.1 times the route duration, cut to int; a duration of
            // 1200 gives 1920. PayOrderCallback uses the same formula.
            map.put("time", (int) (600 + (1.1 * duration)));
            map.put("shop", shopId);
            map.put("team", "");
            // The car picked in the picker takes precedence over the default car.
            map.put("car", "".equals(selectedCarId) ? carId : selectedCarId);
            map.put("service", shopServiceId);
            map.put("coupon_price", couponPrice);//优惠券价格
            // codeLabel is the experience-code label text. "选取" means no code was chosen, so the
            // full price is sent and dedcode is empty.
            if ("选取".equals(codeLabel)) {
                map.put("total_price", price);//总价
            } else {
                // With an experience code the amount becomes the total; with price 50 and amount
                // "30", total_price is 30. With a coupon, the full price is sent alongside
                // coupon_price.
                map.put("total_price", Double.valueOf(discountAmount));//总价
            }

            // Without a coupon the id "0" is sent, not an empty string.
            map.put("coupon", "".equals(couponId) ? "0" : couponId);//优惠券ID
            map.put("dedcode", "选取".equals(codeLabel) ? "" : discountCodeValue);//优惠码
            map.put("lat", MyApplication.getLatitude());//当前纬度
            map.put("lng", MyApplication.getLongitude());//当前经度
            map.put("qr", 1);
            // The order is posted with code 1; PayOrderCallback opens payment if an order comes
            // back.
            HttpHelper.getInstance().postJsonWithDialogCode(MyApplication.buildUserUrl(ApiUrls.orderAddUrl), map, this, 1, new PayOrderCallback());


        } else {
            showToast("获取位置失败，无法下达，重新定位中...");
            startLocation();
        }
    }


    private void startLocation() {
        // The client and listener are made only once; later calls only restart the client, which
        // the listener stops after each fix.
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            setLocationOption();
            locationListener = new LocationListener();
            locationClient.registerLocationListener(locationListener);
        }
        // Restarting matters because LocationListener stops the client once a fix has been
        // handled.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }


    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // gcj02 coordinates are requested, the system AMap uses, so the fix can go straight into
        // the route query.
        option.setCoorType("gcj02");
        // Updates are asked for every 5000 ms, but the listener stops the client after its first
        // handled fix.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing; each result only updates fields, and onResume redraws
        // the labels from them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {//优惠券
                case 1:
                    couponApplied = true;
                    String discount_price = data.getStringExtra("discount_price");
                    // An empty discount_price counts as 0; the returned id and discount text
                    // replace the previous coupon selection.
                    couponPrice = Double.valueOf("".equals(discount_price) ? "0" : discount_price);
                    couponId = data.getStringExtra("id");
                    discountText = data.getStringExtra("discount_text");

                    break;
                case 2://体验券
                    discountAmount = data.getStringExtra("amount");
                    discountCodeId = data.getStringExtra("code_id");
                    discountCodeValue = data.getStringExtra("code");
                    discountCodeName = data.getStringExtra("name");

                    break;
                case 3://选中车辆
                    // The picked car's id and type text override the default car in the size check
                    // and in submitOrder.
                    selectedCarId = data.getStringExtra("car_id");
                    String car_number = data.getStringExtra("car_number");
                    String car_type = data.getStringExtra("car_type");
                    selectedCarType = data.getStringExtra("type_text");
                    firstCar = data.getBooleanExtra("is_first", false);
                    carsText.setText(car_number + "   " + selectedCarType);
                    break;
            }

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            // The client is stopped and the listener unregistered so later fixes no longer call
            // into this finished activity.
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationClient = null;
        }

    }


    /**
     * Stores each fix in MyApplication, starts a route search from it, then stops the client, so
     * each start yields one handled fix.
     */
    private class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation loc) {
            if (null != loc) {
                try {
                    double lat = loc.getLatitude();
                    double lng = loc.getLongitude();
                    String address = loc.getAddrStr();
                    if (address != null && address.indexOf("市") > address.indexOf("省")) {
                        String currentProvince = address.substring(address.indexOf("省") + 1, address.indexOf("市") + 1);
                    }


                    // The fix is stored globally first, so searchDriveRoute and submitOrder read
                    // the new position.
                    MyApplication.setLatitude(lat);
                    MyApplication.setLongitude(lng);

                    if (MyApplication.getLatitude() != 0 && MyApplication.getLongitude() != 0) {
                        searchDriveRoute();
                    }

                    // Stopping here makes startLocation's restart the only way to get another fix.
                    if (locationClient.isStarted()) {
                        locationClient.stop();
                    }


                } catch (Exception e) {
                    // Any exception while handling a fix is shown as a possible missing location
                    // permission.
                    showToast("定位服务出错,请检查您是否已开启定位权限!");
                    LogUtil.logError("定位服务出错!" + e.toString());
                }
            }
        }
    }


    private class CouponListCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            try {
                String data = parseDataField(response);
                coupons = JSON.parseArray(data, CouponListInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // An empty or missing list only shows a toast; otherwise the popup is created once and
            // later shown again and refreshed.
            if (coupons == null || coupons.size() <= 0) {
                showToast("暂无可领取的优惠券");
            } else {
                if (couponPopup == null) {//防止多次点击生成多个弹窗
                    showCouponPopup();
                } else {
                    if (!couponPopup.isShowing()) {
                        couponPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                    }
                    refreshCouponList();
                }
            }
        }
    }


    private class CouponCountCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            List<CouponInfo> coupons = null;
            try {
                String data = parseDataField(response);
                coupons = JSON.parseArray(data, CouponInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            if (coupons != null) {
                List<CouponInfo> usableCoupons = new ArrayList<>();
                for (CouponInfo coupon : coupons) {
                    // A coupon counts as usable when its status is 0, its services text contains
                    // the service id, and the price meets its rule; with price 50, rule "40"
                    // passes and rule "60" does not.
                    if (coupon.getStatus() == 0 &&//待使用
                            coupon.getServices().contains(serviceId + "") &&//服务ID
                            price >= Double.valueOf(coupon.getRule())) {//满减
                        usableCoupons.add(coupon);
                    }
                }
                // Only the count is shown; the filtered coupons are not kept.
                discountCouponText.setText(usableCoupons.size() + "张可用");//优惠券总数
            }

        }
    }


    private class PayOrderCallback implements HttpHelper.ResponseListener {

        @Override
        public void onResult2(String response) {
            OrderInfo orderInfo = null;

            try {
                orderInfo = parseResponse(response, OrderInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            if (orderInfo != null) {
                Intent intent = new Intent();
                intent.putExtra("id", orderInfo.getId());
                // The time limit is worked out again from the current duration, matching what
                // submitOrder sent.
                int timeOut = (int) (600 + 1.1 * duration);
                intent.putExtra("time", timeOut);
                openActivityWithIntent(intent, GoToThePaymentActivity.class);
                // The screen finishes, so going back from payment does not return to this order
                // form.
                finish();
            }
        }
    }

    private class CarInfoCallback implements HttpHelper.ResponseListener {

        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String response) {
            CarInfo carInfo = null;
            try {
                // The success field chooses the branch: 1 parses the car, 0 shows the errors text,
                // 2 sends the user to log in again, and 3 opens the register screen with type 29.
                JSONObject object = new JSONObject(response);//解析json
                if (object.has("success")) {
                    int success = object.getInt("success");
                    if (success == 1) {
                        String data = object.getString("data");
                        carInfo = JSON.parseObject(data, CarInfo.class);
                    } else if (success == 0) {
                        try {
                            if (object.has("errors")) {
                                String errors = object.getString("errors");
                                ToastUtil.showToast(errors);
                                LogUtil.logError(errors);
                            }
                        } catch (Exception e) {
                            LogUtil.logError(e.toString());
                        }
                    } else if (success == 2) {
                        ToastUtil.showToast("您的令牌失效，请重新登录");
                        goToLogin(99);
                    } else if (success == 3) {
                        Intent intent = new Intent();
                        intent.setClass(hostContext, RegisterActivity.class);
                        intent.putExtra("type", 29);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            // Both branches request the live price, so price and coupon counts load even when
            // there is no default car.
            if (carInfo != null) {
                carLoaded = true;
                // A car already picked in the picker keeps its label; the default car only updates
                // carTypeText and carId.
                if ("".equals(selectedCarId)) {
                    carsText.setText(carInfo.getPlate_number() + "   " + carInfo.getType_text());
                }
                carTypeText = carInfo.getType_text(); //车辆类型(小车，大车）
                carId = carInfo.getId();

                // shopServiceId is formatted into the price URL template.
                String realPriceUrl = String.format(ApiUrls.shopRealPriceUrl, shopServiceId);
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(realPriceUrl), null,
                        OrderUnderActivity.this, new PriceCallback());
            } else {
                carLoaded = false;//车辆加载失败
                String realPriceUrl = String.format(ApiUrls.shopRealPriceUrl, shopServiceId);

                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(realPriceUrl), null,
                        OrderUnderActivity.this, new PriceCallback());
            }
        }
    }


    private class PriceCallback implements HttpHelper.ResponseListener {

        Intent intent = null;

        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String response) {
            PriceInfo priceInfo = null;
            try {
                priceInfo = parseResponse(response, PriceInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            if (priceInfo != null) {

                // The total starts at the live price; a chosen coupon subtracts couponPrice, and a
                // chosen experience code replaces the total with its amount. For example, price 50
                // with a coupon of 10 gives 40, and with a code amount of "30" gives 30.
                price = priceInfo.getPrice();
                double total = price;
                priceText.setText("￥" + priceInfo.getPrice());
                costText.setText("￥" + priceInfo.getPrice());

                if (!"选取".equals(discountText)) {
                    couponText.setText("优惠: " + couponPrice + "元");
                    total -= couponPrice;
                }
                if (!"选取".equals(discountCodeName)) {
                    couponText.setText("优惠: " + (price - Double.valueOf(discountAmount)) + "元");
                    total = Double.valueOf(discountAmount);
                }
                // A discount text of "无" with no code set resets the discount label to 0 after the
                // coupon branch has written it.
                if ("选取".equals(discountCodeName) && "无".equals(discountText)) {
                    couponText.setText("优惠: 0元");
                }

                totalText.setText("￥" + total);

                // The usable-coupon count is refreshed only while no coupon has been applied.
                if (!couponApplied) {
                    Map<String, String> params = new HashMap<>();
                    params.put("status", "-1");
                    HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.memberCouponListUrl), params, hostContext, new CouponCountCallback());
                }
            }
        }

    }
}
